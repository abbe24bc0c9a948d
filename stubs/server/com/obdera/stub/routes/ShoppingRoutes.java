package com.obdera.stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the shopping area (part of the stand-in server, see StubServer):
 * the major list and the subjects with their courses of one major, from common.json.
 */
public class ShoppingRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
		s.route("/shopping/majorList", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : s.data("common.json").getAsJsonArray("majors")) {
				JsonObject m = new JsonObject();
				m.addProperty("courseEduID", e.getAsJsonObject().get("id").getAsInt());
				m.addProperty("courseEduName", e.getAsJsonObject().get("name").getAsString());
				list.add(m);
			}
			return StubServer.ok("selectMajor", list);
		});
		s.route("/shopping/subjectCourse", req -> {
			JsonObject data = s.data("common.json");
			JsonArray bought = new JsonArray();
			for (JsonElement u : data.getAsJsonArray("users")) {
				if (u.getAsJsonObject().get("uid").getAsString().equals(req.param("userId"))) {
					bought = u.getAsJsonObject().getAsJsonArray("bought");
				}
			}
			JsonArray subjects = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("subjects")) {
				JsonObject sub = e.getAsJsonObject();
				if (!sub.get("majorId").getAsString().equals(req.param("majorId"))) {
					continue;
				}
				JsonArray courses = new JsonArray();
				for (JsonElement c : data.getAsJsonArray("courses")) {
					JsonObject co = c.getAsJsonObject();
					if (co.get("subjectId").equals(sub.get("id"))) {
						JsonObject o = new JsonObject();
						o.addProperty("courseID", co.get("id").getAsInt());
						o.addProperty("courseName", co.get("name").getAsString());
						o.addProperty("price", co.get("price").getAsString());
						o.addProperty("isBuy", bought.contains(co.get("id")) ? 1 : 0);
						courses.add(o);
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("subjectID", sub.get("id").getAsInt());
				o.addProperty("subjectName", sub.get("name").getAsString());
				o.add("courses", courses);
				subjects.add(o);
			}
			return subjects.size() == 0 ? StubServer.fail("-1", "no such major") : StubServer.ok("subjects", subjects);
		});
	}
}
