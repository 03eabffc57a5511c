/*
 * Robolectric tests for the rules and error paths of the start, login, register and
 * forgotten-password screens. Each test drives activities through helpers shared with
 * LoginJobsTest and AppTest. It then checks toasts, dialogs, started intents and the stub server's
 * store. Some tests change shared state: the stored app version, or the static server, which one
 * test stops and replaces. Those tests put that state back in a finally block so later tests see
 * version 1 and a running server. Toasts are reset inside loops so each case's text is checked on
 * its own.
 */
package com.norlania.mechanicsbao;

import static com.norlania.mechanicsbao.LoginJobsTest.LAUNCH;
import static com.norlania.mechanicsbao.LoginJobsTest.click;
import static com.norlania.mechanicsbao.LoginJobsTest.logIn;
import static com.norlania.mechanicsbao.LoginJobsTest.pref;
import static com.norlania.mechanicsbao.LoginJobsTest.sms;
import static com.norlania.mechanicsbao.LoginJobsTest.started;
import static com.norlania.mechanicsbao.LoginJobsTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.king.photo.util.LoginUtils;
import com.norlania.mechanicsbao.net.PostNetDate;
import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.norlania.mechanicsbao.ui.login.ForgetPwdActivity;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.norlania.mechanicsbao.ui.login.RegisterActivity;
import com.norlania.mechanicsbao.ui.login.RegisterAgrrement;
import com.norlania.mechanicsbao.ui.login.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Rules and error paths of start, login, register and forgotten password. */
public class LoginRulesTest extends AppTest {
	/**
	 * Hands waitFor a condition that holds once the latest toast shows text. Calling
	 * text.equals(...) rather than the reverse means a null latest toast, when none has shown yet,
	 * reads as false instead of throwing.
	 */
	static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Nothing was sent: no progress dialog showed, no screen opened, the toast is still the given one. */
	static void refusedBeforeSending(Activity a, String text) throws Exception {
		// settle() runs before the checks, so a dialog or a started screen coming from queued work
		// would already be visible to the asserts below.
		settle();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(nextStarted(a));
	}

