/*
 * Launches one activity of the app under Robolectric with native graphics, then prints its visible
 * view tree and saves a PNG of it. launch starts the test server, fixes the screen qualifiers, and
 * takes the activity from the launch.activity property or else the package's first launcher
 * activity. It adds String extras from launch.extras, builds and sets up the activity, and lets
 * background replies settle before reading the decor view. dump walks that view recursively,
 * printing one indented line per shown view.
 */
package com.obdera.jianshe.phone;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Starts the app without an emulator: runs the stand-in server, builds the launcher activity under
 * Robolectric, prints the shown view tree and writes a PNG. Plain `mvn test` skips it; run it with
 * mvn -q test -Dtest=LaunchApp
 * Options: -Dlaunch.activity=com.elrotra.activity.MainScene (another entry),
 * -Dlaunch.extras=name=value,name2=value2 (String extras), -Dlaunch.png=target/launch.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		TestSupport.server();
		// Fixed qualifiers give the decor view a known size, and the bitmap below takes that size
		// as its dimensions.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = System.getProperty("launch.activity", "");
		if (name.isEmpty()) {
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(intent, 0);
			// Takes the first match; if the package declares no launcher activity, get(0) throws.
			name = found.get(0).activityInfo.name;
		}
		// An empty property splits into one empty piece. Pieces with no '=' after at least one
		// character, such as "" or "=x", are skipped, and only the first '=' splits, so a value
		// may itself contain '='.
		for (String pair : System.getProperty("launch.extras", "").split(",")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				intent.putExtra(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// 1.5 s of real time lets network replies arrive, and the extra idle runs anything they
		// posted at the end.
		TestSupport.sleepIdle(1500);
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + root.getWidth() + "x" + root.getHeight() + " px)");
		dump(root, 0);

		File png = new File(System.getProperty("launch.png", "target/launch.png"));
		// Creates the directories for a custom path; getAbsoluteFile makes sure a bare file name
		// still has a parent.
		png.getAbsoluteFile().getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (OutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	private static void dump(View v, int depth) {
		// isShown is false for a hidden view or one under a hidden ancestor, so whole hidden
		// subtrees are left out.
		if (!v.isShown()) {
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException ignored) {
				// an id made in code has no name
			}
		}
		if (v instanceof TextView) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth + 1);
			}
		}
	}
}
