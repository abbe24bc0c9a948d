/*
 * Checks the profile editor flow. Each of the first five rows of PersonalActivity's list opens a
 * PersonalModifyActivity whose save posts the field under a type code. The page shows the new
 * value after it resumes. Row 5 changes the password: it validates input, the stub checks the old
 * password, and the new one is then stored on the stub, as an encrypted credential in preferences,
 * and as a per-account flag. setUp logs in and builds the page online; openRow and inputs find
 * editor views by walking the title container.
 */
package com.obdera.jianshe.phone.personal.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.frame.crypto.Encryptor;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
	StubServer server;
	ActivityController<PersonalActivity> controller;
	PersonalActivity page;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.setOnline(true);
		TestSupport.login();
		controller = Robolectric.buildActivity(PersonalActivity.class).setup();
		page = controller.get();
	}

	/**
	 * Builds the editor from the intent the row click queued; if the row started nothing this
	 * fails on the null intent.
	 */
	private PersonalModifyActivity openRow(int row) {
		page.list.getChildAt(row).performClick();
		return Robolectric.buildActivity(PersonalModifyActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * Depth-first with the parent before its children, so inputs sees views in layout order.
	 */
	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The editor's input fields, then its own confirm button if it has one. */
	private static List<TextView> inputs(PersonalModifyActivity m) {
		List<View> all = new ArrayList<>();
		collect(m.findViewById(R.id.title_container), all);
		List<TextView> out = new ArrayList<>();
		for (View v : all) {
			// && binds tighter than ||, so every EditText is kept and a plain TextView only when
			// its text is the confirm label; for the password editor that yields old field, new
			// field, confirm button.
			if (v instanceof EditText || v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) {
				out.add((TextView) v);
			}
		}
		return out;
	}

	@Test
	public void profileFieldsAreSavedUnderTheirCodesAndShown() {
		String[] values = { "小建", "每天进步一点", "张三", "13900000002", "a@b.cn" };
		// Codes pair with rows 0 to 4; request i is the i-th updateInfo call because the loop
		// posts exactly one per row.
		String[] codes = { "14", "16", "13", "15", "12" };
		for (int i = 0; i < values.length; i++) {
			PersonalModifyActivity m = openRow(i);
			inputs(m).get(0).setText(values[i]);
			m.getSaveButton().performClick();
			TestSupport.idleUntil(m::isFinishing);
			assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
			StubServer.Req req = server.requests("/personal/updateInfo").get(i);
			assertEquals(codes[i], req.param("type"));
			assertEquals(values[i], req.param("value0"));
		}
		// Pausing and resuming makes the page re-read the stored values into its rows.
		controller.pause().resume();
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], ((TextView) page.list.getChildAt(i).findViewById(R.id.iv_text)).getText()
					.toString());
		}
	}

	@Test
	public void passwordChangeChecksOldPasswordAndStoresCredential() throws Exception {
		PersonalModifyActivity m = openRow(5);
		List<TextView> in = inputs(m);
		// With both fields empty, the confirm button at index 2 must toast a fill-in prompt.
		in.get(2).performClick();
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		in.get(0).setText("000000");
		in.get(1).setText("654321");
		in.get(2).performClick();
		// The stub rejects the wrong old password and the answer arrives asynchronously, hence the
		// idle wait for the toast.
		TestSupport.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		in.get(0).setText("123456");
		in.get(2).performClick();
		TestSupport.idleUntil(m::isFinishing);
		// The stub's first user record is updated in place with the new password.
		assertEquals("654321", server.data("common.json").getAsJsonArray("users").get(0).getAsJsonObject()
				.get("password").getAsString());
		// The stored credential is Encryptor.encrypt of the user name and the new password, kept
		// under login_store.
		assertEquals(Encryptor.encrypt("jianshe01", "654321"), m.getSharedPreferences("login_store",
				Context.MODE_PRIVATE).getString("credential", null));
		assertTrue(AppSettings.getInstance().getFlag("jianshe01"));
		assertEquals(PersonalActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void passwordChangeAnsweredAfterTheScreenIsLeft() {
		page.list.getChildAt(5).performClick();
		ActivityController<PersonalModifyActivity> c = Robolectric.buildActivity(PersonalModifyActivity.class,
				shadowOf(page).getNextStartedActivity()).setup();
		List<TextView> in = inputs(c.get());
		in.get(0).setText("123456");
		in.get(1).setText("654321");
		in.get(2).performClick();
		// The editor is destroyed right after confirming; the flag must still be set once the
		// server call arrives, so the response handling must not need the activity alive.
		c.pause().stop().destroy();
		TestSupport.awaitCalls("/personal/updateInfo", 1);
		assertTrue(AppSettings.getInstance().getFlag("jianshe01"));
	}
}