	/** Starts the welcome screen while the server offers version 2 with the given file; returns it with its own dialog up. */
	static WelcomeActivity offerUpdate(String fileup) throws Exception {
		// Stores version 2 with a message and a file path. The finally block puts back version 1
		// and the default apk path, so tests that start the welcome screen later are offered no
		// update.
		server.store().setVersion("2", "修复了问题", fileup);
		// Keeps the dialog that was already showing, so the wait below can tell a new dialog from
		// a leftover one. The != is an identity test.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		try {
			WelcomeActivity welcome = start(WelcomeActivity.class, LAUNCH);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != before;
				}
			});
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("系统提示", shadowOf(dialog).getTitle().toString());
			// The message must be the same text passed to setVersion above, showing that the
			// dialog takes it from the server reply.
			assertEquals("修复了问题", shadowOf(dialog).getMessage().toString());
			return welcome;
		} finally {
			server.store().setVersion("1", "当前版本", "/data/app.apk");
		}
	}

	/**
	 * Returns a six-digit code that differs from code: 000000, or 111111 when code is itself
	 * 000000. For example, 482913 gives 000000.
	 */
	static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	/**
	 * Clicks the given button, such as AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, on the most
	 * recent alert dialog. It fails if no alert dialog has been shown.
	 */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void sameVersionWithoutALoginStaysOnWelcome() throws Exception {
		// The store still offers version 1, so no update dialog may appear. The wait on the url
		// preference gives the start-up request time to finish before the checks.
		WelcomeActivity welcome = start(WelcomeActivity.class, LAUNCH);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pref("url").isEmpty();
			}
		});
		settle();
		assertNull(nextStarted(welcome));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void newerVersionDownloadsAndInstallsTheFile() throws Exception {
		WelcomeActivity welcome = offerUpdate("/data/app.apk");
		press(AlertDialog.BUTTON_POSITIVE);
		Intent install = started(welcome, null);
		assertEquals("新版本正在下载请稍候！", ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Compares the file handed to the installer byte for byte with the stub server's copy
		// under stubs/data. This proves the download wrote the served file in full.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/app.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aMissingUpdateFileInstallsNothing() throws Exception {
		WelcomeActivity welcome = offerUpdate("/data/none.apk");
		press(AlertDialog.BUTTON_POSITIVE);
		// The missing file produces no toast or dialog that a test could wait on. A fixed
		// one-second sleep gives the download time to fail before settle and the check.
		Thread.sleep(1000);
		settle();
		assertNull(nextStarted(welcome));
	}

	@Test
	public void cancellingTheUpdateOpensTheTabsOnlyWhenLoggedIn() throws Exception {
		// First pass, not logged in: cancelling the update starts nothing. Second pass, after
		// login: cancelling opens IndexActivity and finishes the welcome screen.
		WelcomeActivity welcome = offerUpdate("/data/app.apk");
		press(AlertDialog.BUTTON_NEGATIVE);
		settle();
		assertNull(nextStarted(welcome));

		login("13800000011", "老钱");
		welcome = offerUpdate("/data/app.apk");
		press(AlertDialog.BUTTON_NEGATIVE);
		started(welcome, IndexActivity.class);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndBadNumbersBeforeSending() throws Exception {
		// 12000000012 is registered on the server, so that case shows the refusal comes from a
		// number-format rule, not from an unknown account. 1380000001 has only ten digits. Empty
		// fields make up the other two cases.
		server.store().addUser("12000000012", "pw", "号码不对");
		String[][] cases = { { "", "pw" }, { "13800000012", "" }, { "12000000012", "pw" }, { "1380000001", "pw" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			LoginActivity login = logIn(new Intent(), c[0], c[1]);
			refusedBeforeSending(login, "请输入正确的手机号码或者密码！");
		}
		// No case may save a username, because no request was sent.
		assertEquals("", pref("username"));
	}

	@Test
	public void loginFailsForAWrongPasswordOrAnUnknownNumber() throws Exception {
		server.store().addUser("13800000013", "right", "小孙");
		// A known number with a wrong password and an unknown number must give the same failure
		// toast. Neither may leave the login screen.
		String[] numbers = { "13800000013", "13800000099" };
		for (String number : numbers) {
			ShadowToast.reset();
			LoginActivity login = logIn(new Intent(), number, "wrong");
			toast("登录失败!code=账号密码错误!");
			assertNull(nextStarted(login));
			assertFalse(login.isFinishing());
		}
		assertEquals("", pref("username"));
	}

	@Test
	public void loginLinksOpenRegisterAndLoginFromRegister() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.head_right);
		RegisterActivity register = start(RegisterActivity.class, started(login, RegisterActivity.class));
		click(register, R.id.head_right);
		started(register, LoginActivity.class);
	}

	@Test
	public void codeNeedsAValidNumber() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		// An empty phone field gets one message. The 169 number gets the format message, and the
		// server records no SMS code for it.
		click(register, R.id.yanzhengma);
		refusedBeforeSending(register, "请输入你 的手机号码");
		type(register, R.id.edphone, "16900000014");
		click(register, R.id.yanzhengma);
		refusedBeforeSending(register, "请输入正确的手机号码！");
		assertNull(server.lastSmsCode("16900000014"));

		// The forgotten-password screen gives the format message for an empty number as well.
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		click(forget, R.id.yanzhengma);
		refusedBeforeSending(forget, "请输入正确的手机号码！");
	}

	@Test
	public void countdownEndsAfterAMinute() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.edphone, "13800000015");
		click(register, R.id.yanzhengma);
		toast("验证码已经发送");
		TextView button = (TextView) register.findViewById(R.id.yanzhengma);
		// Advances the main looper's clock by 30 s. The pattern accepts either 29 or 30 seconds
		// left. Another 31 s, 61 s in all, passes the minute, and the button must read its retry
		// label and be clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(button.getText().toString(), button.getText().toString().matches("请等待(29|30)秒"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新验证", button.getText().toString());
		assertTrue(button.isClickable());
	}

	@Test
	public void registerChecksEachFieldAndTheAgreementBeforeSending() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		// Each step holds the toast expected when register is pressed, then the field id (as a
		// string, parsed back) and the value to type before the next press. Fields are thus
		// demanded in this order: name, phone, password, code, then the agreement box, which is
		// never ticked.
		String[][] steps = { { "请输入你 的名字", "" + R.id.edname, "王五" },
				{ "请输入你 的手机号码", "" + R.id.edphone, "13800000016" }, { "请输入你 的密码", "" + R.id.edpwd, "pw" },
				{ "请输入验证码", "" + R.id.edcode, "123456" }, { "必须统一玩械宝注册协议", null, null } };
		for (String[] step : steps) {
			click(register, R.id.btn_register);
			refusedBeforeSending(register, step[0]);
			if (step[1] != null) type(register, Integer.parseInt(step[1]), step[2]);
		}
		// None of the five presses may create the user.
		assertNull(server.store().user("13800000016"));
	}

	@Test
	public void registerRefusesAWrongCodeAndATakenNumber() throws Exception {
		server.store().addUser("13800000017", "first", "先来的");
		// The first number gets a deliberately wrong code. The second already belongs to a
		// registered user and gets its real code, so its failure comes only from the number being
		// taken.
		String[] numbers = { "13800000018", "13800000017" };
		for (String number : numbers) {
			ShadowToast.reset();
			RegisterActivity register = start(RegisterActivity.class);
			type(register, R.id.edname, "后来的");
			type(register, R.id.edphone, number);
			click(register, R.id.yanzhengma);
			String code = sms(number);
			type(register, R.id.edcode, number.equals("13800000018") ? wrong(code) : code);
			type(register, R.id.edpwd, "second");
			click(register, R.id.check_red);
			click(register, R.id.btn_register);
			toast("注册失败！");
			assertNull(nextStarted(register));
		}
		// The failed attempts created nothing, and the existing user keeps its own password and
		// nickname.
		assertNull(server.store().user("13800000018"));
		assertEquals("first", server.store().user("13800000017").get("password"));
		assertEquals("先来的", server.store().user("13800000017").get("nickname"));
	}

	@Test
	public void agreementLinkShowsTheAgreement() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		click(register, R.id.tv_sure);
		RegisterAgrrement agreement = start(RegisterAgrrement.class, started(register, RegisterAgrrement.class));
		assertEquals("file:///android_asset/www/agrrement.html",
				shadowOf((WebView) agreement.findViewById(R.id.web_sure_agrrement)).getLastLoadedUrl());
		// available() > 0 checks that the bundled agreement page is not empty.
		assertTrue(agreement.getAssets().open("www/agrrement.html").available() > 0);
		click(agreement, R.id.head_left);
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void forgottenPasswordNeedsEveryFieldAndTheRightCode() throws Exception {
		server.store().addUser("13800000019", "kept", "老周");
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		type(forget, R.id.edphone, "13800000019");
		type(forget, R.id.edpwd, "new");
		// Phone and password are filled but the code is not, so the incomplete-form message must
		// come before anything is sent.
		click(forget, R.id.btn_register);
		refusedBeforeSending(forget, "请填写完整信息再提交！");

		click(forget, R.id.yanzhengma);
		String code = sms("13800000019");
		// A real code was requested, but a different one is typed, so the stored password must
		// stay unchanged.
		type(forget, R.id.edcode, wrong(code));
		click(forget, R.id.btn_register);
		toast("找回密码失败");
		assertNull(nextStarted(forget));
		assertEquals("kept", server.store().user("13800000019").get("password"));
	}

	@Test
	public void aFailedCodeRequestFreesTheButton() throws Exception {
		// The button belongs to no activity; getCheckCode is called on it directly.
		final Button button = new Button(RuntimeEnvironment.getApplication());
		// Stopping the server makes the code request fail. The finally block starts a new server
		// and stores it back in server for the tests that follow.
		server.stop();
		try {
			LoginUtils.getInstance().getCheckCode("13800000020", RuntimeEnvironment.getApplication(), button);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "重新验证".equals(button.getText().toString());
				}
			}, 20000);
			assertTrue(button.isClickable());
		} finally {
			server = StubServer.start();
		}
	}

	@Test
	public void leavingWelcomeEndsItsAnimation() throws Exception {
		// Takes a snapshot of the live threads before start. A thread that appears afterwards with
		// a stack frame from a class named WelcomeActivity$... is taken as the animation thread.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		WelcomeActivity welcome = start(WelcomeActivity.class, LAUNCH);
		Thread animation = null;
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (!before.contains(t.getKey()) && e.getClassName().startsWith(WelcomeActivity.class.getName() + "$")) animation = t.getKey();
			}
		}
		click(welcome, R.id.btn_welcome_index);
		// Waits up to 3 s for that thread to end after the user leaves the welcome screen.
		animation.join(3000);
		assertFalse(animation.isAlive());
	}

	@Test
	public void postReturnsThisRequestsReply() throws Exception {
		server.store().addUser("13800000021", "pw", "老孙");
		// Builds a PostNetDate with the application context before the static post call; the
		// instance itself is not used.
		new PostNetDate(RuntimeEnvironment.getApplication());
		// post takes parallel lists of keys and values. The reply must carry the nickname stored
		// for this number.
		String reply = PostNetDate.post("http://app.example/index.php?m=mmapi&c=member&a=userinfo",
				Arrays.asList("username"), Arrays.asList("13800000021"));
		assertEquals("老孙", new JSONObject(reply).getString("nickname"));
	}

	@Test
	public void backThenCancelKeepsTheTabs() throws Exception {
		IndexActivity index = start(IndexActivity.class);
		// The back key raises a dialog. After its positive button, the tabs must stay open and the
		// dialog must no longer be showing.
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(AlertDialog.BUTTON_POSITIVE);
		settle();
		assertFalse(index.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
