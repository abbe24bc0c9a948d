package com.obdera.stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the exam area (part of the stand-in server, see StubServer): exam centres,
 * paper questions, favourites, wrong questions and submitted papers, seeded from data/exam.json.
 */
public class ExamRoutes implements StubServer.Routes {
	static JsonObject exam(StubServer s) {
		return s.data("exam.json");
	}

	/** Whether common.json's array holds an element whose key has the value. */
	static boolean known(StubServer s, String array, String key, String value) {
		for (JsonElement e : s.data("common.json").getAsJsonArray(array)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The user's list of question ids: "fav" or "wrong". */
	static JsonArray list(StubServer s, String name, String uid) {
		JsonObject lists = exam(s).getAsJsonObject(name);
		if (!lists.has(uid)) {
			lists.add(uid, new JsonArray());
		}
		return lists.getAsJsonArray(uid);
	}

	/** {paper, part, question} of a question id, or null. */
	static JsonObject[] find(StubServer s, String questionId) {
		for (String id : exam(s).getAsJsonObject("papers").keySet()) {
			JsonObject paper = exam(s).getAsJsonObject("papers").getAsJsonObject(id);
			for (JsonElement part : paper.getAsJsonArray("parts")) {
				for (JsonElement q : part.getAsJsonObject().getAsJsonArray("questions")) {
					if (q.getAsJsonObject().get("id").getAsString().equals(questionId)) {
						return new JsonObject[] { paper, part.getAsJsonObject(), q.getAsJsonObject() };
					}
				}
			}
		}
		return null;
	}

	/** A question in the form the app reads; image addresses point at this server. */
	static JsonObject question(StubServer s, JsonObject[] found) {
		JsonObject q = found[2];
		String id = q.get("id").getAsString();
		JsonObject o = new JsonObject();
		o.addProperty("questionID", id);
		o.addProperty("parentID", "0");
		o.addProperty("parentContent", "");
		o.addProperty("content", q.get("content").getAsString().replace("{base}", s.base()));
		o.addProperty("quesType", found[1].get("type").getAsString());
		o.addProperty("quesTypeID", found[1].get("type").getAsString());
		o.addProperty("quesViewType", found[1].get("name").getAsString());
		o.addProperty("rightAnswer", q.get("right").getAsString());
		o.addProperty("analysis", q.get("analysis").getAsString());
		o.addProperty("score", q.get("score").getAsString());
		o.addProperty("splitScore", q.get("score").getAsString());
		o.addProperty("siteCourseID", found[0].get("course").getAsString());
		JsonArray options = new JsonArray();
		JsonArray values = q.getAsJsonArray("options");
		for (int i = 0; i < values.size(); i++) {
			JsonObject option = new JsonObject();
			option.addProperty("sequence", i + 1);
			option.addProperty("questionID", Integer.parseInt(id));
			option.addProperty("quesOption", String.valueOf((char) ('A' + i)));
			option.addProperty("quesValue", values.get(i).getAsString());
			options.add(option);
		}
		o.add("optionList", options);
		return o;
	}

	/** Adds a question id to the user's list or removes it. */
	static Object mark(StubServer s, StubServer.Req req, String name, boolean add) {
		if (!known(s, "users", "uid", req.param("userID"))) {
			return StubServer.fail("-1", "用户不存在");
		}
		JsonPrimitive id = new JsonPrimitive(req.param("questionID"));
		JsonArray list = list(s, name, req.param("userID"));
		boolean had = list.remove(id);
		if (find(s, id.getAsString()) == null || !add && !had) {
			return StubServer.fail("0", "试题不存在");
		}
		if (add) {
			list.add(id);
		}
		return StubServer.ok();
	}

	@Override
	public void register(StubServer s) {
		s.route("/exam/paperless", req -> "<html><body>无纸化考试 " + req.param("cwareID") + "</body></html>");
		s.route("/exam/center", req -> {
			if (!known(s, "users", "uid", req.param("userID")) || !known(s, "subjects", "id", req.param("eduSubjectID"))) {
				return StubServer.fail("0", "科目不存在");
			}
			JsonArray centers = new JsonArray();
			for (JsonElement e : exam(s).getAsJsonArray("centers")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				if (c.get("subjectID").getAsString().equals(req.param("eduSubjectID"))) {
					JsonArray papers = new JsonArray();
					for (JsonElement id : c.getAsJsonArray("papers")) {
						JsonObject p = new JsonObject();
						p.addProperty("paperID", id.getAsInt());
						p.addProperty("paperViewID", id.getAsString());
						p.addProperty("paperName", exam(s).getAsJsonObject("papers").getAsJsonObject(id.getAsString())
								.get("name").getAsString());
						papers.add(p);
					}
					c.add("papers", papers);
					centers.add(c);
				}
			}
			return StubServer.ok("centerList", centers);
		});
		s.route("/exam/paperQuestions", req -> {
			JsonObject paper = exam(s).getAsJsonObject("papers").getAsJsonObject(req.param("paperViewID"));
			if (paper == null) {
				return StubServer.fail("0", "试卷不存在");
			}
			JsonArray parts = new JsonArray();
			for (JsonElement e : paper.getAsJsonArray("parts")) {
				JsonObject part = e.getAsJsonObject();
				JsonObject out = new JsonObject();
				out.addProperty("paperPartID", part.get("id").getAsString());
				out.addProperty("partName", part.get("name").getAsString());
				out.addProperty("quesTypeID", part.get("type").getAsString());
				JsonArray questions = new JsonArray();
				for (JsonElement q : part.getAsJsonArray("questions")) {
					questions.add(question(s, new JsonObject[] { paper, part, q.getAsJsonObject() }));
				}
				out.add("questions", questions);
				parts.add(out);
			}
			return StubServer.ok("paperParts", parts);
		});
		s.route("/exam/saveFav", req -> mark(s, req, "fav", true));
		s.route("/exam/deleteFav", req -> mark(s, req, "fav", false));
		// errors is written as {errors:[...]} with an unquoted key, which the lenient parser reads
		s.route("/exam/saveErrors", req -> {
			if (!known(s, "users", "uid", req.param("userID"))) {
				return StubServer.fail("-1", "用户不存在");
			}
			JsonArray wrong = list(s, "wrong", req.param("userID"));
			for (JsonElement e : JsonParser.parseString(req.param("errors")).getAsJsonObject().getAsJsonArray("errors")) {
				JsonElement id = e.getAsJsonObject().get("questionID");
				if (find(s, id.getAsString()) != null && !wrong.contains(id)) {
					wrong.add(id);
				}
			}
			return StubServer.ok();
		});
		s.route("/exam/submitPaper", req -> {
			if (!known(s, "users", "uid", req.param("userID"))
					|| !exam(s).getAsJsonObject("papers").has(req.param("paperViewID"))) {
				return StubServer.fail("0", "试卷不存在");
			}
			JsonArray submissions = exam(s).getAsJsonArray("submissions");
			JsonObject submission = new JsonObject();
			submission.addProperty("userID", req.param("userID"));
			submission.addProperty("paperViewID", req.param("paperViewID"));
			submission.add("answers", JsonParser.parseString(req.param("answers")));
			submissions.add(submission);
			return StubServer.ok("paperScoreID", submissions.size());
		});
	}
}
