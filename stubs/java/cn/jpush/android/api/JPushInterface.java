package cn.jpush.android.api;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK (no registry serves the old SDK, and its push server cannot be
 * had): it keeps the alias and tags the app sets, and answers the callback with success.
 */
public class JPushInterface {
	private static String alias = "";
	private static Set<String> tags = new HashSet<String>();

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias == null ? "" : newAlias;
		// This stub calls back at once, on the caller's thread; the JPush SDK answers later, from
		// its own thread.
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		tags = newTags == null ? new HashSet<String>() : new HashSet<String>(newTags);
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static String getAlias() {
		return alias;
	}
}
