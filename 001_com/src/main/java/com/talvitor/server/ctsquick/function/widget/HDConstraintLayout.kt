/*
 * A ConstraintLayout subclass that adds no behaviour and only exposes the two-argument constructor
 * used for XML inflation.
 */
package com.talvitor.server.ctsquick.function.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class HDConstraintLayout(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {


}
