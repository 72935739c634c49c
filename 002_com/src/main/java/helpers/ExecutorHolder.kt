package helpers

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The one worker thread that writes scanned files to the file manager's store, in order.
 */
class ExecutorHolder private constructor() {
    private val executor: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "media-writer").apply { isDaemon = true }
    }

    fun getExecutor(): Executor = executor

    companion object {
        private val holder by lazy { ExecutorHolder() }

        fun getInstance(): ExecutorHolder = holder
    }
}
