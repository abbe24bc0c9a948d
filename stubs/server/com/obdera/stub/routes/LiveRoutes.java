package com.obdera.stub.routes;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the live area (part of the stand-in server, see StubServer): the
 * live-class server. Everything that happens in the class is an event in data/live.json "events",
 * which the app polls; /live/teacher is the teacher's side (publish a question or its result, class
 * rest on and off), for tests and by hand.
 */
public class LiveRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
		s.route("/live/enter", req -> {
			JsonObject d = s.data("live.json");
			int online = d.get("online").getAsInt() + 1;
			d.addProperty("online", online);
			event(s, "count").addProperty("count", online);
			return StubServer.ok("stream", d.get("stream"), "lines", d.get("lines"));
		});
		s.route("/live/events", req -> {
			JsonArray all = s.data("live.json").getAsJsonArray("events"), out = new JsonArray();
			for (int i = req.param("since").isEmpty() ? 0 : Integer.parseInt(req.param("since")); i < all.size(); i++) {
				JsonObject e = all.get(i).getAsJsonObject();
				if (e.has("url") && !e.get("url").getAsString().startsWith("http")) {
					e.addProperty("url", s.base() + "/live/" + e.get("url").getAsString());
				}
				out.add(e);
			}
			return StubServer.ok("events", out, "next", all.size());
		});
		s.route("/live/answer", req -> {
			JsonObject a = JsonParser.parseString(req.param("answer")).getAsJsonObject();
			String id = a.has("id") ? a.get("id").getAsString() : "";
			if (!s.data("live.json").getAsJsonObject("questions").has(id)) {
				return StubServer.fail("0", "题目不存在");
			}
			JsonObject all = s.data("live.json").getAsJsonObject("answers");
			if (!all.has(id)) {
				all.add(id, new JsonArray());
			}
			all.getAsJsonArray(id).add(a);
			event(s, "answer").add("answer", a);
			return StubServer.ok();
		});
		s.route("/live/chat", req -> {
			if (req.param("text").trim().isEmpty()) {
				return StubServer.fail("0", "内容为空");
			}
			chat(s, req, 0).addProperty("text", req.param("text"));
			return StubServer.ok();
		});
		s.route("/live/upload", req -> {
			byte[] b = req.body;
			boolean png = b.length > 4 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
			if (!png && !(b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8)) {
				return StubServer.fail("0", "不是图片");
			}
			JsonObject images = s.data("live.json").getAsJsonObject("images");
			String name = "u" + images.size() + (png ? ".png" : ".jpg");
			images.addProperty(name, Base64.getEncoder().encodeToString(b));
			JsonObject e = chat(s, req, 3);
			e.addProperty("url", "img/" + name);
			e.addProperty("width", Float.parseFloat(req.param("width")));
			e.addProperty("height", Float.parseFloat(req.param("height")));
			return StubServer.ok();
		});
		s.route("/live/img/*", req -> {
			JsonElement img = s.data("live.json").getAsJsonObject("images").get(req.path.substring(10));
			if (img == null) {
				throw new StubServer.Status(404, "no such image");
			}
			return Base64.getDecoder().decode(img.getAsString());
		});
		// A chat message's recorded video or voice: a short text body in place of media (Robolectric's
		// MediaPlayer shadow plays a registered url without reading it), for the names messages point at.
		s.route("/live/media/*", req -> {
			for (JsonElement e : s.data("live.json").getAsJsonArray("events")) {
				JsonElement url = e.getAsJsonObject().get("url");
				if (url != null && url.getAsString().endsWith(req.path.substring("/live/".length()))) {
					return "media " + req.path.substring("/live/media/".length());
				}
			}
			throw new StubServer.Status(404, "no such media");
		});
		s.route("/live/teacher", req -> {
			JsonObject d = s.data("live.json");
			String action = req.param("action");
			if (action.equals("rest")) {
				event(s, "rest").addProperty("on", Integer.parseInt(req.param("on")));
				return StubServer.ok();
			}
			JsonElement q = d.getAsJsonObject("questions").get(req.param("id"));
			if (q == null) {
				return StubServer.fail("0", "题目不存在");
			}
			if (action.equals("question")) {
				event(s, "question").add("question", q);
			} else {
				JsonElement answers = d.getAsJsonObject("answers").get(req.param("id"));
				JsonObject e = event(s, "result");
				e.add("teacherQuestion", q);
				e.add("answers", answers == null ? new JsonArray() : answers.deepCopy());
			}
			return StubServer.ok();
		});
	}

	/** Appends an event of the given type to the class's events. */
	private static JsonObject event(StubServer s, String type) {
		JsonObject e = new JsonObject();
		e.addProperty("type", type);
		s.data("live.json").getAsJsonArray("events").add(e);
		return e;
	}

	/** Appends a chat message from the request's user. */
	private static JsonObject chat(StubServer s, StubServer.Req req, int msgType) {
		JsonObject e = event(s, "chat");
		e.addProperty("msgType", msgType);
		e.addProperty("time", new SimpleDateFormat("HH:mm:ss").format(new Date()));
		e.addProperty("userName", req.param("userName"));
		e.addProperty("clientType", "1");
		return e;
	}
}
