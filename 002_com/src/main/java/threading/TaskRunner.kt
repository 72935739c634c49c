package threading

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs background tasks of the file manager, each at once on a worker thread (threads are reused;
 * a task may wait for others without holding them up).
 */
object TaskRunner {
    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "task-runner").apply { isDaemon = true }
    }

    fun execute(task: Runnable) {
        executor.execute(task)
    }
}
