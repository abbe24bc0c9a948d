package com.obdera.stub.routes;

import com.obdera.stub.StubServer;

/**
 * Stand-in server endpoints of the login area (part of the stand-in server, see StubServer).
 */
public class LoginRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer s) {
	}
}
