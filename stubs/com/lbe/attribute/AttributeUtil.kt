// Stand-in for the maker's install-attribution SDK (com.lbe.attribute, not served by any registry). There is no
// attribution service here, so the install stays not attributed: every lookup answers null.
package com.lbe.attribute

import android.content.Context
import android.util.Log

object AttributeUtil {

    private const val TAG = "AttributeUtil"

    /** Asks the attribution service again; with none to ask, the install stays not attributed. */
    @JvmStatic
    fun refresh() {
        Log.i(TAG, "refresh: no attribution service, not attributed")
    }

    /** The attribution of this install, or null while it is not attributed. */
    @JvmStatic
    fun getAttribution(context: Context): Attribution? = null

    /** The device and app details the attribution recorded, or null while it is not attributed. */
    @JvmStatic
    fun getAttributeInfo(context: Context): AttributeInfo? = null
}
