/*
 * Spinner for layouts; the two-argument constructor uses the action-bar drop-down style attribute
 * as its default style.
 */
package com.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.hw.devlib.R;

public class MySpinner extends IcsSpinner {

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.actionDropDownStyle);
	}
	
	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
