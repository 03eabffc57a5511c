/*
 * Robolectric tests for the personal-info tab and its screens, followed by rules and error paths.
 * The tab covers profile edits, my posts, favourites, the review list, the QR code dialog and
 * settings (cache, about, version check, logout). The error paths are refused edits, favourites
 * gone from the server, rotation, and password confirmation. Tests seed the stub server's Store
 * with users, posts and favourites, log in, and open screens either from IndexActivity or
 * directly. They then check both the views and the Store's maps. Private helpers at the end pick
 * MyFaBu tabs by index, wait for row counts, delete rows through the long-press dialog, and build
 * waitFor conditions on view text and saved preferences.
 */
package com.norlania.mechanicsbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.city.CityPicker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.norlania.mechanicsbao.ui.index.info.IndexCarInfo;
import com.norlania.mechanicsbao.ui.index.info.IndexQiuZhiInfo;
import com.norlania.mechanicsbao.ui.index.info.IndexZhaoPingInfo;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.norlania.mechanicsbao.ui.login.SetingActivity;
import com.norlania.mechanicsbao.ui.person.AboutUs;
import com.norlania.mechanicsbao.ui.person.MyFaBu;
import com.norlania.mechanicsbao.ui.person.NewpersonInfo;
import com.norlania.mechanicsbao.ui.person.XiuGaiMiMa;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import stubserver.Store;

