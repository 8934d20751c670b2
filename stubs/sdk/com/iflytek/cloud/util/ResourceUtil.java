// Stand-in for the iFlytek MSC SDK: builds the resource parameter for offline synthesis from the resource type and path.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

	public enum RESOURCE_TYPE {
		assets, res, path
	}

	/**
	 * The resource as "<type>|<path>".
	 */
	public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
		return type.name() + "|" + path;
	}
}
