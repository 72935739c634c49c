/*
 * Defines a ConvenientBanner whose inner CBLoopViewPager keeps no cached item views. After the
 * superclass constructor runs, every field of type CBLoopViewPager declared by ConvenientBanner
 * has its value's cache size set to 0.
 */
package com.talvitor.server.ctsquick.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.view.CBLoopViewPager
import java.lang.reflect.Field

class NoCacheConvenientBanner<T>: ConvenientBanner<T> {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Turns off item view caching of the banner's inner pager, which is only reachable by reflection
        val fields = ConvenientBanner::class.java.declaredFields
        val list = mutableListOf<Field>()
        for (field in fields) {
            // Only fields whose declared type is exactly CBLoopViewPager are matched.
            if (field.type == CBLoopViewPager::class.java) {
                list.add(field)
            }
        }

        if(list.isNotEmpty()){
            for (i in list.indices) {
                list[i].isAccessible = true
                val v = list[i][this]
                if(v is CBLoopViewPager){
                    v.setItemViewCacheSize(0)
                }
            }
        }
    }
}
