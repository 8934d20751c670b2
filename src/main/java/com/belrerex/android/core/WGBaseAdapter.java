/*
 * An abstract list-adapter base that only gives subclasses shared item-type codes and title colors
 * for unread and read rows.
 */
package com.belrerex.android.core;

import android.graphics.Color;
import android.widget.BaseAdapter;

public abstract class WGBaseAdapter extends BaseAdapter {
	
	protected static final String TYPE_NEWS = "0";
	protected static final String TYPE_KNOWLEDGE = "1";
	
	protected static final int COLOR_LIST_TITLE = Color.parseColor("#343434");
	protected static final int COLOR_LIST_TITLE_READED = Color.parseColor("#9A9A9A");

}
