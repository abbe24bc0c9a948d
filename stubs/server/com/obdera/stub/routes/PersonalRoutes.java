package com.obdera.stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the personal area (part of the stand-in server, see StubServer):
 * logout, profile changes, feedback, version check, location upload and a ping.
 */
public class PersonalRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
		s.route("/member/account", req -> {
			JsonObject u = s.user(req.param("uid"), req.param("sid"));
			return "<html><body>" + (u == null ? "请先登录" : u.get("userName").getAsString() + " 的账户") + "</body></html>";
		});
		s.route("/member/logout", req -> s.user(req.param("uid"), req.param("sid")) == null ? StubServer.fail("-1", "未登录") : StubServer.ok());
		s.route("/personal/ping", req -> StubServer.ok());
		s.route("/personal/version", req -> StubServer.ok("version", data(s).get("version").getAsString(),
				"url", s.base() + "/personal/app.apk"));
		s.route("/personal/location", req -> {
			data(s).getAsJsonObject("locations").addProperty(req.param("uid"), req.param("location"));
			return StubServer.ok();
		});
		s.route("/personal/feedback/add", req -> {
			if (req.param("content").isEmpty()) {
				return StubServer.fail("-1", "反馈内容为空");
			}
			JsonObject f = new JsonObject();
			f.addProperty("uid", req.param("uid"));
			f.addProperty("content", req.param("content"));
			data(s).getAsJsonArray("feedback").add(f);
			return StubServer.ok();
		});
		s.route("/personal/feedback/list", req -> {
			StringBuilder html = new StringBuilder("<html><body><h3>我的反馈</h3>");
			for (JsonElement e : data(s).getAsJsonArray("feedback")) {
				JsonObject f = e.getAsJsonObject();
				if (f.get("uid").getAsString().equals(req.param("uid"))) {
					html.append("<p>").append(f.get("content").getAsString()).append("<br/>回复：")
							.append(f.has("reply") ? f.get("reply").getAsString() : "暂无").append("</p>");
				}
			}
			return html.append("</body></html>").toString();
		});
		// type 17: value0 old password, value1 new one; other types store value0 under the type
		s.route("/personal/updateInfo", req -> {
			JsonObject u = s.user(req.param("uid"), req.param("sid"));
			if (u == null) {
				return StubServer.fail("-1", "未登录");
			}
			String v = req.param("value0");
			if (req.param("type").equals("17")) {
				if (!u.get("password").getAsString().equals(v)) {
					return StubServer.fail("-2", "原密码错误");
				}
				v = req.param("value1");
				u.addProperty("password", v);
			} else {
				JsonObject p = data(s).getAsJsonObject("profiles");
				if (!p.has(req.param("uid"))) {
					p.add(req.param("uid"), new JsonObject());
				}
				p.getAsJsonObject(req.param("uid")).addProperty(req.param("type"), v);
			}
			JsonArray values = new JsonArray();
			values.add(v);
			return StubServer.ok("values", values);
		});
	}

	private static JsonObject data(StubServer s) {
		return s.data("personal.json");
	}
}
