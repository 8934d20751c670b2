package com.belrerex.android.util;

import android.app.Activity;

/**
 * Screen and drag state shared by the channel screen and its DragGrid.
 */
public class Configure {

	/** 屏幕密度 */
	public static float screenDensity = 1.0f;
	/** 是否正在拖动频道 */
	public static boolean isMove = false;

	/**
	 * Reads the density of the activity's screen and clears a drag left over from an earlier
	 * screen.
	 */
	public static void init(Activity context) {
		// Pixels per dip, e.g. 2.0 means 1 dip is 2 px.
		screenDensity = context.getResources().getDisplayMetrics().density;
		// A drag that never ended on another screen would otherwise block every new drag.
		isMove = false;
	}
}
