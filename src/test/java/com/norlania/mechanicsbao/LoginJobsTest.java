/*
 * Robolectric tests that run the welcome, login, register, forgotten-password, share and main-tab
 * screens as a user would, against the stub server and the saved preferences. The helpers above
 * the tests type into fields, click views, wait for a started intent and take it off the queue,
 * wait for an SMS code, and fill in and submit the login form. A test usually chains them, passing
 * the intent one screen starts into `start` for the next screen.
 */
package com.norlania.mechanicsbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.norlania.mechanicsbao.ui.login.ForgetPwdActivity;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.norlania.mechanicsbao.ui.login.RegisterActivity;
import com.norlania.mechanicsbao.ui.login.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The jobs of start, login, register, forgotten password, share and the main tabs, each as a user runs it. */
public class LoginJobsTest extends AppTest {
	/**
	 * Matches the main launcher intent, as the home screen sends it.
	 */
	static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for the activity to start another and returns that intent, checking it opens the given screen if one is given. */
	static Intent started(final Activity a, Class<? extends Activity> screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only peeks, so the wait does not take the intent; `nextStarted` below takes it.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent next = nextStarted(a);
		// A null screen skips the class check and only returns the intent.
		if (screen != null) assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The code the server made for the mobile, once the screen has told that it was sent. */
	static String sms(final String mobile) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the stored code and the toast are needed, so the screen has handled the
				// server's reply before the code is used.
				return server.lastSmsCode(mobile) != null && "验证码已经发送".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return server.lastSmsCode(mobile);
	}

	static LoginActivity logIn(Intent intent, String phone, String password) {
		LoginActivity login = start(LoginActivity.class, intent);
		type(login, R.id.ed_name, phone);
		type(login, R.id.ed_pwd, password);
		// Does not wait; the caller waits through `started` or for a toast.
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void startWithASavedLoginOpensTheTabs() throws Exception {
		// The login is saved before launch, so the welcome screen goes straight to the tabs and
		// closes.
		login("13800000001", "老王");
		WelcomeActivity welcome = start(WelcomeActivity.class, LAUNCH);
		Intent next = started(welcome, IndexActivity.class);
		assertTrue(welcome.isFinishing());
		// The download URL from the server is stored in the preferences during start-up.
		assertEquals("https://appserver.example/data/app.apk", pref("url"));
		start(IndexActivity.class, next);
	}

	@Test
	public void logInSavesTheUserAndOpensTheTabs() throws Exception {
		server.store().addUser("13800000002", "secret", "小李");
		LoginActivity login = logIn(new Intent(), "13800000002", "secret");
		Intent next = started(login, IndexActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("13800000002", pref("username"));
		assertEquals("小李", pref("nickname"));
		// A user without an avatar is saved with an empty `hdimg`.
		assertEquals("", pref("hdimg"));
		assertEquals("小李", ((HashMap<?, ?>) MechanicsApplication.getInstance().get("person")).get("nickname"));
		start(IndexActivity.class, next);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class, LAUNCH);
		click(welcome, R.id.btn_welcome_register);
		RegisterActivity register = start(RegisterActivity.class, started(welcome, RegisterActivity.class));
		type(register, R.id.edname, "张三");
		type(register, R.id.edphone, "15900000003");
		click(register, R.id.yanzhengma);
		String code = sms("15900000003");
		TextView button = (TextView) register.findViewById(R.id.yanzhengma);
		// After the request, the button counts down with 请等待 and cannot be clicked.
		assertTrue(button.getText().toString(), button.getText().toString().startsWith("请等待"));
		assertFalse(button.isClickable());

		type(register, R.id.edcode, code);
		type(register, R.id.edpwd, "pw3");
		// `check_red` is clicked before submitting.
		click(register, R.id.check_red);
		click(register, R.id.btn_register);
		Intent next = started(register, LoginActivity.class);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", server.store().user("15900000003").get("nickname"));

		started(logIn(next, "15900000003", "pw3"), IndexActivity.class);
		assertEquals("张三", pref("nickname"));
	}

	@Test
	public void forgottenPasswordSetsANewOne() throws Exception {
		server.store().addUser("13700000004", "old", "老赵");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_forget_pwd);
		ForgetPwdActivity forget = start(ForgetPwdActivity.class, started(login, ForgetPwdActivity.class));
		type(forget, R.id.edphone, "13700000004");
		click(forget, R.id.yanzhengma);
		type(forget, R.id.edcode, sms("13700000004"));
		type(forget, R.id.edpwd, "new");
		click(forget, R.id.btn_register);
		Intent next = started(forget, LoginActivity.class);
		assertEquals("找回密码成功！", ShadowToast.getTextOfLatestToast());

		final LoginActivity old = logIn(next, "13700000004", "old");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "登录失败!code=账号密码错误!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A failed login starts no screen.
		assertNull(nextStarted(old));
		// The same intent from the forgot-password screen serves both login attempts.
		started(logIn(next, "13700000004", "new"), IndexActivity.class);
	}

	@Test
	public void shareHandsTheDownloadLinkToTheShareSheet() throws Exception {
		// The static last sheet is cleared so the check below sees only this test's sheet.
		OnekeyShare.lastShown = null;
		final WelcomeActivity welcome = start(WelcomeActivity.class, LAUNCH);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The share text includes the download URL, so the test waits until it is stored.
				return !pref("url").isEmpty();
			}
		});
		click(welcome, R.id.btn_welcome_register);
		RegisterActivity register = start(RegisterActivity.class, nextStarted(welcome));
		click(register, R.id.tv_share);
		OnekeyShare shown = OnekeyShare.lastShown;
		assertNotNull(shown);
		assertEquals("玩机宝最专业的机械设备资源整合平台", shown.getTitle());
		assertEquals("玩机宝下载https://appserver.example/data/app.apk", shown.getText());
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.norlania.mechanicsbao", shown.getUrl());
		assertEquals(shown.getUrl(), shown.getTitleUrl());
		assertEquals("http://app.example/fx.jpg", shown.getImageUrl());
	}

	@Test
	public void tabsNeedALoginAndBackAsksBeforeLeaving() throws Exception {
		IndexActivity index = start(IndexActivity.class);
		ViewPager pager = (ViewPager) index.findViewById(R.id.MainPager);
		click(index, R.id.bottom_two);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		started(index, LoginActivity.class);
		// A tab that needs a login leaves the pager on page 0 and opens login.
		assertEquals(0, pager.getCurrentItem());
		// Moving the pager in code is sent back the same way.
		pager.setCurrentItem(2);
		started(index, LoginActivity.class);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("首页", ((TextView) index.findViewById(R.id.head_cent)).getText().toString());

		login("13800000006", "小周");
		click(index, R.id.bottom_two);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("发布", ((TextView) index.findViewById(R.id.head_cent)).getText().toString());
		click(index, R.id.bottom_three);
		assertEquals(2, pager.getCurrentItem());
		click(index, R.id.bottom_one);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("首页", ((TextView) index.findViewById(R.id.head_cent)).getText().toString());

		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// The confirming 确定 button is the negative button of the exit dialog.
		assertEquals("确定", exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(index.isFinishing());
	}
}
