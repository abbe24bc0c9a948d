package com.obdera.stub.routes;

import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the exam area (part of the stand-in server, see StubServer).
 */
public class ExamRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
	}
}
