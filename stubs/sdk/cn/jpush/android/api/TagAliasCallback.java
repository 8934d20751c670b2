// Stand-in for the JPush SDK: the callback that receives the result of JPushInterface.setTags().
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
