/*
 * Turns a login reply into a LoginResult, filling openid, access_token and pfkey only when "ret"
 * is "0".
 */
package com.obdera.jianshe.phone.login.parser;

import org.json.JSONObject;

import com.obdera.jianshe.phone.login.entity.LoginResult;

public class LoginResultParser {

	public static LoginResult parse(JSONObject jsonObj) {
		// optString gives "" for a missing key, so a reply without "ret" yields an empty result.
		String ret = jsonObj.optString("ret");
		LoginResult result = new LoginResult();
		if (ret.equals("0")) {
			//openId
			result.setOpenId(jsonObj.optString("openid"));
			//access_token
			result.setAccessToken(jsonObj.optString("access_token"));
			//pfKey
			result.setPfKey(jsonObj.optString("pfkey"));
		}
		return result;
	}
}
