/*
 * Drives the six publish forms the way a user does: each test opens its form from the second
 * bottom tab of the index activity, fills it through taps, popups and dialogs, submits it, and
 * then reads the saved row back over HTTP from the server's lists. Helpers do the work. open
 * follows the tab to the form, pick and chooseDate operate the form's popups, and published or
 * assertRefused wait for the outcome toast. Two pieces of state are shared across tests: Bimp's
 * static list of chosen pictures, which signIn empties, and the server store, whose post counts
 * show whether a submit reached it.
 */
package com.norlania.mechanicsbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.photo.activity.AlbumActivity;
import com.king.photo.activity.GalleryActivity;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.norlania.mechanicsbao.ui.release.LocationActivity;
import com.norlania.mechanicsbao.ui.release.MyChuZu;
import com.norlania.mechanicsbao.ui.release.MyQiuZhi;
import com.norlania.mechanicsbao.ui.release.ReleaseMaiCar;
import com.norlania.mechanicsbao.ui.release.ReleaseSellCar;
import com.norlania.mechanicsbao.ui.release.WantRent;
import com.norlania.mechanicsbao.ui.release.ZhaoPiInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Store;

/** The six forms of the 发布 tab, run from the tab as a user does, and what the server keeps of them. */
public class PublishJobsTest extends AppTest {
	/**
	 * Username registered in signIn; newest also passes it as the username filter when checking
	 * the user's own list.
	 */
	private static final String USER = "13800000006";

	@Before
	public void signIn() {
		// Registers the account with a password and nickname before logging in, so the server
		// accepts this user's posts.
		server.store().addUser(USER, "123456", "老王");
		login(USER, "老王");
		// Bimp.tempSelectBitmap is static and outlives one test, so pictures chosen earlier would
		// otherwise change the grid counts asserted later.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
	}

	@Test
	public void wantRentIsPublishedUnder14() throws Exception {
		// open asserts that the tapped tab row really launches WantRent before building it from
		// that intent.
		Activity form = open(R.id.woyaoqiuzu_int, WantRent.class).get();
		click(form, R.id.tvpp);
		pick("小松");
		type(form, R.id.tvxh, "PC200");
		click(form, R.id.tvleixin);
		pick("大型挖掘机");
		click(form, R.id.tvcity);
		// Saving the city popup without choosing keeps its default, which shows up in the row as
		// "北京市 东城区".
		latestPopup().findViewById(R.id.btnpopsave).performClick();
		type(form, R.id.edpeople, "王先生");
		type(form, R.id.edphone, "13912345678");
		type(form, R.id.edxuqiu, "租三个月");
		click(form, R.id.btntijiao);
		// Waits until the form finishes itself, then compares the last toast; each form words its
		// success toast differently.
		published(form, "发布成功！");

		// The row for a want-rent post is listed under parent category 14 and carries child catid
		// 1402.
		JSONObject row = newest("get_pub", "14");
		assertEquals("1402", row.getString("catid"));
		// fields joins the values in key order with single spaces, so the expected string follows
		// the order of the keys below.
		assertEquals("小松 PC200 大型挖掘机 北京市 东城区 王先生 13912345678 租三个月",
				fields(row, "brand", "version", "cartype", "place", "contacts", "phone", "description"));
	}

	@Test
	public void rentOutTakesBrandAndModelFromTheServer() throws Exception {
		Activity form = open(R.id.woyaozuli, MyChuZu.class).get();
		// Unlike WantRent, the model here is picked from a list the form fetches after the brand
		// is chosen, not typed.
		click(form, R.id.tvpp);
		pick("卡特彼勒");
		click(form, R.id.tvxh);
		pick("320D");
		click(form, R.id.tvleixin);
		pick("装载机");
		type(form, R.id.edtimenum, "1200");
		// Only the year is set, so the rest of the date comes from the picker; the test therefore
		// reuses the text the field shows.
		String year = chooseDate(form, R.id.tvnianfeng, 2012);
		click(form, R.id.tvcity);
		latestPopup().findViewById(R.id.btnpopsave).performClick();
		type(form, R.id.edpeople, "李四");
		type(form, R.id.edphone, "13712345678");
		click(form, R.id.btntijiao);
		// This form's success toast also says the post awaits review.
		published(form, "发布成功！,等待审核！");

		JSONObject row = newest("get_pub", "14");
		// Rent-out posts land in the same category-14 list as want-rent posts, but under child
		// catid 1401.
		assertEquals("1401", row.getString("catid"));
		assertEquals("卡特彼勒 320D 装载机 1200 " + year + " 北京市 东城区 李四 13712345678",
				fields(row, "brand", "version", "cartype", "worktime", "madetime", "place", "contacts", "phone"));
	}

