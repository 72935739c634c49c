/*
 * Lays out one horizontal row of two 14sp text views, centred vertically. The label comes from the
 * android:text attribute of the layout XML and is fixed at construction. The value view stays
 * empty until setDesc is called. The label takes all width the value leaves, so the value sits at
 * the right end.
 */
package com.talvitor.server.ctsquick.function.battery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the battery facts: the label given as android:text on the left, the value set by {@link #setDesc}
 * on the right.
 */
public class BatteryInfoRow extends LinearLayout {
    private final TextView descView;

    public BatteryInfoRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only android:text is requested, so index 0 is that attribute; the label is read out
        // before recycle returns the array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        CharSequence label = a.getText(0);
        a.recycle();
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Width 0 with weight 1 gives the label all space left over after the wrap_content value
        // view, e.g. a 300px row with a 60px value leaves 240px for the label.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(descView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }
}
