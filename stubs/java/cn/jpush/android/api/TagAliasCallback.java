package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK's callback (no registry serves the old SDK).
 */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
