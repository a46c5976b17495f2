package com.jalmevel.magicbox.ui.view.timewheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel of the labels of one WheelStyle; getCurrentItem is the index of the chosen label.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWheelStyle(int style) {
        List<String> items = WheelStyle.getItemList(getContext(), style);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(items.size() - 1);
        setDisplayedValues(items.toArray(new String[0]));
    }

    public int getCurrentItem() {
        return getValue();
    }
}
