package anim

import android.animation.Animator

/**
 * Told when an animation of AnimatorUtils ends.
 */
interface AnimatorEndListener {
    fun onAnimationEnd(animation: Animator?)
}
