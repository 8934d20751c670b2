package com.belrerex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper for the banner pictures of the news list; pages are added at runtime.
 */
public class SyncViewFlipper extends ViewFlipper {

	/**
	 * For pages created in code.
	 */
	public SyncViewFlipper(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this constructor.
	 */
	public SyncViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
