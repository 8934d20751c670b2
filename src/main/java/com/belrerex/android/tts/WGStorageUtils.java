/*
 * Resolves where the offline synthesis resource files sit on external storage, and builds the
 * resource-path parameter the iFlytek synthesizer reads for offline speech. Each file-returning
 * method gives null when external storage is not mounted, and getTTSResourcePath then gives null
 * too. A null or empty voicer falls back to the default voicer name.
 */
package com.belrerex.android.tts;

import android.content.Context;
import android.os.Environment;

import com.iflytek.cloud.util.ResourceUtil;

import java.io.File;

public class WGStorageUtils {
	/** 
	 * 检测SD卡是否存在
	 */
	public static boolean checkExternalStorageAvailable() {  
		return Environment.getExternalStorageState().equals(  
				  Environment.MEDIA_MOUNTED);  
	}
	
	public static File getIflytekResourceDir() {
		// Only builds the path; the directory is neither created nor checked here.
		return checkExternalStorageAvailable()?new File(
				Environment.getExternalStorageDirectory().getAbsoluteFile() + "/com.belrerex.android/resource/"):null;
	}
	public static File getIflytekCommonResource() {
		return getIflytekResourceDir() != null?new File(getIflytekResourceDir(), "common.jet"):null;
	}
	public static File getIflytekVoicerResource(String voicer) {
		String voicerName = (voicer == null || voicer.isEmpty())?"xiaoyan":voicer;
		// For voicer "abc" this is "abc.jet" inside the resource directory.
		return getIflytekResourceDir() != null?new File(getIflytekResourceDir(), voicerName + ".jet"):null;
	}
	/**
	 * 生成离线合成所用的资源路径参数，SD卡不可用时返回null
	 */
	public static String getTTSResourcePath(Context context, String voicer) {
		String resultPath = null;
		// Both checks only depend on storage being mounted, not on the files existing.
		if(getIflytekCommonResource() != null && getIflytekVoicerResource(voicer) != null) {
			String voicerName = (voicer == null || voicer.isEmpty())?"xiaoyan":voicer;
			//以路径方式设置离线合成资源
			StringBuffer tempBuffer = new StringBuffer();
			//合成通用资源
			tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.path, 
					getIflytekCommonResource().getAbsolutePath()));
			//合成语音发音人资源
			tempBuffer.append(";");
			tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.path, 
					getIflytekVoicerResource(voicer).getAbsolutePath()));
			// The result has the form "<common path>;<voicer path>,voice_name=<name>", each path
			// as formatted by generateResourcePath.
			tempBuffer.append(",");
			tempBuffer.append("voice_name=" + voicerName);
			resultPath = tempBuffer.toString();
		}
		return resultPath;
	}
}
