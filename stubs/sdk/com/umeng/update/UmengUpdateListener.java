// Stand-in for the Umeng update SDK: the listener that receives the result of UmengUpdateAgent.update().
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