/** Issue 8: the 个人信息 tab — profile, my posts, favourites, review, QR code and settings. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PersonJobsTest extends AppTest {

	@Test
	public void profileChangesReachTheServerTheLoginTheHeaderAndTheChat() throws Exception {
		// Marks external storage as mounted, so code that checks the storage state sees it as
		// available for the photo files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Map<String, String> user = server.store().addUser("13800000801", "pw", "老王");
		// Gives the user an existing header image; the profile screen must broadcast it in an
		// action.updateUI intent.
		user.put("hdimg", "/uploads/old.jpg");
		IndexActivity index = personTab("13800000801", "王");
		index.findViewById(R.id.person_header).performClick();
		final NewpersonInfo info = start(NewpersonInfo.class, nextStarted(index));
		waitFor(textIs(info, R.id.personName, "老王"));
		assertTrue(broadcastImage().contains("/uploads/old.jpg"));

		info.findViewById(R.id.nickName).performClick();
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		((EditText) nameDialog.findViewById(R.id.xiugaiName)).setText("大王");
		nameDialog.findViewById(R.id.l_sure).performClick();
		// The rename must reach four places: the header on the tab, the server's user map, the
		// saved nickname and the current chat user.
		waitFor(textIs(index, R.id.person_nickname, "大王"));
		assertEquals("大王", user.get("nickname"));
		assertEquals("大王", pref("nickname"));
		assertEquals("大王", RongContext.getInstance().getCurrentUserInfo().getName());

		info.findViewById(R.id.personSex).performClick();
		// Picks the first item of the sex dialog, then waits for the saved preference and checks
		// the server copy.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(prefIs("sex", "男"));
		assertEquals("男", user.get("sex"));

		info.findViewById(R.id.personDistrict).performClick();
		View city = popup().getContentView();
		// Reads whatever city the picker shows before saving; that value must become the saved
		// address and the server's address.
		String place = ((CityPicker) city.findViewById(R.id.citypicker)).getCity_string();
		city.findViewById(R.id.btnpopsave).performClick();
		waitFor(prefIs("address", place));
		assertEquals(place, user.get("address"));

		info.findViewById(R.id.headPortrait).performClick();
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// Steps through the photo flow by hand. Answer the pick intent with a content Uri, then
		// take the crop intent that follows. Write a 64×64 red JPEG to the crop's output path, and
		// answer the crop as if it had succeeded.
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		String cropped = ((Uri) crop.intent.getParcelableExtra("output")).getPath();
		FileOutputStream out = new FileOutputStream(cropped);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// prefIs with null waits for hdimg to change from its value at this moment.
		waitFor(prefIs("hdimg", null));
		String path = user.get("hdimg");
		// The server stores the upload under a /uploads/h... path. The file behind it must exist
		// and be non-empty, and the same path must be saved locally and end the chat user's
		// portrait Uri.
		assertTrue(path.startsWith("/uploads/h"));
		assertTrue(new File(server.store().uploadsDir(), path.substring("/uploads/".length())).length() > 0);
		assertEquals(path, pref("hdimg"));
		assertTrue(RongContext.getInstance().getCurrentUserInfo().getPortraitUri().toString().endsWith(path));
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		Bitmap header = ((BitmapDrawable) ((ImageView) index.findViewById(R.id.person_head_image)).getDrawable()).getBitmap();
		// The tab header must show a bitmap decoded from the cropped file itself.
		assertEquals(cropped, shadowOf(header).getCreatedFromPath());
	}

	@Test
	public void myPostsListTheUsersPostsOpenThemAndDeleteThem() throws Exception {
		Store st = server.store();
		st.addUser("13800000802", "pw", "卖家");
		// The user owns three posts, in SELL, ZP and YP. A fourth SELL post belongs to another
		// number, and each SELL tab below must still show only the user's one row.
		int rent = st.addPost(Store.SELL, fields("catid", "1201", "brand", "卡特彼勒", "version", "320D", "cartype", "挖掘机",
				"price", "30", "username", "13800000802"));
		st.addPost(Store.SELL, fields("catid", "1202", "cartype", "推土机", "username", "13900000000"));
		int ad = st.addPost(Store.ZP, fields("companyname", "某公司", "title", "司机", "username", "13800000802"));
		int seeker = st.addPost(Store.YP, fields("jobtype", "挖机司机", "name", "张三", "username", "13800000802"));
		IndexActivity index = personTab("13800000802", "卖家");
		index.findViewById(R.id.wodefabu).performClick();
		Intent open = nextStarted(index);
		// The ss extra selects which list MyFaBu shows; the same screen is opened with other
		// values for favourites and review.
		assertEquals("我是发布", open.getStringExtra("ss"));
		MyFaBu fabu = start(MyFaBu.class, open);
		assertEquals("我的发布", ((TextView) fabu.findViewById(R.id.head_cent)).getText().toString());

		ListView rentOut = rows(fabu, 0, 1);
		assertEquals("挖掘机", rowText(rentOut, 0, R.id.zhiwei));
		rentOut.performItemClick(null, 0, 0);
		Intent detail = nextStarted(fabu);
		assertEquals(IndexCarInfo.class.getName(), detail.getComponent().getClassName());
		// The post was stored with catid 1201, and the detail intent carries type 12. Its title
		// joins brand and version.
		assertEquals("12", detail.getStringExtra("type"));
		assertEquals("卡特彼勒320D", text(start(IndexCarInfo.class, detail), R.id.tv_title));
		deleteRow(rentOut, 0);
		waitFor(count(rentOut, 0));
		assertNull(st.post(rent));

		// Tab 4 lists the ZP post and opens IndexQiuZhiInfo; tab 5 lists the YP post and opens
		// IndexZhaoPingInfo.
		ListView ads = rows(fabu, 4, 1);
		ads.performItemClick(null, 0, 0);
		assertEquals(IndexQiuZhiInfo.class.getName(), nextStarted(fabu).getComponent().getClassName());
		deleteRow(ads, 0);
		waitFor(count(ads, 0));
		assertNull(st.post(ad));

		ListView seekers = rows(fabu, 5, 1);
		assertEquals("挖机司机", rowText(seekers, 0, R.id.zhiwei));
		seekers.performItemClick(null, 0, 0);
		assertEquals(IndexZhaoPingInfo.class.getName(), nextStarted(fabu).getComponent().getClassName());
		deleteRow(seekers, 0);
		waitFor(count(seekers, 0));
		assertNull(st.post(seeker));
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesListWhatWasSavedAndDeleteOnlyTheFavourite() throws Exception {
		Store st = server.store();
		st.addUser("13800000803", "pw", "买家");
		// Two favourites of this user, with type codes 14 and 10. A third, by another user, points
		// at the same SELL post; it must survive, and so must both posts.
		int wanted = st.addPost(Store.SELL, fields("catid", "1401", "cartype", "装载机", "username", "13900000001"));
		int seeker = st.addPost(Store.YP, fields("jobtype", "吊车司机", "name", "李四", "username", "13900000001"));
		st.addFavourite("13800000803", "14", wanted);
		st.addFavourite("13800000803", "10", seeker);
		st.addFavourite("13900000002", "14", wanted);
		IndexActivity index = personTab("13800000803", "买家");
		index.findViewById(R.id.wodeshoucangs).performClick();
		MyFaBu fabu = start(MyFaBu.class, nextStarted(index));
		assertEquals("我的收藏", ((TextView) fabu.findViewById(R.id.head_cent)).getText().toString());

		ListView wantRent = rows(fabu, 1, 1);
		assertEquals("装载机", rowText(wantRent, 0, R.id.zhiwei));
		deleteRow(wantRent, 0);
		waitFor(count(wantRent, 0));
		ListView seekers = rows(fabu, 5, 1);
		deleteRow(seekers, 0);
		waitFor(count(seekers, 0));

		List<Object> owners = new ArrayList<Object>();
		// Gathers the owner of every favourite left in the store.
		for (Map<String, Object> f : st.favourites()) {
			owners.add(f.get("username"));
		}
		assertFalse(owners.contains("13800000803"));
		assertTrue(owners.contains("13900000002"));
		assertNotNull(st.post(wanted));
		assertNotNull(st.post(seeker));
	}

	@Test
	public void reviewListsOnlyPostsWaitingForReview() throws Exception {
		Store st = server.store();
		st.addUser("13800000804", "pw", "审核");
		st.addPost(Store.SELL, fields("catid", "1203", "cartype", "起重机", "username", "13800000804"));
		int passed = st.addPost(Store.SELL, fields("catid", "1204", "cartype", "推土机", "username", "13800000804"));
		// Only the post left at its stored status should be listed; the one set to 99 must not
		// show.
		st.post(passed).put("status", "99");
		IndexActivity index = personTab("13800000804", "审核");
		index.findViewById(R.id.shenhe).performClick();
		MyFaBu fabu = start(MyFaBu.class, nextStarted(index));
		assertEquals("审核", ((TextView) fabu.findViewById(R.id.head_cent)).getText().toString());
		ListView waiting = rows(fabu, 0, 1);
		assertEquals("起重机", rowText(waiting, 0, R.id.zhiwei));
	}

	@Test
	public void qrCodeShowsTheUserAndEncodesTheUsername() throws Exception {
		IndexActivity index = personTab("13800000805", "二维码");
		index.findViewById(R.id.my_qrcode).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("二维码", ((TextView) dialog.findViewById(R.id.qrcode_nikename)).getText().toString());
		assertEquals("13800000805", ((TextView) dialog.findViewById(R.id.qrcode_username)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
		// Copies the dialog's bitmap into ARGB ints and decodes it with ZXing. The text read back
		// must be the username.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals("13800000805", new QRCodeReader().decode(image).getText());
	}

	@Test
	public void settingsClearTheCacheAndLogOut() throws Exception {
		IndexActivity index = personTab("13800000806", "设置");
		// Saves a header path first, so the logout check below can see that it was cleared.
		SharedPreferencesConfig.saveStringConfig(index, "hdimg", "/uploads/h1.jpg");
		index.findViewById(R.id.shezhi).performClick();
		SetingActivity seting = start(SetingActivity.class, nextStarted(index));
		assertEquals(View.INVISIBLE, seting.findViewById(R.id.tv_share).getVisibility());
		File cached = new File(seting.getCacheDir(), "picture.jpg");
		// Creates an empty picture.jpg in the cache directory; clearing the cache must delete it.
		new FileOutputStream(cached).close();
		seting.findViewById(R.id.cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lips_sure).performClick();
		assertFalse(cached.exists());
		assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());

		seting.findViewById(R.id.aboutus).performClick();
		assertEquals(AboutUs.class.getName(), nextStarted(seting).getComponent().getClassName());
		seting.findViewById(R.id.versionUpdate).performClick();
		assertEquals("这是最新版本", ShadowToast.getTextOfLatestToast());

		// Resets CaCheDBManager's static instance field through reflection, so getInstance builds
		// a new manager for this activity. A friend row is then stored with the same value in all
		// six fields, so logout has data to clear.
		Field instance = CaCheDBManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		HashMap<String, Object> friend = new HashMap<String, Object>();
		for (String key : new String[] {"friend", "nickname", "remark", "hdimg", "sex", "address"}) {
			friend.put(key, "13900000009");
		}
		CaCheDBManager.getInstance(seting).addCaCheData(new ArrayList<HashMap<String, Object>>(Arrays.asList(friend)));
		assertTrue(CaCheDBManager.getInstance(seting).IsFriendInfo());
		seting.findViewById(R.id.exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lips_affirm).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(seting).getComponent().getClassName());
		assertTrue(seting.isFinishing());
		assertTrue(index.isFinishing());
		// pref returns strings here, so an empty sum means all three are empty; a null would add
		// the text null.
		assertEquals("", pref("username") + pref("nickname") + pref("hdimg"));
		assertFalse(seting.getDatabasePath("Friend.db").exists());
		assertFalse(CaCheDBManager.getInstance(seting).IsFriendInfo());
		assertEquals(ConnectionStatus.DISCONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());

		// After logout, a new IndexActivity must send both the second and third tabs to
		// LoginActivity.
		IndexActivity again = start(IndexActivity.class);
		again.findViewById(R.id.bottom_two).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		again.findViewById(R.id.bottom_three).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	// ---- rules and error paths ----

	@Test
	public void anEmptyNameIsNotSentAndARefusedChangeIsNotSaved() throws Exception {
		// This user is logged in locally but never added to the server's store.
		login("13800000807", "旧名");
		NewpersonInfo info = start(NewpersonInfo.class);
		info.findViewById(R.id.nickName).performClick();
		// Confirming with no name entered must give the name prompt and leave the shown name
		// alone.
		ShadowDialog.getLatestDialog().findViewById(R.id.l_sure).performClick();
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
		assertEquals("旧名", text(info, R.id.personName));

		// the server does not know this user: the change is refused
		info.findViewById(R.id.nickName).performClick();
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		((EditText) nameDialog.findViewById(R.id.xiugaiName)).setText("新名");
		nameDialog.findViewById(R.id.l_sure).performClick();
		waitFor(toastIs("修改失败！"));
		assertEquals("旧名", pref("nickname"));
	}

	@Test
	public void aFavouriteGoneFromTheServerIsNotDeletedAgainAndItsRowStays() throws Exception {
		Store st = server.store();
		st.addUser("13800000808", "pw", "收藏");
		int sold = st.addPost(Store.SELL, fields("catid", "901", "cartype", "挖掘机", "username", "13900000003"));
		st.addFavourite("13800000808", "9", sold);
		login("13800000808", "收藏");
		// Opens the favourites list directly through ss. The post is then deleted from the store
		// before the row is deleted, so the server refuses. The row count must stay at 1.
		MyFaBu fabu = start(MyFaBu.class, new Intent().putExtra("ss", "我是收藏"));
		ListView sell = rows(fabu, 2, 1);
		st.deletePost(Store.SELL, sold);
		deleteRow(sell, 0);
		waitFor(toastIs("删除失败！"));
		assertEquals(1, sell.getAdapter().getCount());
	}

	@Test
	public void reviewListsOfJobPostsKeepOnlyStatusOne() throws Exception {
		Store st = server.store();
		st.addUser("13800000809", "pw", "求职");
		st.addPost(Store.YP, fields("jobtype", "焊工", "name", "王五", "username", "13800000809"));
		int passed = st.addPost(Store.YP, fields("jobtype", "电工", "name", "王五", "username", "13800000809"));
		st.post(passed).put("status", "99");
		login("13800000809", "求职");
		// Opens the review list directly; the job-seeker tab, 5, must show only the post left at
		// its stored status, not the one set to 99.
		MyFaBu fabu = start(MyFaBu.class, new Intent().putExtra("ss", "我是审核"));
		assertEquals("焊工", rowText(rows(fabu, 5, 1), 0, R.id.zhiwei));
	}

	@Test
	public void myPostsSurviveARotation() throws Exception {
		server.store().addUser("13800000810", "pw", "转屏");
		server.store().addPost(Store.SELL, fields("catid", "1205", "cartype", "压路机", "username", "13800000810"));
		login("13800000810", "转屏");
		// setup() drives the activity through its start lifecycle. recreate() replaces it, and
		// c.get() then returns the new instance, whose list must load the row again.
		ActivityController<MyFaBu> c = Robolectric.buildActivity(MyFaBu.class, new Intent().putExtra("ss", "我是发布")).setup();
		rows(c.get(), 0, 1);
		c.recreate();
		assertEquals("压路机", rowText(rows(c.get(), 0, 1), 0, R.id.zhiwei));
	}

	@Test
	public void aMistypedConfirmationKeepsThePasswordAMatchingOneChangesIt() throws Exception {
		final Map<String, String> user = server.store().addUser("13800000811", "pw", "改密");
		login("13800000811", "改密");
		XiuGaiMiMa change = start(XiuGaiMiMa.class);
		((EditText) change.findViewById(R.id.edodlpwd)).setText("pw");
		((EditText) change.findViewById(R.id.ednewpwd)).setText("new1");
		((EditText) change.findViewById(R.id.edtwonew)).setText("new2");
		change.findViewById(R.id.surechange).performClick();
		// The mismatched confirmation must leave the stored password as pw. showedToast checks
		// every toast shown, not only the latest.
		settle();
		assertEquals("pw", user.get("password"));
		assertTrue(ShadowToast.showedToast("两次输入的新密码不一致！"));

		((EditText) change.findViewById(R.id.edtwonew)).setText("new1");
		change.findViewById(R.id.surechange).performClick();
		// With the confirmation now matching, waits until the server's user map holds the new
		// password.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "new1".equals(user.get("password"));
			}
		});
	}

	// ---- helpers ----

	/** Logs in and opens the 个人信息 tab of the main screen. */
	private static IndexActivity personTab(String username, String nickname) throws Exception {
		login(username, nickname);
		IndexActivity index = start(IndexActivity.class);
		// bottom_three is the personal-info tab.
		index.findViewById(R.id.bottom_three).performClick();
		settle();
		return index;
	}

	/** Selects a tab of MyFaBu by its button and waits for its list to show n rows. */
	private static ListView rows(MyFaBu fabu, int tab, int n) throws Exception {
		// Tab 0 is shown from the start, so only other tabs need a click on their RadioGroup
		// child.
		if (tab > 0) {
			((RadioGroup) fabu.findViewById(R.id.rg_nav_content)).getChildAt(tab).performClick();
			settle();
		}
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so tab is
		// also the pager position.
		Fragment f = fabu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + tab);
		ListView list = (ListView) f.getView().findViewById(R.id.listview_qiuzu);
		// Waits for exactly n rows: a list with more rows or no adapter yet does not count.
		waitFor(count(list, n));
		return list;
	}

	private static Callable<Boolean> count(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is checked for null first, because the list may not have one before
				// its data arrives.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		};
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds a fresh row view (null convertView) from the adapter and reads one TextView from
		// it.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Long press on a row, then 删除 in its dialog. */
	private static void deleteRow(ListView list, int row) {
		// Calls the long-click listener directly with a null view. Item 0 of the dialog that
		// follows is taken to be the delete entry.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String broadcastImage() {
		StringBuilder images = new StringBuilder();
		// Joins, separated by spaces, the image extra of every action.updateUI broadcast sent so
		// far.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("action.updateUI".equals(i.getAction())) {
				images.append(i.getStringExtra("image")).append(' ');
			}
		}
		return images.toString();
	}

	private static Callable<Boolean> textIs(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		};
	}

	/** value null: waits for the saved value to change from what it is now */
	private static Callable<Boolean> prefIs(final String key, final String value) {
		// before is read when prefIs is called, not when the condition is checked, so the change
		// it waits for is measured from that moment.
		final String before = pref(key);
		return new Callable<Boolean>() {
			public Boolean call() {
				return value == null ? !before.equals(pref(key)) : value.equals(pref(key));
			}
		};
	}
}
