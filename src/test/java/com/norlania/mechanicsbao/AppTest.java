package com.norlania.mechanicsbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Base of the tests: the stub server for the test class, and waiting for the app's requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, as the app's replies arrive from other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 10000);
	}

	protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while, for checks that nothing happens. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** The login as LoginActivity saves it. */
	protected static void login(String username, String nickname) {
		SharedPreferencesConfig.saveStringConfig(RuntimeEnvironment.getApplication(), "username", username);
		SharedPreferencesConfig.saveStringConfig(RuntimeEnvironment.getApplication(), "nickname", nickname);
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String pref(String key) {
		return SharedPreferencesConfig.getStringConfig(RuntimeEnvironment.getApplication(), key);
	}

	protected static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Request parameters or stored fields, given as key, value, key, value... */
	protected static Map<String, String> fields(String... keysAndValues) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}
}
