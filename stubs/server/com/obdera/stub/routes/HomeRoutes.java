package com.obdera.stub.routes;

import java.time.LocalDate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the home screen (part of the stand-in server, see StubServer).
 */
public class HomeRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
		s.route("/home/headMessage", r -> {
			JsonArray list = new JsonArray();
			list.add(abs(s, home(s).get("headMessage")));
			return StubServer.ok("headRootMessageList", list);
		});
		s.route("/home/majorMessage", r -> {
			JsonElement m = home(s).getAsJsonObject("majorMessages").get(r.param("majorID"));
			return m == null ? StubServer.fail("0", "没有该专业") : StubServer.ok("majorMessage", abs(s, m));
		});
		s.route("/home/banner", r -> StubServer.ok("bannerList", abs(s, home(s).get("banners"))));
		s.route("/home/column", r -> {
			JsonElement list = home(s).getAsJsonObject("columns").get(r.param("type"));
			return list == null ? StubServer.fail("0", "没有该栏目") : StubServer.ok("list", abs(s, list));
		});
		s.route("/home/teachers", r -> StubServer.ok("teacherList", home(s).get("teachers")));
		s.route("/home/events", r -> StubServer.ok("activityList", abs(s, home(s).get("events"))));
		s.route("/home/examTime", r -> {
			JsonElement list = home(s).getAsJsonObject("examTimes").get(r.param("majorID"));
			return list == null ? StubServer.fail("0", "暂无考试时间") : StubServer.ok("examTimeList", list);
		});
		s.route("/home/inforList", r -> {
			JsonObject m = home(s).getAsJsonObject("majorMessages").getAsJsonObject(r.param("majorID"));
			return m == null ? StubServer.fail("0", "没有该专业")
					: StubServer.ok("topLineList", abs(s, m.has("topLineList") ? m.get("topLineList") : new JsonArray()));
		});
		s.route("/home/signRecords", r -> {
			JsonElement list = records(s).get(r.param("uid"));
			return StubServer.ok("recordList", list == null ? new JsonArray() : list);
		});
		s.route("/home/signIn", r -> {
			JsonObject user = s.user(r.param("uid"), r.param("sid"));
			if (user == null) {
				return StubServer.fail("-1", "请先登录");
			}
			String today = LocalDate.now().toString();
			JsonArray list = records(s).has(r.param("uid")) ? records(s).getAsJsonArray(r.param("uid")) : new JsonArray();
			records(s).add(r.param("uid"), list);
			for (JsonElement e : list) {
				if (today.equals(e.getAsJsonObject().get("date").getAsString())) {
					return StubServer.ok("msg", "今天已签到");
				}
			}
			JsonObject record = new JsonObject();
			record.addProperty("date", today);
			record.addProperty("content", "签到");
			list.add(record);
			return StubServer.ok("msg", "签到成功");
		});
		s.route("/home/page/*", r -> "<html><body><h3>" + r.path.substring("/home/page/".length()) + "</h3></body></html>");
	}

	private static JsonObject home(StubServer s) {
		return s.data("home.json");
	}

	private static JsonObject records(StubServer s) {
		return home(s).getAsJsonObject("signRecords");
	}

	/** The data's "/home/..." paths as addresses on this server. */
	private static JsonElement abs(StubServer s, JsonElement e) {
		return JsonParser.parseString(e.toString().replace("\"/home/", "\"" + s.base() + "/home/"));
	}
}
