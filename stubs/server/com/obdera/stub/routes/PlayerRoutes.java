package com.obdera.stub.routes;

import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the player area (part of the stand-in server, see StubServer): the
 * courseware videos (a short text body in place of media; Robolectric's MediaPlayer shadow plays a
 * registered url without reading it) and courseware pages.
 */
public class PlayerRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
		s.route("/player/video/*", req -> "video " + req.path.substring("/player/video/".length()));
		s.route("/player/cware/*", req -> "<html><body>课件 " + req.path.substring("/player/cware/".length())
				+ "</body></html>");
	}
}
