package com.obdera.stub.routes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the login area (part of the stand-in server, see StubServer).
 * Users: common.json "users"; login.json: QQ openId bindings, issued verify codes.
 * A login reply carries uid, sid, userName, ltime, pkey ("pkey-"+uid), paid, bought.
 */
public class LoginRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
		s.route("/login/login", req -> {
			JsonObject u = user(s, "userName", req.param("userName"));
			if (u == null || !u.get("password").getAsString().equals(req.param("passWord"))) {
				return StubServer.fail("-1", "用户名或密码错误");
			}
			if (!req.param("openId").isEmpty()) {
				bindings(s).addProperty(req.param("openId"), u.get("uid").getAsString());
			}
			return reply(u);
		});
		s.route("/login/thirdLogin", req -> {
			JsonElement uid = bindings(s).get(req.param("openId"));
			JsonObject u = uid == null ? null : user(s, "uid", uid.getAsString());
			return u == null ? StubServer.fail("-2", "该QQ号未绑定账号") : reply(u);
		});
		s.route("/login/checkName", req -> user(s, "userName", req.param("userName")) == null ? "1" : "-2");
		s.route("/login/sendCode", req -> {
			if (!req.param("mobile").matches("1\\d{10}")) {
				return StubServer.fail("-1", "手机号格式不正确");
			}
			String code = String.format("%06d", new Random().nextInt(1000000));
			s.data("login.json").getAsJsonObject("codes").addProperty(req.param("mobile"), code);
			return StubServer.ok("verifyCode", code);
		});
		s.route("/login/register", req -> {
			if (user(s, "userName", req.param("userName")) != null) {
				return StubServer.fail("-2", "该用户名已被注册");
			}
			JsonArray users = s.data("common.json").getAsJsonArray("users");
			int max = 1000;
			for (JsonElement e : users) {
				max = Math.max(max, e.getAsJsonObject().get("uid").getAsInt());
			}
			String uid = String.valueOf(max + 1);
			JsonObject u = new JsonObject();
			u.addProperty("uid", uid);
			u.addProperty("userName", req.param("userName"));
			u.addProperty("password", req.param("passWord"));
			u.addProperty("phone", req.param("mobile"));
			u.addProperty("sid", "sid-" + uid);
			u.addProperty("paid", false);
			u.add("bought", new JsonArray());
			users.add(u);
			return StubServer.ok("uid", uid, "sid", "sid-" + uid);
		});
		s.route("/login/findPwd", req -> "<html><body><h3>找回密码</h3><p>请拨打客服电话重置密码</p></body></html>");
	}

	private static JsonObject bindings(StubServer s) {
		return s.data("login.json").getAsJsonObject("bindings");
	}

	private static JsonObject user(StubServer s, String key, String value) {
		for (JsonElement e : s.data("common.json").getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get(key).getAsString().equals(value)) {
				return u;
			}
		}
		return null;
	}

	private static JsonObject reply(JsonObject u) {
		String uid = u.get("uid").getAsString();
		// the personal key this login issues; other calls check signatures against it
		u.addProperty("pkey", "pkey-" + uid);
		return StubServer.ok("uid", uid, "sid", u.get("sid").getAsString(), "userName",
				u.get("userName").getAsString(), "ltime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				"pkey", "pkey-" + uid, "paid",
				u.has("paid") && u.get("paid").getAsBoolean(),
				"bought", u.has("bought") && u.getAsJsonArray("bought").size() > 0);
	}
}
