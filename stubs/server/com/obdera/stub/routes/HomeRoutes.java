package com.obdera.stub.routes;

import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the home area (part of the stand-in server, see StubServer).
 */
public class HomeRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
	}
}
