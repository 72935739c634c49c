/*
 * Shows a list of titles in one text view, one at a time. setTitles shows the first title at once.
 * A runnable then moves to the next title and posts itself again after INTERVAL_MS, for as long as
 * the view is attached. Attaching starts the cycle and detaching stops it, and every start first
 * removes any pending post, so only one chain is ever queued.
 */
package com.talvitor.server.ctsquick.function.outside

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The news title ticker of FloatingNewsCollapseView: one line showing the titles in turn, the next one every
 * three seconds while the view is attached.
 */
class NewsTickerView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val titles = ArrayList<String>()
    private var index = 0

    private val next = object : Runnable {
        override fun run() {
            // With zero or one title the chain stops here, and a later setTitles or attach starts
            // it again. With 3 titles the index goes 0, 1, 2, 0, one step every 3 s.
            if (titles.size > 1) {
                index = (index + 1) % titles.size
                text = titles[index]
                postDelayed(this, INTERVAL_MS)
            }
        }
    }

    fun setTitles(list: List<String>) {
        removeCallbacks(next)
        titles.clear()
        titles.addAll(list)
        index = 0
        text = titles.firstOrNull() ?: ""
        if (isAttachedToWindow) {
            postDelayed(next, INTERVAL_MS)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(next)
        postDelayed(next, INTERVAL_MS)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val INTERVAL_MS = 3000L
    }
}
