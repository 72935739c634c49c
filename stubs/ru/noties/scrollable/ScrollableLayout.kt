// Stand-in for ru.noties:scrollable (not served by any registry). A layout whose children stand one below the other
// (a child with match_parent height takes the layout's height). When they are taller than the layout, it scrolls
// itself up to that overflow, then leaves the scroll to the inner view; scrolling back, the inner view goes first
// while its CanScrollVerticallyDelegate says it can still scroll up.
package ru.noties.scrollable

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

open class ScrollableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var delegate: CanScrollVerticallyDelegate? = null
    private val scroller = OverScroller(context)
    private val touchSlop: Int
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int
    private var velocityTracker: VelocityTracker? = null
    private var downY = 0f
    private var lastY = 0f
    private var dragging = false
    private var maxScrollY = 0

    init {
        val config = ViewConfiguration.get(context)
        touchSlop = config.scaledTouchSlop
        minFlingVelocity = config.scaledMinimumFlingVelocity
        maxFlingVelocity = config.scaledMaximumFlingVelocity
    }

    fun setCanScrollVerticallyDelegate(delegate: CanScrollVerticallyDelegate?) {
        this.delegate = delegate
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var contentHeight = paddingTop + paddingBottom
        var contentWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidthSpec = getChildMeasureSpec(
                widthMeasureSpec, paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin, lp.width
            )
            val available = max(0, heightSize - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin)
            val childHeightSpec = when {
                lp.height >= 0 -> MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode != MeasureSpec.UNSPECIFIED ->
                    MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY)
                else -> MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            }
            child.measure(childWidthSpec, childHeightSpec)
            contentHeight += child.measuredHeight + lp.topMargin + lp.bottomMargin
            contentWidth = max(contentWidth, child.measuredWidth + lp.leftMargin + lp.rightMargin)
        }
        val height = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> min(contentHeight, heightSize)
            else -> contentHeight
        }
        val width = resolveSize(max(contentWidth + paddingLeft + paddingRight, suggestedMinimumWidth), widthMeasureSpec)
        setMeasuredDimension(width, height)
        maxScrollY = max(0, contentHeight - height)
        if (scrollY > maxScrollY) scrollTo(0, maxScrollY)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var y = paddingTop
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            y += lp.topMargin
            val x = paddingLeft + lp.leftMargin
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            y += child.measuredHeight + lp.bottomMargin
        }
    }

    /** Whether a drag in direction (positive: content moves up) is this layout's to take rather than the inner view's. */
    private fun scrollsSelf(direction: Int): Boolean =
        if (direction > 0) scrollY < maxScrollY
        else scrollY > 0 && delegate?.canScrollVertically(direction) != true

    override fun canScrollVertically(direction: Int): Boolean =
        (if (direction > 0) scrollY < maxScrollY else scrollY > 0) || delegate?.canScrollVertically(direction) == true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                dragging = false
                if (!scroller.isFinished) scroller.abortAnimation()
            }
            MotionEvent.ACTION_MOVE -> if (!dragging) {
                val dy = downY - ev.y
                if (abs(dy) > touchSlop && scrollsSelf(if (dy > 0) 1 else -1)) {
                    startDrag(ev)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                if (!scroller.isFinished) scroller.abortAnimation()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) {
                    val dy = downY - ev.y
                    if (abs(dy) > touchSlop && scrollsSelf(if (dy > 0) 1 else -1)) startDrag(ev)
                }
                if (dragging) {
                    scrollTo(0, scrollY + (lastY - ev.y).toInt())
                    lastY = ev.y
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val velocity = tracker.yVelocity.toInt()
                    if (abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, scrollY, 0, -velocity, 0, 0, 0, maxScrollY)
                        postInvalidateOnAnimation()
                    }
                }
                endDrag()
            }
            MotionEvent.ACTION_CANCEL -> endDrag()
        }
        return true
    }

    private fun startDrag(ev: MotionEvent) {
        dragging = true
        lastY = ev.y
        parent?.requestDisallowInterceptTouchEvent(true)
    }

    private fun endDrag() {
        dragging = false
        velocityTracker?.recycle()
        velocityTracker = null
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.currY)
            postInvalidateOnAnimation()
        }
    }

    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(0, y.coerceIn(0, maxScrollY))
    }
}
