package com.obdera.stub.routes;


import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the course area (part of the stand-in server, see StubServer):
 * majors, my subjects and courses (with the FAQ purchase state), courseware with videos, progress
 * and study history, from data/common.json and data/course.json.
 */
public class CourseRoutes implements StubServer.Routes {
	private StubServer s;

	private JsonObject common() {
		return s.data("common.json");
	}

	private JsonObject course() {
		return s.data("course.json");
	}

	private JsonObject find(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** null when uid and sid are a valid session, else the refusal the app checks for. */
	private JsonObject refuse(StubServer.Req req) {
		JsonObject u = s.user(req.param("uid"));
		if (u == null) {
			return StubServer.fail("-1", "用户不存在");
		}
		return u.get("sid").getAsString().equals(req.param("sid")) ? null : StubServer.fail("-9", "登录已失效");
	}

	private boolean bought(String uid, String courseId) {
		return s.user(uid).getAsJsonArray("bought").contains(new com.google.gson.JsonPrimitive(courseId));
	}

	/** Share of the courseware's videos the user has history for. */
	private double progress(String uid, JsonObject cw) {
		JsonArray videos = cw.getAsJsonArray("videos");
		if (videos == null || videos.size() == 0) {
			return 0;
		}
		int seen = 0;
		for (JsonElement v : videos) {
			for (JsonElement h : course().getAsJsonArray("history")) {
				JsonObject o = h.getAsJsonObject();
				if (o.get("uid").getAsString().equals(uid) && o.get("cwareId").equals(cw.get("cwareId"))
						&& o.get("videoId").equals(v.getAsJsonObject().get("videoId"))) {
					seen++;
					break;
				}
			}
		}
		return (double) seen / videos.size();
	}

	private JsonObject groups(String courseId, String uid, boolean freeOnly) {
		JsonArray groups = new JsonArray();
		for (JsonElement e : course().getAsJsonArray("cwares")) {
			JsonObject cw = e.getAsJsonObject().deepCopy();
			if (!cw.get("courseId").getAsString().equals(courseId) || freeOnly && !cw.get("free").getAsBoolean()) {
				continue;
			}
			cw.addProperty("cwareUrl", s.base() + "/player/cware/" + cw.get("cwareId").getAsString());
			cw.addProperty("progress", uid == null ? 0 : progress(uid, cw));
			if (cw.has("videos")) {
				for (JsonElement v : cw.getAsJsonArray("videos")) {
					v.getAsJsonObject().addProperty("url",
							s.base() + "/player/video/" + v.getAsJsonObject().get("videoId").getAsString() + ".mp4");
				}
			}
			String name = cw.remove("group").getAsString();
			JsonObject last = groups.size() == 0 ? null : groups.get(groups.size() - 1).getAsJsonObject();
			if (last == null || !last.get("name").getAsString().equals(name)) {
				last = new JsonObject();
				last.addProperty("name", name);
				last.add("cwares", new JsonArray());
				groups.add(last);
			}
			last.getAsJsonArray("cwares").add(cw);
		}
		return StubServer.ok("groups", groups);
	}

	@Override
	public void register(StubServer server) {
		s = server;
		s.route("/course/majorList", req -> StubServer.ok("majors", common().get("majors")));
		s.route("/course/subject", req -> {
			JsonObject refused = refuse(req);
			if (refused != null) {
				return refused;
			}
			JsonArray subjects = new JsonArray();
			for (JsonElement e : common().getAsJsonArray("subjects")) {
				JsonObject subject = e.getAsJsonObject();
				JsonArray courses = new JsonArray();
				boolean any = false;
				for (JsonElement c : common().getAsJsonArray("courses")) {
					if (c.getAsJsonObject().get("subjectId").equals(subject.get("id"))) {
						JsonObject course = c.getAsJsonObject().deepCopy();
						boolean b = bought(req.param("uid"), course.get("id").getAsString());
						course.addProperty("isBuy", b ? "1" : "0");
						any |= b;
						courses.add(course);
					}
				}
				if (any) {
					JsonObject o = subject.deepCopy();
					o.add("courses", courses);
					subjects.add(o);
				}
			}
			// 答疑购买状态：购课即有答疑；未购课时3次免费提问（faq.json中的提问）用完为"0"
			int asked = 0;
			for (JsonElement t : s.data("faq.json").getAsJsonArray("topics")) {
				asked += t.getAsJsonObject().get("userID").getAsString().equals(req.param("uid")) ? 1 : 0;
			}
			JsonObject reply = StubServer.ok("subjects", subjects);
			reply.addProperty("faqBuy", s.user(req.param("uid")).getAsJsonArray("bought").size() > 0 ? "1"
					: asked >= 3 ? "0" : "2");
			return reply;
		});
		s.route("/course/cware", req -> {
			JsonObject refused = refuse(req);
			if (refused != null) {
				return refused;
			}
			return bought(req.param("uid"), req.param("courseId")) ? groups(req.param("courseId"), req.param("uid"), false)
					: StubServer.fail("0", "未购买该课程");
		});
		s.route("/course/freeCware", req -> find(common().getAsJsonArray("courses"), "id", req.param("courseId")) == null
				? StubServer.fail("-1", "课程不存在") : groups(req.param("courseId"), null, true));
		s.route("/course/cwareProgress", req -> {
			JsonObject refused = refuse(req);
			JsonObject cw = find(course().getAsJsonArray("cwares"), "cwareId", req.param("cwareId"));
			if (refused != null || cw == null) {
				return refused != null ? refused : StubServer.fail("-1", "课件不存在");
			}
			return StubServer.ok("progress", progress(req.param("uid"), cw));
		});
		s.route("/course/history", req -> {
			JsonObject refused = refuse(req);
			if (refused != null) {
				return refused;
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : course().getAsJsonArray("history")) {
				JsonObject h = e.getAsJsonObject().deepCopy();
				JsonObject cw = find(course().getAsJsonArray("cwares"), "cwareId", h.get("cwareId").getAsString());
				if (h.get("uid").getAsString().equals(req.param("uid")) && cw != null
						&& cw.get("courseId").getAsString().equals(req.param("courseId"))) {
					for (String k : new String[] { "cwId", "cwareUrl", "subjectId", "courseId" }) {
						h.add(k, cw.get(k));
					}
					h.add("cName", cw.get("name"));
					h.add("videoName", find(cw.getAsJsonArray("videos"), "videoId", h.get("videoId").getAsString())
							.get("name"));
					list.add(h);
				}
			}
			return StubServer.ok("history", list);
		});
		s.route("/course/saveHistory", req -> {
			JsonArray history = JsonParser.parseString(req.param("history")).getAsJsonArray();
			JsonObject u = history.size() == 0 ? null
					: s.user(history.get(0).getAsJsonObject().get("uid").getAsString());
			String pkey = u != null && u.has("pkey") ? u.get("pkey").getAsString() : "";
			if (u == null || !StubServer.md5(req.param("history") + req.param("platformSource") + req.param("version") + req.param("time") + pkey
					+ StubServer.config().getProperty("PERSONAL_KEY3")).equals(req.param("pkey"))) {
				return StubServer.fail("-2", "签名错误");
			}
			JsonArray stored = course().getAsJsonArray("history");
			for (JsonElement e : history) {
				JsonObject h = new JsonObject();
				for (String k : new String[] { "uid", "cwareId", "videoId", "nextBeginTime", "updateTime" }) {
					h.add(k, e.getAsJsonObject().get(k));
				}
				for (int i = stored.size() - 1; i >= 0; i--) {
					JsonObject o = stored.get(i).getAsJsonObject();
					if (o.get("uid").equals(h.get("uid")) && o.get("cwareId").equals(h.get("cwareId"))
							&& o.get("videoId").equals(h.get("videoId"))) {
						stored.remove(i);
					}
				}
				stored.add(h);
			}
			return StubServer.ok();
		});
		s.route("/course/studyAction", req -> {
			course().getAsJsonArray("actions").add(StubServer.json(req.form));
			return StubServer.ok();
		});
	}
}
