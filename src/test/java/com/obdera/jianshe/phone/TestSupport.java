/*
 * Static helpers shared by the Robolectric tests. The wait helpers alternate running the main
 * looper with short real sleeps, because server replies arrive on other threads and only take
 * effect once the work they post has run. setOnline and login change global device and session
 * state, and buy edits the server's seeded user in place.
 */
package com.obdera.jianshe.phone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.stub.StubServer;

/**
 * Helpers the tests share: the stand-in server, waiting for its replies, the network state and a
 * logged-in user.
 */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the stand-in server (once per JVM) with fresh seed data. */
	public static StubServer server() {
		return StubServer.start();
	}

	/** Runs the main looper until the condition holds, failing after 10 s. */
	public static void idleUntil(BooleanSupplier condition) {
		// The deadline is checked only after the condition, so a condition that turns true on the
		// last pass still succeeds; each pass sleeps 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which is what ends the loop on timeout.
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until the stand-in server has answered count calls to the path. */
	public static void awaitCalls(String path, int count) {
		idleUntil(() -> StubServer.get().requests(path).size() >= count);
		// A counted request does not mean its reply has been handled, so 150 ms more lets the
		// reply arrive and run.
		sleepIdle(150);
	}

	/** Lets background replies arrive for a while and runs what they post. */
	public static void sleepIdle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The do-while makes even a 0 ms call idle and sleep once; the final idle runs work posted
		// during the last sleep.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the device's network on or off. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (online) {
			shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
					android.net.NetworkInfo.State.CONNECTED));
		} else {
			// Clearing the active network info leaves ConnectivityManager reporting no connection.
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** Stores a logged-in session for the stand-in server's seeded user. */
	public static void login() {
		UserSession.setLogin(true);
		// These values match the user the server seeds as 1001, the same record that buy edits.
		UserSession.setUid("1001");
		UserSession.setSid("sid-1001");
		UserSession.setUserName("jianshe01");
	}

	/** Makes the stand-in's seeded user, who has bought nothing, a buyer of the given courses. */
	public static void buy(String... courseIds) {
		JsonObject user = StubServer.get().user("1001");
		JsonArray bought = new JsonArray();
		for (String id : courseIds) {
			bought.add(id);
		}
		user.addProperty("paid", true);
		// Edits the object that user returns, replacing any earlier bought list rather than
		// merging with it.
		user.add("bought", bought);
	}
}
