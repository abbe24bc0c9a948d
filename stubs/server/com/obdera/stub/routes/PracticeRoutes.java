package com.obdera.stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the practice area (part of the stand-in server, see StubServer): the
 * user's wrong and favourite questions of a subject, removing a wrong question, the practice papers
 * and the question images, on the data of ExamRoutes.
 */
public class PracticeRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
		// type "1" favourites, "2" wrong questions; start and offset bound the page
		s.route("/exam/subjectQuestions", req -> {
			if (!ExamRoutes.known(s, "users", "uid", req.param("userID"))) {
				return StubServer.fail("-1", "用户不存在");
			}
			JsonArray all = new JsonArray();
			for (JsonElement id : ExamRoutes.list(s, "2".equals(req.param("type")) ? "wrong" : "fav", req.param("userID"))) {
				JsonObject[] found = ExamRoutes.find(s, id.getAsString());
				if (found[0].get("subject").getAsString().equals(req.param("eduSubjectID"))) {
					all.add(ExamRoutes.question(s, found));
				}
			}
			JsonArray page = new JsonArray();
			for (int i = Integer.parseInt(req.param("start")); i < Math.min(all.size(), Integer.parseInt(req.param("offset"))); i++) {
				page.add(all.get(i));
			}
			return StubServer.ok("questionsList", page);
		});
		s.route("/exam/updateError", req -> ExamRoutes.mark(s, req, "wrong", false));
		// type 7 daily test, 8 self-help practice
		s.route("/exam/practicePaper", req -> {
			JsonObject papers = ExamRoutes.exam(s).getAsJsonObject("practice").getAsJsonObject(req.param("eduSubjectID"));
			if (papers == null || !papers.has(req.param("type"))) {
				return StubServer.fail("0", "暂无练习");
			}
			String id = papers.get(req.param("type")).getAsString();
			JsonObject paper = ExamRoutes.exam(s).getAsJsonObject("papers").getAsJsonObject(id);
			return StubServer.ok("paperID", Integer.parseInt(id), "paperViewID", id, "paperName",
					paper.get("name").getAsString(), "courseID", paper.get("course").getAsString());
		});
		// a 2x2 24-bit BMP whose bytes are all below 0x80, so it travels unchanged as UTF-8 text
		s.route("/exam/img/*", req -> {
			StringBuilder bmp = new StringBuilder("BM");
			for (int v : new int[] { 70, 0, 54, 40, 2, 2 }) {
				bmp.append((char) v).append("\0\0\0");
			}
			bmp.append("\1\0\30\0").append("\0\0\0\0\20\0\0\0").append("\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0");
			for (int i = 0; i < 4; i++) {
				bmp.append("\20\100\160").append(i % 2 == 1 ? "\0\0" : "");
			}
			return bmp.toString();
		});
	}
}
