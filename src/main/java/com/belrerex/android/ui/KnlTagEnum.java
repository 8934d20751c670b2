/*
 * Fixed set of four knowledge categories, each tying a category id to a background shape, a label
 * and a text color resource.
 */
package com.belrerex.android.ui;

import com.belrerex.android.R;

public enum KnlTagEnum {
	xiushen(1, R.drawable.shape_knl_xiushen_bg, "修身", R.color.knl_cotegory_xiushen_bg),
	qijia(2, R.drawable.shape_knl_qijia_bg, "齐家", R.color.knl_cotegory_qijia_bg),
	liye(3, R.drawable.shape_knl_liye_bg, "立业", R.color.knl_cotegory_liye_bg),
	tianxia(4, R.drawable.shape_knl_tianxia_bg, "天下", R.color.knl_cotegory_tianxia_bg);
	
	private Integer id;
	private int shape;
	private String text;
	private Integer textColor;
	
	/**
	 * Arguments are in the order id, shape drawable, label text, color resource; ids here run 1 to
	 * 4.
	 */
	private KnlTagEnum(Integer id,int shape,String text,Integer textColor){
		this.id = id;
		this.shape = shape;
		this.text = text;
		this.textColor = textColor;
	}

	public Integer getId() {
		return id;
	}

	public int getShape() {
		return shape;
	}

	public String getText() {
		return text;
	}

	public Integer getTextColor() {
		return textColor;
	}
	
}
