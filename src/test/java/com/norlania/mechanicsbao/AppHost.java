/*
 * Starts a StubServer and launches the activity that the package manager resolves for
 * MAIN/LAUNCHER. It then lets the main looper run, renders the decor view to target/screen.png and
 * prints that path. The server is stopped in finally even if the launch fails.
 */
package com.norlania.mechanicsbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The host's part of the start command: starts the launcher activity as Android would and writes the screen to a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
			Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// 100 rounds of idling with 20 ms sleeps, about 2 s in all, let replies from
			// background threads be posted and then handled on the main looper.
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			View root = activity.getWindow().getDecorView();
			// NATIVE graphics mode makes the decor view render real pixels into this bitmap, which
			// is as large as the laid-out window.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png").getAbsoluteFile();
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen of " + launcher.getSimpleName() + ": " + png);
		} finally {
			server.stop();
		}
	}
}
