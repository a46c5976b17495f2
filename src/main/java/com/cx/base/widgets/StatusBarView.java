/*
 * A plain view with no drawing or behavior of its own, offering only the two standard
 * constructors.
 */
package com.cx.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {
    public StatusBarView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    
    public StatusBarView(Context context) {
    	super(context);
    }
}