	@Test
	public void sellCarUploadsPicturesFromTheCameraAndTheAlbum() throws Exception {
		// Storage is reported as mounted before the form starts, so the camera step below has
		// somewhere to put its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The fake media provider answers every query with this one 40x30 picture, so the album
		// grid holds exactly it.
		putInMediaStore(picture("album.jpg", 40, 30));
		// The controller is kept so the form can be paused, stopped and resumed around the camera,
		// crop and album screens.
		ActivityController<ReleaseSellCar> c = open(R.id.woyaomaiche, ReleaseSellCar.class);
		ReleaseSellCar form = c.get();
		GridView grid = (GridView) form.findViewById(R.id.noScrollgridview);

		// On the empty grid, position 0 is the add cell; tapping it opens the camera/album popup.
		grid.performItemClick(null, 0, 0);
		latestPopup().findViewById(R.id.item_popupwindows_camera).performClick();
		// The form asks the camera to write to EXTRA_OUTPUT, so the test writes a 64x48 JPEG there
		// itself; that size is checked again on the server copy.
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		save(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), new File(output.getPath()));
		// The form is stopped while the camera would be in front and only gets the result
		// afterwards, as on a device.
		c.pause().stop();
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		// After the camera returns, the form asks for a crop of the picture, answered here with
		// RESULT_OK and an empty intent.
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
		c.restart().resume();
		settle();
		// Two cells: the camera picture plus the add cell, which now sits at position 1.
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 1);
		latestPopup().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The album is built from the intent the form started, so it gets the same extras the form
		// sent.
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, nextStarted(form)).setup().get();
		c.pause().stop();
		((GridView) album.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
		// Confirming in the album finishes it and leaves the chosen picture in Bimp's list for the
		// form to show on resume.
		album.findViewById(R.id.head_right).performClick();
		assertTrue(album.isFinishing());
		c.restart().resume();
		settle();
		// Three cells: two pictures and the add cell.
		assertEquals(3, grid.getAdapter().getCount());

		click(form, R.id.tvcity);
		ShadowActivity.IntentForResult where = shadowOf(form).getNextStartedActivityForResult();
		// The location screen is driven from the very intent the form started for a result, and
		// its OK button stays disabled until it has a location.
		final LocationActivity location = Robolectric.buildActivity(LocationActivity.class, where.intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return location.findViewById(R.id.btn_location_ok).isEnabled();
			}
		});
		location.findViewById(R.id.btn_location_ok).performClick();
		// Hands the location screen's result code and intent back to the form, as the system would
		// when it closes.
		shadowOf(form).receiveResult(where.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());

		click(form, R.id.ping);
		pick("三一");
		// Here the model is typed, whereas the rent-out and buy-car forms pick it from a list.
		type(form, R.id.xing, "SY215");
		click(form, R.id.tvleixin);
		pick("小型挖掘机");
		type(form, R.id.edxiaoshi, "3000");
		String year = chooseDate(form, R.id.nianfeng, 2014);
		click(form, R.id.chengkuang);
		pick("良好");
		click(form, R.id.yongtu);
		pick("自用设备");
		type(form, R.id.edjiage, "45");
		type(form, R.id.lianxiren, "赵六");
		type(form, R.id.eddianhua, "15012345678");
		type(form, R.id.miaosu, "一手车");
		click(form, R.id.btnsbuit);
		published(form, "发布成功");

		// A sale post is listed under parent 9 with catid 904. Its place, "北京市东城区", comes from the
		// location screen and has no space, unlike the city popup's text.
		JSONObject row = newest("get_pub", "9");
		assertEquals("904 三一 SY215 小型挖掘机 3000 " + year + " 良好 自用设备 45 北京市东城区 赵六 15012345678 一手车",
				fields(row, "catid", "brand", "version", "cartype", "worktime", "madetime", "conditions",
						"application", "price", "place", "contacts", "phone", "description"));
		// Longitude taken from the location the location screen confirmed.
		assertEquals(116.4074, row.getDouble("long"), 1e-6);
		JSONArray pictures = row.getJSONArray("picture");
		// Exactly the two chosen pictures arrive, in the order they were added: the camera's 64x48
		// first, the album's 40x30 second.
		assertEquals(2, pictures.length());
		assertPicture(pictures.getJSONObject(0).getString("image"), 64, 48);
		assertPicture(pictures.getJSONObject(1).getString("image"), 40, 30);
	}

	@Test
	public void buyCarIsPublishedUnder13() throws Exception {
		// Buy-car posts are listed under parent 13, and this form gives catid 1301.
		Activity form = open(R.id.woyaomche, ReleaseMaiCar.class).get();
		click(form, R.id.tvpp);
		pick("卡特彼勒");
		click(form, R.id.tvxh);
		pick("336D");
		click(form, R.id.tvleixing);
		pick("推土机");
		click(form, R.id.tvyongtu);
		pick("租赁设备");
		click(form, R.id.tvchekuang);
		pick("较好");
		type(form, R.id.edtimenum, "500");
		String year = chooseDate(form, R.id.tvnianfeng, 2016);
		click(form, R.id.tvcity);
		latestPopup().findViewById(R.id.btnpopsave).performClick();
		type(form, R.id.edjiage, "30");
		type(form, R.id.edpeople, "孙七");
		type(form, R.id.edphone, "18612345678");
		click(form, R.id.btntijiao);
		// Same toast wording as the job forms, with no comma, unlike the rent-out toast.
		published(form, "发布成功！等待审核！");

		JSONObject row = newest("get_pub", "13");
		assertEquals("1301 卡特彼勒 336D 推土机 租赁设备 较好 500 " + year + " 30 北京市 东城区 孙七 18612345678",
				fields(row, "catid", "brand", "version", "cartype", "application", "conditions", "worktime",
						"madetime", "price", "place", "contacts", "phone"));
	}

	@Test
	public void jobSeekerIsPublished() throws Exception {
		// The job-seeker form has no brand or model; sex and education are chosen in AlertDialog
		// lists, not popups.
		Activity form = open(R.id.woyaoqiuzhi, MyQiuZhi.class).get();
		type(form, R.id.job, "挖机师傅");
		type(form, R.id.name, "周八");
		click(form, R.id.sex);
		// pickInDialog is used because this choice shows an AlertDialog rather than a PopupWindow.
		pickInDialog("女");
		String birthday = chooseDate(form, R.id.brithday, 1990);
		type(form, R.id.household, "河南");
		click(form, R.id.educational);
		pickInDialog("大专");
		type(form, R.id.salary, "8000");
		type(form, R.id.phone, "13512345678");
		type(form, R.id.workplace, "郑州");
		type(form, R.id.jobtype, "挖掘机司机");
		type(form, R.id.hytype, "工程机械");
		type(form, R.id.jogback, "5");
		click(form, R.id.btnsub);
		published(form, "发布成功！等待审核！");

		// Job seekers are read from the get_yp list under 10. The form's jogback field arrives
		// under the key jobback.
		JSONObject row = newest("get_yp", "10");
		assertEquals("10 周八 女 " + birthday + " 河南 大专 8000 13512345678 郑州 挖掘机司机 工程机械 5 挖机师傅",
				fields(row, "catid", "name", "sex", "brithday", "household", "educational", "salary", "phone",
						"workplace", "jobtype", "hytype", "jobback", "title"));
	}

	@Test
	public void jobAdIsPublishedUnder11() throws Exception {
		// Job ads are read from get_zparc under 11.
		Activity form = open(R.id.woyaozhaopin, ZhaoPiInfo.class).get();
		type(form, R.id.edzhiwei, "装载机司机");
		type(form, R.id.edgongsiname, "宏达机械");
		type(form, R.id.edaddress, "洛阳");
		type(form, R.id.edcallname, "13612345678");
		type(form, R.id.edjinyan, "3");
		type(form, R.id.edpersonnum, "2");
		click(form, R.id.edzhitye);
		// The job-type dialog is tapped by position; item 1 yields the "全职" checked in the row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(form, R.id.edzhite, "包吃住");
		type(form, R.id.edzhiyaoqiu, "有证");
		click(form, R.id.btnsubit);
		published(form, "发布成功！等待审核！");

		JSONObject row = newest("get_zparc", "11");
		assertEquals("11 装载机司机 宏达机械 洛阳 13612345678 3 2 全职 包吃住 有证",
				fields(row, "catid", "title", "companyname", "place", "phone", "workback", "numbers", "jobtype",
						"highlights", "content"));
	}

	// ---- rules and error paths ----

	@Test
	public void incompleteFormsAreNotSent() throws Exception {
		// Total of sale, job-seeker and job-ad posts before any submit; every refusal below must
		// leave it unchanged.
		int before = posts();
		// An untouched form of each of the six kinds is refused with its own toast and sends
		// nothing.
		assertRefused(start(WantRent.class), R.id.btntijiao, "信息未填写完整！");
		assertRefused(start(MyChuZu.class), R.id.btntijiao, "请把信息提交完整！");
		assertRefused(start(ReleaseSellCar.class), R.id.btnsbuit, "信息未填写完整！");
		assertRefused(start(ReleaseMaiCar.class), R.id.btntijiao, "信息请填写完整");
		assertRefused(start(MyQiuZhi.class), R.id.btnsub, "信息请填写完整!");
		assertRefused(start(ZhaoPiInfo.class), R.id.btnsubit, "信息请填写完整");

		WantRent wantRent = start(WantRent.class);
		type(wantRent, R.id.edpeople, "王先生");
		type(wantRent, R.id.edphone, "13912345678");
		click(wantRent, R.id.tvleixin);
		pick("其他");
		click(wantRent, R.id.tvpp);
		pick("日立");
		// Contacts, type and brand are filled but the city is still unset, so the form is refused.
		assertRefused(wantRent, R.id.btntijiao, "信息未填写完整！");
		click(wantRent, R.id.tvcity);
		latestPopup().findViewById(R.id.btnpopsave).performClick();
		// The city is set now, but a phone number starting with 2 is refused and the phone field
		// is emptied.
		type(wantRent, R.id.edphone, "23912345678");
		assertRefused(wantRent, R.id.btntijiao, "信息未填写完整！");
		assertEquals("", text(wantRent, R.id.edphone));

		MyChuZu rentOut = start(MyChuZu.class);
		click(rentOut, R.id.tvleixin);
		pick("推土机");
		click(rentOut, R.id.tvcity);
		latestPopup().findViewById(R.id.btnpopsave).performClick();
		// The model is typed but no brand was picked from the list, so the rent-out form still
		// refuses.
		type(rentOut, R.id.tvxh, "PC200");
		type(rentOut, R.id.edpeople, "李四");
		type(rentOut, R.id.edphone, "13712345678");
		assertRefused(rentOut, R.id.btntijiao, "请把信息提交完整！");
		assertEquals(before, posts());
	}

	@Test
	public void listPopupConfirmLeavesTheFormsStanding() throws Exception {
		ReleaseSellCar sell = start(ReleaseSellCar.class);
		click(sell, R.id.chengkuang);
		// Pressing save before anything is picked leaves the condition list open, which lets pick
		// still choose "一般".
		latestPopup().findViewById(R.id.btnpopsave).performClick();
		pick("一般");
		assertEquals("一般", text(sell, R.id.chengkuang));

		ReleaseMaiCar buy = start(ReleaseMaiCar.class);
		click(buy, R.id.tvleixing);
		latestPopup().findViewById(R.id.btnpopsave).performClick();
		// Saving the type popup on the buy form does not touch the city field or close the form.
		assertEquals("请选择", text(buy, R.id.tvcity));
		assertFalse(buy.isFinishing());
	}

	@Test
	public void galleryRemovesAChosenPicture() throws Exception {
		putInMediaStore(picture("a.jpg", 20, 20));
		ReleaseSellCar form = start(ReleaseSellCar.class);
		GridView grid = (GridView) form.findViewById(R.id.noScrollgridview);
		grid.performItemClick(null, 0, 0);
		latestPopup().findViewById(R.id.item_popupwindows_Photo).performClick();
		// Picking one picture in the album and confirming puts it into Bimp's list.
		AlbumActivity album = start(AlbumActivity.class, nextStarted(form));
		((GridView) album.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
		album.findViewById(R.id.head_right).performClick();
		assertEquals(1, Bimp.tempSelectBitmap.size());

		grid.performItemClick(null, 0, 0);
		// With one picture, position 0 is that picture, so tapping it opens the gallery with ID 0
		// instead of the add popup.
		Intent open = nextStarted(form);
		assertEquals(0, open.getIntExtra("ID", -1));
		GalleryActivity gallery = start(GalleryActivity.class, open);
		// Header shows position/total, here picture 1 of 1.
		assertEquals("1/1", text(gallery, R.id.head_cent));
		// head_right in the gallery removes the shown picture and closes the gallery, leaving
		// Bimp's list empty.
		gallery.findViewById(R.id.head_right).performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(0, Bimp.tempSelectBitmap.size());
	}

	@Test
	public void refusedOrOfflineSaleLeavesTheButtonReady() throws Exception {
		// Logs in as an account the store was never given, so the server refuses this post.
		login("13000000000", "");
		ReleaseSellCar form = start(ReleaseSellCar.class);
		// A picture is put straight into Bimp's list, bypassing the grid, so the form has one to
		// send.
		Bimp.tempSelectBitmap.add(new ImageItem());
		Bimp.tempSelectBitmap.get(0).setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		PoiInfo po = new PoiInfo();
		po.address = "上海市";
		po.location = new LatLng(31.2, 121.4);
		click(form, R.id.tvcity);
		Intent where = shadowOf(form).getNextStartedActivityForResult().intent;
		// Fakes the location screen's answer: result code 101 with a PoiInfo under "poinfo",
		// giving an address and coordinates.
		shadowOf(form).receiveResult(where, 101, new Intent().putExtra("poinfo", po));
		click(form, R.id.ping);
		pick("徐工");
		click(form, R.id.tvleixin);
		pick("起重机");
		type(form, R.id.lianxiren, "钱九");
		type(form, R.id.eddianhua, "13812345678");
		final TextView button = (TextView) form.findViewById(R.id.btnsbuit);
		button.performClick();
		// The button shows "发布中..." as soon as it is clicked, while the request is still in
		// flight.
		assertEquals("发布中...", button.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发布".equals(button.getText().toString());
			}
		});
		// When the button reads "发布" again, the refusal toast has been shown and the form stays
		// open for another try.
		assertEquals("发布不正确哦，请检查", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		button.performClick();
		assertEquals("发布", button.getText().toString());
	}

	@Test
	public void serverPlacesPostsByTheParentOfTheirCatid() throws Exception {
		// Posting to the server directly: catid 90101 is placed in the list for 9, and the new
		// post is first in that list.
		JSONObject model = post("c=sale&a=sell_publish&catid=90101&brand=x&username=" + USER);
		assertEquals(1, model.getInt("state"));
		assertEquals(model.getInt("id"), list("c=sale&a=get_pub&catid=9").getJSONObject(0).getInt("id"));
		// Catid 59 and an unknown username both get state 0.
		assertEquals(0, post("c=sale&a=sell_publish&catid=59&username=" + USER).getInt("state"));
		assertEquals(0, post("c=sale&a=zp_publish&catid=11&username=nobody").getInt("state"));
		// get_cat returns exactly the children of 1301, in this order and with these keys.
		assertEquals("[{\"catid\":\"130101\",\"catname\":\"320D\"},{\"catid\":\"130102\",\"catname\":\"336D\"}]",
				list("c=index&a=get_cat&catid=1301").toString());
	}

	// ---- helpers ----

	private static <T extends Activity> ActivityController<T> open(int row, Class<T> form) {
		// Goes through the index activity's second bottom tab, as a user would, and checks which
		// activity the tapped row starts.
		IndexActivity index = start(IndexActivity.class);
		index.findViewById(R.id.bottom_two).performClick();
		index.findViewById(row).performClick();
		Intent next = nextStarted(index);
		assertEquals(form.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(form, next).setup();
	}

	private static void click(Activity a, int id) {
		// Assumes the id exists in the activity's views; a missing id fails with a null
		// dereference.
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fails unless the most recent popup window exists and is still showing.
	 */
	private static View latestPopup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop != null && pop.isShowing());
		return pop.getContentView();
	}

	private static boolean offers(String name) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// False while no list popup is showing or the name is not yet among its items; pick polls
		// this.
		return pop != null && pop.isShowing() && pop.getContentView().findViewById(R.id.list) != null
				&& position(list(), name) >= 0;
	}

	/** Waits for the open list popup to offer name (lists from the server come later), then taps it. */
	private static void pick(final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offers(name);
			}
		});
		ListView list = list();
		int i = position(list, name);
		// Passes a row view built by the adapter, not null, so the form's item listener gets a
		// real view for position i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Sets the year on the date popup the field opens and confirms it; the field's new text. */
	private static String chooseDate(Activity a, int field, int year) {
		click(a, field);
		((NumberPicker) latestPopup().findViewById(R.id.birthday_year)).setValue(year);
		latestPopup().findViewById(R.id.submit).performClick();
		String date = text(a, field);
		// For example, 2012 gives text starting with "2012-"; the full text is returned for the
		// row checks.
		assertTrue(date, date.startsWith(year + "-"));
		return date;
	}

	private static ListView list() {
		return (ListView) latestPopup().findViewById(R.id.list);
	}

	private static int position(AdapterView<?> list, String name) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Server-fed lists hold maps whose "name" is compared; other adapters are matched by
			// String.valueOf of the item.
			if (name.equals(item instanceof Map ? ((Map<?, ?>) item).get("name") : String.valueOf(item))) {
				return i;
			}
		}
		// -1 when no item matches.
		return -1;
	}

	private static void pickInDialog(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		// The item is tapped by its position found by text; a name that is absent gives position
		// -1.
		list.performItemClick(null, position(list, name), 0);
	}

	private static void published(final Activity form, String toast) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Finishing the form marks a successful publish.
				return form.isFinishing();
			}
		});
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void assertRefused(Activity form, int button, String toast) throws Exception {
		int before = posts();
		click(form, button);
		// The toast must appear at once; settle then lets any pending work finish before the post
		// count is compared.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(before, posts());
		assertFalse(form.isFinishing());
	}

	private static int posts() {
		// Only sale, job-seeker and job-ad posts are counted; circle posts are not.
		return server.store().posts(Store.SELL).size() + server.store().posts(Store.YP).size()
				+ server.store().posts(Store.ZP).size();
	}

	private static String fields(JSONObject row, String... keys) throws Exception {
		StringBuilder out = new StringBuilder();
		for (String key : keys) {
			// A space goes before every value but the first; for keys brand and version this gives
			// "小松 PC200".
			out.append(out.length() == 0 ? "" : " ").append(row.getString(key));
		}
		return out.toString();
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter makes Scanner return the whole body as one token; an empty body
			// throws NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}

	private static JSONArray list(String query) throws Exception {
		// Every list query uses the same m=mmapi endpoint; the query picks controller, action and
		// filters.
		return new JSONArray(get("http://app.example/index.php?m=mmapi&" + query));
	}

	/** The newest post of a category's list, which is also the newest in the user's 我的发布 list. */
	private static JSONObject newest(String action, String catid) throws Exception {
		// Takes element 0 of the category list as the newest post, and requires the user-filtered
		// list to start with the identical row.
		JSONObject row = list("c=sale&a=" + action + "&catid=" + catid).getJSONObject(0);
		assertEquals(row.toString(),
				list("c=sale&a=" + action + "&catid=" + catid + "&username=" + USER).getJSONObject(0).toString());
		return row;
	}

	private static JSONObject post(String query) throws Exception {
		// Same GET endpoint as list, but the reply is parsed as a single JSON object.
		return new JSONObject(get("http://app.example/index.php?m=mmapi&" + query));
	}

	private static void assertPicture(String path, int width, int height) throws Exception {
		// Pictures are fetched from a second host by the path the server stored, decoded, and
		// compared as "WxH".
		InputStream in = new URL("http://api.example/" + path).openStream();
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		assertNotNull(path, b);
		assertEquals(width + "x" + height, b.getWidth() + "x" + b.getHeight());
	}

	private static String picture(String name, int width, int height) throws Exception {
		// Writes a solid red JPEG of the given size into the cache directory and returns its path
		// for the media provider.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		save(b, f);
		return f.getPath();
	}

	private static void save(Bitmap b, File f) throws Exception {
		// Creates the parent directories first, so a camera output path in a new directory can be
		// written.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// JPEG at quality 90; the file's pixel size stays as the bitmap's.
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The device's picture library holds the one picture at path; a file it scans keeps its file uri. */
	private static void putInMediaStore(final String path) {
		// The provider ignores uri, selection and order; query only takes its column names from
		// the projection.
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				// Exactly one row is returned, holding path as its only value.
				cursor.addRow(new Object[] {path});
				return cursor;
			}

			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				// call answers with the file uri of the path given as arg under EXTRA_STREAM.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registered under the MediaStore authority, so the app's media queries reach this
		// provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}
}
