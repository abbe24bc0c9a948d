/*
 * Builds personal-center endpoint URLs and posts profile updates along with the session
 * parameters. An update sends the type and each value as value0, value1 and so on, then parses the
 * JSON reply with Gson into UpdateResult. It attaches a UserInfo holding the type and the first
 * saved value before calling back, and onComplete runs after either onSuccess or onError.
 */
package com.obdera.jianshe.phone.personal.api;

import java.util.Map;
import java.util.Properties;

import android.content.Context;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.obdera.frame.callback.Callback;
import com.obdera.frame.config.ConfigManager;
import com.obdera.jianshe.phone.app.api.ApiRequest;
import com.obdera.jianshe.phone.personal.center.ProfileInfo;

/**
 * 个人中心接口
 */
public class ProfileApi {
	/** 修改结果：服务器保存后的值；userInfo按提交代码记下该值 */
	public static class UpdateResult {
		public String[] values;
		public ProfileInfo.UserInfo userInfo;
	}

	/** personalapi加配置中的接口名 */
	public static String url(String key) {
		Properties p = ConfigManager.getInstance().getProperties();
		return p.getProperty("personalapi", "") + p.getProperty(key, "");
	}

	/** 提交资料：type为资料代码，values依次为value0、value1… */
	public static void updateProfile(Context context, final int type, String[] values,
			final Callback<UpdateResult> cb) {
		Map<String, String> params = ApiRequest.session();
		params.put("type", String.valueOf(type));
		for (int i = 0; i < values.length; i++) {
			// For example, the values {"old", "new"} become value0=old and value1=new.
			params.put("value" + i, values[i]);
		}
		ApiRequest.post(url("PROFILE_UPDATE_INTERFACE"), params, new ApiRequest.Reply() {
			@Override
			public void on(JSONObject json, String error) {
				if (json != null) {
					UpdateResult result = new Gson().fromJson(json.toString(), UpdateResult.class);
					result.userInfo = new ProfileInfo.UserInfo();
					result.userInfo.fieldType = type;
					// The reply must carry a non-empty values array; fieldIndex is left at 0.
					result.userInfo.value = result.values[0];
					cb.onSuccess(result);
				} else {
					cb.onError(error);
				}
				cb.onComplete();
			}
		});
	}
}
