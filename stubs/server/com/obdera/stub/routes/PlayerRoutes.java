package com.obdera.stub.routes;

import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the player area (part of the stand-in server, see StubServer).
 */
public class PlayerRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
	}
}
