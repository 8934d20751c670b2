package com.belrerex.android.logic;

import com.belrerex.android.core.BaseLogic;
import com.belrerex.android.core.http.RemoteApi;
import com.belrerex.android.core.http.RemoteLogic;
import com.belrerex.android.core.http.ResponseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用推荐逻辑
 * 
 */
public class AppLogic extends BaseLogic {

	/**
	 * 获取推荐应用或游戏
	 * 
	 * @param orderId 0 for the first page, otherwise the orderId of the last loaded item
	 * @param type "1" apps, "2" games
	 * @param listener
	 */
	public static void requestAppsOrGames(long orderId, String type, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		// The cursor goes as decimal text, e.g. 0 becomes "0".
		postValues.put("orderId", String.valueOf(orderId));
		postValues.put("type", type);
		// The page size is a String, as every value in this map must be.
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);
		RemoteLogic.requestForword(RemoteApi.Command.APP_LIST, postValues, listener);
	}
}
