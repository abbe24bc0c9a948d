package com.obdera.stub.routes;

import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the course area (part of the stand-in server, see StubServer).
 */
public class CourseRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
	}
}
