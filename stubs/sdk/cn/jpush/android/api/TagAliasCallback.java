// Stand-in (outside SDK): stands for JPush's TagAliasCallback (old API): the answer to setAliasAndTags.
// code 0 = set; 6002 = timeout (the stand-in always answers 0).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
