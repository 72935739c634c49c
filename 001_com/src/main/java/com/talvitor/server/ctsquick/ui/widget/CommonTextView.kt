/*
 * Gives a text view a GradientDrawable background built from XML color attributes, and makes the
 * view shrink and change color while it is touched. The constructor prepares the drawable, then
 * reads the attributes into solidColor, pressedColor, disabledColor and the normal and pressed
 * color lists. onTouchEvent starts a press animation on down and a release animation on up or
 * cancel. Both animations pass their progress to updateColors, which rewrites the drawable.
 * setEnabled and the public setters change the same drawable directly. Animators are created on
 * first use and, together with the color evaluator, are dropped on detach.
 */
package com.talvitor.server.ctsquick.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.talvitor.server.ctsquick.R

class CommonTextView @JvmOverloads constructor(
    cxt: Context, attributeSet: AttributeSet? = null, style: Int = android.R.attr.textViewStyle
) : AppCompatTextView(cxt, attributeSet, style) {

    private var showAnimator: ValueAnimator? = null
    private var hideAnimator: ValueAnimator? = null
    /**
     * This is the view's background, so every color, orientation and radius change in this class
     * goes through this one instance.
     */
    private var gradientDrawable = GradientDrawable()
    /**
     * pressedColor, disabledColor and solidColor use 0 to mean not set, and each branch that reads
     * them checks for 0 first.
     */
    private var pressedColor = 0
    private var disabledColor = 0
    private var solidColor = 0
    private var argbEvaluator: ArgbEvaluator? = ArgbEvaluator()
    /**
     * These lists fill in the order the typed array yields their attributes, and updateColors
     * pairs the two lists' entries by position.
     */
    private var normalColors = mutableListOf<Int>()
    private var pressedColors = mutableListOf<Int>()

    init {
        initBackground()
        initAttrs(cxt, attributeSet)
    }

    private fun initAttrs(context: Context, attributeSet: AttributeSet?) {
        context.obtainStyledAttributes(attributeSet, R.styleable.CommonTextView).apply {
            try {
                var gradientOrientation = 0
                // This default corner radius stays in effect unless index 10 is present.
                var radius = this@CommonTextView.resources.getDimension(R.dimen.default_radius_4dp)

                // Only attributes that are actually set are visited, so a field keeps its default
                // when its attribute is absent.
                for (i in 0 until indexCount.orZero()) {
                    when (getIndex(i)) {
                        0 -> {
                            gradientOrientation = getInteger(getIndex(i), 0)
                        }
                        1 -> {
                            disabledColor = getColor(
                                getIndex(i), 0
                            )
                        }
                        2 -> {
                            // Indices 2, 4 and 5 all append here, so the gradient's stops follow
                            // the order in which these indices come out of the loop.
                            normalColors.add(
                                getColor(
                                    getIndex(i), -1
                                )
                            )
                        }
                        3 -> {
                            solidColor = getColor(
                                getIndex(i), 0
                            )
                        }
                        4 -> {
                            normalColors.add(
                                getColor(
                                    getIndex(i), -1
                                )
                            )
                        }
                        5 -> {
                            normalColors.add(
                                getColor(
                                    getIndex(i), -1
                                )
                            )
                        }
                        6 -> {
                            // Indices 6, 8 and 9 append to pressedColors in the same way.
                            pressedColors.add(
                                getColor(
                                    getIndex(i), -1
                                )
                            )
                        }
                        7 -> {
                            pressedColor = getColor(
                                getIndex(i), 0
                            )
                        }
                        8 -> {
                            pressedColors.add(
                                getColor(
                                    getIndex(i), -1
                                )
                            )
                        }
                        9 -> {
                            pressedColors.add(
                                getColor(
                                    getIndex(i), -1
                                )
                            )
                        }
                        10 -> {
                            radius = getDimension(getIndex(i), radius)
                        }
                    }
                }
                gradientDrawable.orientation = gradientOrientation.toOrientation()
                gradientDrawable.cornerRadius = radius
                // A nonzero solid color wins over the normal colors. Otherwise two or more normal
                // colors form a gradient, one normal color gives a plain fill, and none gives the
                // transparent color resource.
                if (solidColor == 0) {
                    when (normalColors.size) {
                        in 2..Int.MAX_VALUE -> {
                            gradientDrawable.colors = normalColors.toIntArray()
                        }
                        1 -> {
                            gradientDrawable.setColor(normalColors[0])
                        }
                        else -> {
                            gradientDrawable.setColor(this@CommonTextView.resources.getColor(R.color.colorTransparent))
                        }
                    }
                } else {
                    gradientDrawable.setColor(solidColor)
                }
            } finally {
                // Recycling in finally returns the typed array even if one of the reads throws.
                recycle()
            }
        }
    }

    private fun initBackground() {
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        // This runs before initAttrs, so the orientation read from the attributes replaces it.
        gradientDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        background = gradientDrawable
    }

    private fun playPressAnimation() {
        ensureEnabled {
            // The animator is built on the first press and reused after that; onDetachedFromWindow
            // clears it, so it is built again afterwards.
            if (showAnimator == null) {
                showAnimator = ObjectAnimator.ofFloat(0F, 1F).apply {
                    duration = 120
                    addUpdateListener {
                        val offset = it.animatedValue as Float
                        // Scale falls from 1 to 0.9, so at offset 0.5 it is 1 - 0.5 * 0.1 = 0.95.
                        val scale = 1 - offset * (1 - 0.9F)
                        scaleX = scale
                        scaleY = scale
                        // Passing false makes updateColors blend from the resting colors toward
                        // the pressed ones.
                        updateColors(offset, false)
                    }
                }
            }
            showAnimator?.start()
        }
    }

    private fun playReleaseAnimation() {
        ensureEnabled {
            if (hideAnimator == null) {
                hideAnimator = ObjectAnimator.ofFloat(0F, 1F).apply {
                    duration = 120
                    addUpdateListener {
                        val offset = it.animatedValue as Float
                        // Scale rises from 0.9 back to 1, mirroring the press, so at offset 0.5 it
                        // is again 0.95.
                        val scale = 0.9F + offset * (1 - 0.9F)
                        scaleX = scale
                        scaleY = scale
                        // Passing true blends from the pressed colors back to the resting ones.
                        updateColors(offset, true)
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // The animator starts only while the view is enabled, but the view may
                            // be disabled before the animation ends. In that case the disabled
                            // color replaces whatever the last frame wrote.
                            if (!isEnabled && disabledColor != 0) {
                                setBgColor(disabledColor)
                            }
                        }
                    })
                }
            }
            hideAnimator?.start()
        }
    }

    /**
     * Both animations go through this gate, so a disabled view neither scales nor changes color on
     * touch.
     */
    private fun ensureEnabled(body: () -> Unit) {
        if (!isEnabled)
            return
        body.invoke()
    }

    private fun updateColors(offset: Float, isPress: Boolean) {
        // This is null once the view has been detached, so it is recreated here.
        if (argbEvaluator == null)
            argbEvaluator = ArgbEvaluator()
        // Single-color mode needs both pressedColor and solidColor; otherwise gradient mode needs
        // both color lists to be non-empty.
        if (pressedColor != 0 && solidColor != 0) {
            val newColor = if (isPress) {
                argbEvaluator?.evaluate(offset, pressedColor, solidColor)
            } else {
                argbEvaluator?.evaluate(offset, solidColor, pressedColor)
            } as Int
            gradientDrawable.setColor(newColor)
            invalidate()
        } else if (normalColors.isNotEmpty() && pressedColors.isNotEmpty()) {
            // Only as many stops are blended as the shorter list has. With 3 normal and 2 pressed
            // colors, the result is a 2-stop gradient made from the first two entries of each
            // list.
            val len =
                if (normalColors.size > pressedColors.size) pressedColors.size else normalColors.size
            // Fewer than 2 blended stops leave the background as it is.
            if (len < 2)
                return
            val newColors = mutableListOf<Int>()
            for (index in 0 until len) {
                val newColor = if (isPress) {
                    argbEvaluator?.evaluate(
                        offset, pressedColors[index], normalColors[index]
                    )
                } else {
                    argbEvaluator?.evaluate(
                        offset, normalColors[index], pressedColors[index]
                    )
                } as Int
                newColors.add(newColor)
            }
            gradientDrawable.colors = newColors.toIntArray()
            invalidate()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Every branch returns the superclass result, so click handling is unchanged and the
        // animations are side effects only. A null event falls through to the else branch.
        return when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                playPressAnimation()
                super.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP -> {
                playReleaseAnimation()
                super.onTouchEvent(event)
            }
            // A cancelled gesture also plays the release animation, so the view does not stay
            // shrunk.
            MotionEvent.ACTION_CANCEL -> {
                playReleaseAnimation()
                super.onTouchEvent(event)
            }
            else -> super.onTouchEvent(event)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This keeps the background drawable's bounds matched to the view's width and height.
        gradientDrawable.setBounds(0, 0, width, height)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the update listeners are removed; the animators are then dropped, and the next
        // press or release builds new ones.
        hideAnimator?.apply {
            removeAllUpdateListeners()
        }
        showAnimator?.apply {
            removeAllUpdateListeners()
        }
        hideAnimator = null
        showAnimator = null
        argbEvaluator = null
    }

    /**
     * Maps an angle in degrees, in steps of 45, to a gradient direction. For example, 0 gives
     * LEFT_RIGHT and 90 gives BOTTOM_TOP, while any other value, such as 30, falls back to
     * LEFT_RIGHT.
     */
    private fun Int.toOrientation(): GradientDrawable.Orientation {
        return when (this) {
            0 -> GradientDrawable.Orientation.LEFT_RIGHT
            45 -> GradientDrawable.Orientation.BL_TR
            90 -> GradientDrawable.Orientation.BOTTOM_TOP
            135 -> GradientDrawable.Orientation.BR_TL
            180 -> GradientDrawable.Orientation.RIGHT_LEFT
            225 -> GradientDrawable.Orientation.TR_BL
            270 -> GradientDrawable.Orientation.TOP_BOTTOM
            315 -> GradientDrawable.Orientation.TL_BR
            else -> GradientDrawable.Orientation.LEFT_RIGHT
        }
    }

    private fun Int?.orZero() = this ?: 0

    /*######################################External Interface==START########################################*/

    fun setBgColor(@ColorInt color: Int) {
        // A later touch animation can overwrite this color when pressed colors are configured.
        gradientDrawable.setColor(color)
        invalidate()
    }

    fun setBgColors(@ColorInt colors: IntArray) {
        gradientDrawable.colors = colors
        invalidate()
    }

    fun setBgOrientation(orientation: GradientDrawable.Orientation) {
        gradientDrawable.orientation = orientation
        invalidate()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The parent constructor may call this before the fields are initialized.
        if (normalColors == null || gradientDrawable == null)
            return
        // The resting background is restored in the same priority as initAttrs: solid color, then
        // gradient, then a single normal color. With none of these set, the drawable is left
        // unchanged.
        if (enabled) {
            if (solidColor != 0) {
                setBgColor(solidColor)
            } else if (normalColors.size > 1) {
                gradientDrawable.colors = normalColors.toIntArray()
            } else if (normalColors.isNotEmpty()) {
                setBgColor(normalColors[0])
            }
        } else {
            // Disabling the view without a disabled color keeps the current background.
            if (disabledColor != 0) {
                setBgColor(disabledColor)
            }
        }
    }

    fun setRadiusSize(radius: Float) {
        gradientDrawable.cornerRadius = radius
        invalidate()
    }

    /*######################################External Interface==END########################################*/
}
