package com.obdera.stub.routes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the faq area (part of the stand-in server, see StubServer): the
 * answer boards, the user's topics with their questions and replies, uploads, submitting a question
 * (three free questions in a course the user has not bought) and the token refresh.
 */
public class FaqRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
		s.route("/faq/topicList", req -> {
			if (s.user(req.param("userID")) == null) {
				return StubServer.fail("0", "用户不存在");
			}
			List<JsonObject> mine = topics(s, req.param("userID"), req.param("courseID"));
			mine.sort((a, b) -> (str(b, "createTime") + pad(b)).compareTo(str(a, "createTime") + pad(a)));
			int start = Math.max(1, Integer.parseInt(req.param("start")));
			int end = Math.min(mine.size(), Integer.parseInt(req.param("end")));
			JsonArray list = new JsonArray();
			for (int i = start - 1; i < end; i++) {
				JsonObject t = mine.get(i);
				JsonObject o = new JsonObject();
				for (String k : new String[] { "topicID", "title", "createTime", "courseID" }) {
					o.add(k, t.get(k));
				}
				JsonArray faqs = t.getAsJsonArray("faqs");
				int answers = 0;
				for (JsonElement f : faqs) {
					answers += str(f.getAsJsonObject(), "replyContent").isEmpty() ? 0 : 1;
				}
				o.add("content", faqs.get(0).getAsJsonObject().get("content"));
				o.addProperty("answerCount", String.valueOf(answers));
				list.add(o);
			}
			return StubServer.ok("cacheKey", "n" + mine.size(), "topicList", list);
		});
		s.route("/faq/topicDetail", req -> {
			for (JsonObject t : topics(s, req.param("userID"), "")) {
				if (str(t, "topicID").equals(req.param("topicID"))) {
					t.remove("newReply");
					return StubServer.ok("topicID", str(t, "topicID"), "title", str(t, "title"), "faqList",
							t.get("faqs"));
				}
			}
			return StubServer.fail("0", "问题不存在");
		});
		s.route("/faq/notice", req -> {
			int count = 0;
			for (JsonObject t : topics(s, req.param("userID"), "")) {
				count += "1".equals(str(t, "newReply")) ? 1 : 0;
			}
			return StubServer.ok("count", count);
		});
		s.route("/faq/token", req -> {
			JsonObject u = s.user(req.param("userID"));
			if (u == null || !str(u, "sid").equals(req.param("sid"))) {
				return StubServer.fail("0", "登录已失效");
			}
			return StubServer.ok("ltime", now());
		});
		s.route("/faq/answerTime", req -> {
			if (req.header("ltime").isEmpty()) {
				return StubServer.fail("101", "令牌已过期");
			}
			Properties p = StubServer.config();
			String pkey = StubServer.md5(req.header("userID") + req.header("boardID") + req.header("time") + "1"
					+ req.header("version") + p.getProperty("PERSONAL_KEY3") + p.getProperty("appkey"));
			if (!pkey.equals(req.header("pkey"))) {
				return StubServer.fail("-1", "签名错误");
			}
			for (JsonElement b : s.data("faq.json").getAsJsonArray("boards")) {
				if (str(b.getAsJsonObject(), "courseID").equals(req.header("boardID"))) {
					JsonObject hour = new JsonObject();
					hour.add("answerTime", b.getAsJsonObject().get("answerTime"));
					hour.add("classType", b.getAsJsonObject().get("classType"));
					return StubServer.ok("answerHour", hour);
				}
			}
			return StubServer.fail("0", "答疑板不存在");
		});
		s.route("/faq/upload", req -> {
			// The JVM's HttpURLConnection drops the "origin" header, so the origin (FAQ image or MEDIA
			// voice) is the one whose securecode matches.
			String origin = null;
			for (String o : new String[] { "FAQ", "MEDIA" }) {
				if (StubServer.md5("SECRET_KEY" + o + req.header("time")).substring(8, 24).equals(req.header("securecode"))) {
					origin = o;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("result", origin == null || req.body.length == 0 ? "" : s.base() + "/faq/files/"
					+ s.requests("/faq/upload").size() + ("MEDIA".equals(origin) ? ".amr" : ".jpg"));
			return o;
		});
		StubServer.Handler submit = req -> {
			JsonObject u = s.user(req.param("userID"));
			if (u == null || req.param("content").isEmpty()) {
				return StubServer.fail("-1", "提交失败");
			}
			String course = req.param("courseID");
			if (!u.getAsJsonArray("bought").toString().contains("\"" + course + "\"")
					&& topics(s, req.param("userID"), course).size() >= 3) {
				return StubServer.fail("0", "您的3次免费提问已用完，购买课程后可继续提问");
			}
			int topicId = 100, faqId = 5000;
			for (JsonObject t : topics(s, "", "")) {
				topicId = Math.max(topicId, Integer.parseInt(str(t, "topicID")));
				for (JsonElement f : t.getAsJsonArray("faqs")) {
					faqId = Math.max(faqId, Integer.parseInt(str(f.getAsJsonObject(), "faqID")));
				}
			}
			JsonObject faq = new JsonObject();
			faq.addProperty("faqID", String.valueOf(faqId + 1));
			faq.addProperty("content", req.param("content"));
			faq.addProperty("createTime", now());
			faq.addProperty("replyContent", "");
			JsonObject t = new JsonObject();
			t.addProperty("topicID", String.valueOf(topicId + 1));
			t.addProperty("userID", req.param("userID"));
			t.addProperty("courseID", course);
			t.addProperty("title", req.param("title"));
			t.addProperty("createTime", now());
			t.add("faqs", new JsonArray());
			t.getAsJsonArray("faqs").add(faq);
			s.data("faq.json").getAsJsonArray("topics").add(t);
			JsonObject ids = new JsonObject();
			for (String k : new String[] { "faqID", "createTime" }) {
				ids.add(k, faq.get(k));
			}
			ids.add("topicID", t.get("topicID"));
			return StubServer.ok("faqID", ids);
		};
		s.route("/faq/submit", submit);
		s.route("/faq/paperSubmit", submit);
		s.route("/faq/chapterSubmit", submit);
	}

	/** The topics of a user ("" = all users) in a course ("" = all courses). */
	private static List<JsonObject> topics(StubServer s, String uid, String course) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.data("faq.json").getAsJsonArray("topics")) {
			JsonObject t = e.getAsJsonObject();
			if ((uid.isEmpty() || str(t, "userID").equals(uid)) && (course.isEmpty() || str(t, "courseID").equals(course))) {
				list.add(t);
			}
		}
		return list;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	private static String pad(JsonObject t) {
		return String.format("%08d", Integer.parseInt(str(t, "topicID")));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
