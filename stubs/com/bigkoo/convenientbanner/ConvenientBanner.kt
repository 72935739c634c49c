// Stand-in for com.bigkoo:convenientbanner (not served by any registry): the banner view, a RelativeLayout that holds
// its page pager.
package com.bigkoo.convenientbanner

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bigkoo.convenientbanner.view.CBLoopViewPager

open class ConvenientBanner<T> @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    private val viewPager: CBLoopViewPager = CBLoopViewPager(getContext())

    init {
        addView(viewPager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
