/*
 * Finds the KnlTagEnum constant whose id equals the given type id by a linear scan of values().
 */
package com.belrerex.android.util;

import com.belrerex.android.ui.KnlTagEnum;

/**
 * 知识标签Util
 *
 */
public class KnlTagUtil {

	/**
	 * 根据获取到的知识标签Id匹配知识标签
	 * @param typeId
	 * @return
	 */
	public static KnlTagEnum getKnlTagByTypeId(int typeId){
		KnlTagEnum[] ktes=KnlTagEnum.values();
		for (KnlTagEnum kte : ktes) {
			if (kte.getId().equals(typeId)) {
				return kte;
			}
		}
		// No match gives null.
		return null;
	}

	

}
