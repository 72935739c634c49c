package app.toast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import anim.AnimatorEndListener

/**
 * Value animators for counters and progress: each frame's value goes to onUpdate.
 */
object AnimatorUtils {

    /**
     * An Int animator from..to that passes every frame to onUpdate; not started (set its duration, then start it).
     */
    @JvmStatic
    fun createIntAnimator(from: Int, to: Int, onUpdate: (ValueAnimator) -> Unit): ValueAnimator {
        val animator = ValueAnimator.ofInt(from, to)
        animator.addUpdateListener { onUpdate(it) }
        return animator
    }

    /**
     * Starts an Int animator from..to over duration ms; end hears when it ends.
     */
    @JvmStatic
    fun startIntAnimator(
        from: Int, to: Int, duration: Long, onUpdate: (ValueAnimator) -> Unit, end: AnimatorEndListener?
    ): ValueAnimator {
        val animator = createIntAnimator(from, to, onUpdate)
        start(animator, duration, end)
        return animator
    }

    /**
     * Starts a Float animator from..to over duration ms; end hears when it ends.
     */
    @JvmStatic
    fun startFloatAnimator(
        from: Float, to: Float, duration: Long, onUpdate: (ValueAnimator) -> Unit, end: AnimatorEndListener?
    ): ValueAnimator {
        val animator = ValueAnimator.ofFloat(from, to)
        animator.addUpdateListener { onUpdate(it) }
        start(animator, duration, end)
        return animator
    }

    private fun start(animator: ValueAnimator, duration: Long, end: AnimatorEndListener?) {
        animator.duration = duration
        if (end != null) {
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    end.onAnimationEnd(animation)
                }
            })
        }
        animator.start()
    }
}
