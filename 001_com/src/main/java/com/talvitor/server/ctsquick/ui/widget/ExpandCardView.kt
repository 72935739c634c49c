/*
 * Shows a card with a title, subtitle and icon, whose text area is opened or closed by animating
 * its height. The constructor inflates the bound layout and installs a click listener, then reads
 * the attribute strings and icon, which onFinishInflate copies into the views. Each click calls
 * expand or collapse depending on expanded, and both of these call animateExpand. Its
 * ExpandListener swaps the state arrow and toggles expandLayout, and when the animation ends it
 * updates expanded and clears animating. While animating is set, clicks do nothing.
 */
package com.talvitor.server.ctsquick.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.ExpandCardviewBinding

class ExpandCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, style: Int = 0
) : LinearLayout(context, attrs, style) {

    private lateinit var binding: ExpandCardviewBinding
    private var icon: Drawable? = null
    private var expandText: String? = null
    private var typedArray: TypedArray? = null
    private var title: String? = null
    private var subtitle: String? = null
    /**
     * Only ExpandListener sets this, when an animation ends; true means the text area has been
     * grown to full height.
     */
    private var expanded = false
    /**
     * This is true from animateExpand until the animation ends, and expand and collapse both
     * return early while it is set.
     */
    private var animating = false

    init {
        initView(context)
        attrs?.let {
            initAttrs(context, it)
        }
    }

    private fun initAttrs(context: Context, attrs: AttributeSet) {
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandCardView)
        typedArray?.apply {
            try {
                title = getString(R.styleable.ExpandCardView_title)
                subtitle = getString(R.styleable.ExpandCardView_subtitle)
                expandText = getString(R.styleable.ExpandCardView_text)
                icon = getDrawable(R.styleable.ExpandCardView_icon)
            } catch (exception: Exception) {
                exception.printStackTrace()
            } finally {
                recycle()
            }
        }
    }

    private fun initView(context: Context) {
        binding = DataBindingUtil.inflate<ExpandCardviewBinding>(
            LayoutInflater.from(context), R.layout.expand_cardview, this, true
        )
        // When expanded is true, the click calls expand, which shrinks the text area; when it is
        // false, the click calls collapse, which grows it.
        setOnClickListener {
            if (!isEnabled)
                return@setOnClickListener
            if (expanded) {
                expand()
            } else {
                collapse()
            }
        }
    }

    private fun animateExpand(state: Int) {
        var beginHeight = 0
        var endHeight = 0

        // Measuring at the current width with unbounded height gives the full height of the text,
        // which is used as the open size.
        binding.expandTv.measure(
            View.MeasureSpec.makeMeasureSpec(binding.expandTv.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val measuredEndHeight = binding.expandTv.measuredHeight

        // State 0 shrinks the area from the full height to 1 pixel, and state 1 grows it from 1 to
        // the full height. Any other state animates from 0 to 0.
        when (state) {
            0 -> {
                beginHeight = measuredEndHeight
                endHeight = 1
            }
            1 -> {
                beginHeight = 1
                endHeight = measuredEndHeight
            }
        }

        ValueAnimator.ofInt(beginHeight, endHeight).apply {
            duration = 600
            addUpdateListener {
                // Each frame writes the animated height into the layout params and assigns them
                // back, so that a new layout pass is requested.
                val layoutParams = binding.expandTv.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = it.animatedValue as Int
                binding.expandTv.layoutParams = layoutParams
            }
            // The listener receives the animator so it can clear the animator's listeners when the
            // run ends.
            addListener(ExpandListener(state, this@ExpandCardView, this))
        }.run { start() }

        animating = true
    }

    fun expand() {
        // expand does anything only when expanded is true and no animation is running.
        if (animating)
            return
        if (!expanded)
            return
        animateExpand(0)
    }

    fun collapse() {
        if (animating)
            return
        if (expanded)
            return
        animateExpand(1)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Attribute values read in the constructor are applied to the bound views here, once
        // inflation has finished.
        binding.titleTv.text = title
        binding.subtitleTv.text = subtitle
        binding.iconIv.setImageDrawable(icon)
    }

    /**
     * Shows the state icon and hides loadingView; hideDefaultState does the reverse.
     */
    fun showDefaultState() {
        binding.stateIv.apply {
            setImageResource(R.drawable.cu_state_default)
            visibility = View.VISIBLE
        }
        binding.loadingView.visibility = View.INVISIBLE
    }

    fun hideDefaultState() {
        binding.stateIv.visibility = View.INVISIBLE
        binding.loadingView.visibility = View.VISIBLE
    }

    fun setExpandTx(desc: String) {
        binding.expandTv.text = desc
    }

    internal class ExpandListener(
        private var state: Int, private var view: ExpandCardView,
        private var animator: ValueAnimator
    ) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            when (state) {
                0 -> {
                    view.binding.stateIv.setImageResource(R.drawable.cu_state_down)
                }
                1 -> {
                    view.binding.stateIv.setImageResource(R.drawable.cu_state_up)
                    // The layout becomes visible before it grows, and it is hidden again only
                    // after a shrink ends.
                    view.binding.expandLayout.visibility = View.VISIBLE
                }
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            when (state) {
                0 -> {
                    view.expanded = false
                    view.binding.expandLayout.visibility = View.INVISIBLE
                }
                1 -> {
                    view.expanded = true
                }
            }
            view.animating = false
            animator.removeAllListeners()
        }
    }


}
