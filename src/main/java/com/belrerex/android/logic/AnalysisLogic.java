/*
 * Sends statistics to the server through RemoteLogic.requestForword without a listener, so callers
 * get no result back. One method reports voice playback and one reports sharing, each building a
 * map of POST values for its command.
 */
package com.belrerex.android.logic;

import com.belrerex.android.core.BaseLogic;
import com.belrerex.android.core.http.RemoteApi;
import com.belrerex.android.core.http.RemoteLogic;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计分析逻辑
 * 
 */
public class AnalysisLogic extends BaseLogic {
	
	public static final String SPEEK_TYPE_LIST = "0";
	public static final String SPEEK_TYPE_DETAILS = "1";
	public static final String SPEEK_TYPE_TIME_TASK = "2";

	/**
	 * 语音播报统计
	 * 
	 * @param type
	 * @param entityId
	 */
	public static void speekAnalysis(String type, String entityId) {
		Map<String, String> postValues = new HashMap<String, String>();
		// interfaceType is always SPEEK_TYPE_LIST here, whatever the caller passes; the type
		// argument goes into playType instead.
		postValues.put("interfaceType", SPEEK_TYPE_LIST);
		postValues.put("playType", type);
		// A null entityId is sent as "0" so the key always carries a value.
		postValues.put("infoId", entityId == null ? "0" : entityId);
		RemoteLogic.requestForword(RemoteApi.Command.TOTAL_SPEECH, postValues);
	}
	
	
	
	/**
	 * 分享统计
	 * 
	 * @param entityType
	 * @param entityId
	 * @param analysisType
	 */
	public static void shareAnalysis(String entityType,String entityId,String analysisType) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("interfaceType", entityType);
		postValues.put("infoId", entityId);
		postValues.put("shareType", analysisType);
		RemoteLogic.requestForword(RemoteApi.Command.TOTAL_SHARE, postValues);
	}
}
