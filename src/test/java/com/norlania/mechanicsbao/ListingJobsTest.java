/*
 * Robolectric tests that drive the home page, the machine list and its detail page, the job ad and
 * job seeker lists with their detail pages, the picture viewer and two list adapters, all against
 * the shared stub server. Each test seeds `server.store()` with posts, users or posters, starts
 * the screens, and then checks what they show and which intents they send. The private helpers at
 * the end do the view work: `machine` and `machines` build seed posts and list intents, `row`,
 * `rowText` and `clickRow` bring a list row on screen before reading or clicking it, `choose`
 * picks a filter value, and `scrollToEnd` drags a list until the next page is requested. Tests
 * that change the shared store or server put it back in a `finally` block.
 */
package com.norlania.mechanicsbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlania.mechanicsbao.entity.CircleFriendEntity;
import com.norlania.mechanicsbao.entity.Evalution;
import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.norlania.mechanicsbao.ui.index.IndexMaiChe;
import com.norlania.mechanicsbao.ui.index.IndexQiuZhi;
import com.norlania.mechanicsbao.ui.index.IndexZhaoPing;
import com.norlania.mechanicsbao.ui.index.Viewpager;
import com.norlania.mechanicsbao.ui.index.adapter.CircleFriendAdapter;
import com.norlania.mechanicsbao.ui.index.adapter.CommentListViewAdapter;
import com.norlania.mechanicsbao.ui.index.adapter.GridviewImageAdapter;
import com.norlania.mechanicsbao.ui.index.info.IndexCarInfo;
import com.norlania.mechanicsbao.ui.index.info.IndexImagePage;
import com.norlania.mechanicsbao.ui.index.info.IndexQiuZhiInfo;
import com.norlania.mechanicsbao.ui.index.info.IndexZhaoPingInfo;
import com.norlania.mechanicsbao.ui.index.info.UserPerson;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.norlania.mechanicsbao.ui.release.MyQiuZhi;
import com.norlania.mechanicsbao.ui.release.ZhaoPiInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/** Issue 7: the home page, machine listings and details, job ads, job seekers and the picture viewer. */
public class ListingJobsTest extends AppTest {

	@Test
	public void homePageShowsThePostersAndOpensEachCategorysMachineTypes() throws Exception {
		// The wait needs three poster pages and a laid-out first page whose background is already
		// a `BitmapDrawable`, so at least one picture has arrived from the server.
		IndexActivity index = start(IndexActivity.class);
		final ViewPager posters = (ViewPager) index.findViewById(R.id.viewpager);
		final LinearLayout dots = (LinearLayout) index.findViewById(R.id.custom_space);
		waitFor(() -> posters.getAdapter().getCount() == 3 && posters.getChildCount() > 0
				&& posters.getChildAt(0).getBackground() instanceof BitmapDrawable);
		assertEquals(3, dots.getChildCount());
		// Three seconds of main-looper time must bring exactly one automatic step of the carousel,
		// from page 0 to page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, posters.getCurrentItem());

		// Buttons and type ids are paired by index, so reordering one array without the other
		// breaks the check on `tyeid`.
		int[] buttons = { R.id.lin_maiche, R.id.lin_qiuzu, R.id.lin_mche, R.id.lin_chuzu };
		String[] tyeids = { "9", "12", "13", "14" };
		GridView types = (GridView) index.findViewById(R.id.index_tye);
		for (int i = 0; i < buttons.length; i++) {
			index.findViewById(buttons[i]).performClick();
			// Each category offers 7 machine types, and row 2 is 装载机 in all four of them.
			assertEquals(7, types.getAdapter().getCount());
			clickRow(types, 2);
			// `nextStarted` takes the intent off the queue, so each pass of the loop checks only
			// the intent its own click started.
			Bundle data = nextStarted(index).getBundleExtra("data");
			assertEquals(tyeids[i], data.getString("tyeid"));
			assertEquals("装载机", data.getString("content"));
		}
		index.findViewById(R.id.lin_qiuzhi).performClick();
		assertEquals(IndexQiuZhi.class.getName(), nextStarted(index).getComponent().getClassName());
		index.findViewById(R.id.lin_zhaoping).performClick();
		assertEquals(IndexZhaoPing.class.getName(), nextStarted(index).getComponent().getClassName());
	}

	@Test
	public void aPosterWhoseImageFailsAddsNoPagesAndTheCarouselStopsWithItsView() throws Exception {
		// The second poster's picture is missing on the server.
		Map<String, String> second = ReflectionHelpers.<List<Map<String, String>>>getField(server.store(), "posters").get(1);
		// `put` returns the previous URL, which the `finally` block writes back.
		String image = second.put("imageurl", "data/missing.png");
		try {
			// The activity is built by hand so the test keeps its controller and can pause, stop
			// and destroy it later.
			ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
			final ViewPager posters = (ViewPager) index.get().findViewById(R.id.viewpager);
			// While the second picture fails, only one page has a picture; after the carousel
			// moves on, a second page gets one.
			waitFor(() -> posters.getAdapter().getCount() == 3 && pictures(posters) == 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			waitFor(() -> pictures(posters) == 2);
			// Three pages and three dots remain, so the failed image added neither a page nor a
			// dot.
			assertEquals(3, posters.getAdapter().getCount());
			assertEquals(3, ((LinearLayout) index.get().findViewById(R.id.custom_space)).getChildCount());
			// Once the activity is destroyed, six more seconds of looper time must leave the
			// current page unchanged, so the carousel timer has to stop with the view.
			index.pause().stop().destroy();
			int shown = posters.getCurrentItem();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertEquals(shown, posters.getCurrentItem());
		} finally {
			second.put("imageurl", image);
		}
	}

	@Test
	public void machineListPagesAndFilters() throws Exception {
		// 23 loaders under 卖车 (9): odd ones 卡特彼勒 in 河北, even ones 小松 in 山东; price i 万元.
		for (int i = 1; i <= 23; i++) {
			// Odd i gives catid 90101, 卡特彼勒 and 河北; even i gives 90201, 小松 and 山东. Both posts
			// added after the loop are outside type 9's 装载机 list, so they must not appear in it.
			machine(i % 2 == 1 ? "90101" : "90201", "装载机", i % 2 == 1 ? "卡特彼勒" : "小松", "" + i,
					i % 2 == 1 ? "河北省石家庄" : "山东省济南", "seller");
		}
		machine("1201", "装载机", "卡特彼勒", "5", "河北省石家庄", "seller");
		machine("90101", "推土机", "卡特彼勒", "5", "河北省石家庄", "seller");
		IndexMaiChe list = start(IndexMaiChe.class, machines("9", "装载机"));
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		// Pages hold 10 rows and the newest post comes first, so row 0 is i = 23, priced 23万元.
		waitFor(() -> rows(rows) == 10);
		assertEquals("卡特彼勒320D", rowText(rows, 0, R.id.title));
		assertEquals("23万元", rowText(rows, 0, R.id.jiage));
		assertEquals("河北省石家庄", rowText(rows, 0, R.id.address));
		scrollToEnd(rows);
		waitFor(() -> rows(rows) == 20);
		scrollToEnd(rows);
		waitFor(() -> rows(rows) == 23);
		scrollToEnd(rows);
		// A third drag once all 23 rows are loaded must not add any more rows.
		settle();
		assertEquals(23, rows(rows));

		// Filters: 品牌 from index/get_cat, 价格 and 排序 local, 省份 from member/getpro.
		list = start(IndexMaiChe.class, machines("9", "装载机"));
		final ListView rows2 = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> rows(rows2) == 10);
		// Only even i are 小松, which gives 2 to 22, that is 11 rows: a page of 10 plus one more
		// after a scroll.
		choose(list, R.id.pingpai, 8, "小松");
		waitFor(() -> rows(rows2) == 10);
		scrollToEnd(rows2);
		waitFor(() -> rows(rows2) == 11);
		scrollToEnd(rows2);
		settle();
		assertEquals(11, rows(rows2));
		// Combined with the brand, 10 to 15 leaves 10, 12 and 14, with 14 first because the newest
		// comes first.
		choose(list, R.id.jiage, 5, "10-15万");
		waitFor(() -> rows(rows2) == 3);
		assertEquals("14万元", rowText(rows2, 0, R.id.jiage));
		choose(list, R.id.paishi, 4, "价格");
		// Sorting by price puts the cheapest of the three, 10万元, first.
		waitFor(() -> "10万元".equals(rowText(rows2, 0, R.id.jiage)));
		choose(list, R.id.shengshi, 34, "河北省");
		// Every 小松 post is in 山东, so adding 河北省 leaves no rows.
		waitFor(() -> rows(rows2) == 0);

		// 搜索 with a keyword, then a row opens its own post.
		list = start(IndexMaiChe.class, machines("9", "装载机"));
		final ListView rows3 = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> rows(rows3) == 10);
		list.findViewById(R.id.head_right).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.linsoso).getVisibility());
		((EditText) list.findViewById(R.id.edkeyword)).setText(" 石家庄 ");
		list.findViewById(R.id.btsoushuo).performClick();
		// The padded keyword still matches all 12 odd i in 石家庄, which fit in two pages.
		waitFor(() -> rows(rows3) == 12);
		scrollToEnd(rows3);
		settle();
		assertEquals(12, rows(rows3));
		// The last row, position 11, is the oldest match, i = 1, whose address and worktime of 100
		// come from `machine`.
		assertEquals("卡特彼勒320D", rowText(rows3, 11, R.id.title));
		assertEquals("河北省石家庄 小时数100", rowText(rows3, 11, R.id.address) + " " + rowText(rows3, 11, R.id.timeworlk));
		assertFalse(rowText(rows3, 11, R.id.time).isEmpty());
		clickRow(rows3, 1);
		Intent detail = nextStarted(list);
		assertEquals(IndexCarInfo.class.getName(), detail.getComponent().getClassName());
		// Row 1 is the second-newest odd post, i = 21. Its whole post travels as JSON in the
		// `date` extra.
		assertTrue(detail.getStringExtra("date").contains("\"price\":\"21\""));
		assertEquals("9", detail.getStringExtra("type"));
		choose(list, R.id.jiage, 5, "15-35万");
		// 15 to 35 within type 9 loaders matches prices 15 to 23 of both brands, 9 rows, so the
		// keyword no longer narrows the list. Row 1 is therefore 22, after 23.
		waitFor(() -> rows(rows3) == 9);
		assertEquals("22万元", rowText(rows3, 1, R.id.jiage));

		// A failed request says so.
		server.stop();
		try {
			list.findViewById(R.id.btsoushuo).performClick();
			waitFor(() -> "请求失败！".equals(ShadowToast.getTextOfLatestToast()), 20000);
		} finally {
			// A fresh server is put into the shared static field, so later tests get one that is
			// running.
			server = StubServer.start();
		}
	}

	@Test
	public void machineListStaysInStepThroughFailuresAndPicturelessRows() throws Exception {
		// 12 cranes under 买车 (9), priced 1 to 12 万元; the newest has no "picture" at all.
		for (int i = 1; i <= 12; i++) {
			machine("90101", "起重机", "卡特彼勒", "" + i, "河北省石家庄", "seller");
		}
		// Posts are read in the order they were added, so the last entry is price 12 and the entry
		// 12 from the end is price 1.
		List<Map<String, Object>> all = server.store().posts(Store.SELL);
		all.get(all.size() - 1).remove("picture");
		Map<String, Object> oldest = all.get(all.size() - 12);
		IndexMaiChe list = start(IndexMaiChe.class, machines("9", "起重机"));
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		// `shown` reads the ListView's own count, so this also catches an adapter that changed
		// without notifying the list.
		waitFor(() -> shown(rows) == 10);
		clickRow(rows, 0);
		IndexCarInfo info = start(IndexCarInfo.class, nextStarted(list));
		// The picture-less newest post still opens with its title and price.
		assertEquals("卡特彼勒320D", text(info, R.id.tv_title));
		assertEquals("12万元", text(info, R.id.tv_price));

		// Page 2 fails once (a row the server cannot read makes it answer 500), then the next scroll loads it.
		oldest.put("catid", 0);
		scrollToEnd(rows);
		waitFor(toastIs("请求失败！"));
		oldest.put("catid", "90101");
		scrollToEnd(rows);
		// After the failure, the next scroll loads page 2 in full, which makes 12 rows with price
		// 1 last.
		waitFor(() -> shown(rows) == 12);
		clickRow(rows, 11);
		assertTrue(nextStarted(list).getStringExtra("date").contains("\"price\":\"1\""));

		// A failed search empties the list; a filter then shows its own rows.
		ShadowToast.reset();
		oldest.put("catid", 0);
		list.findViewById(R.id.btsoushuo).performClick();
		waitFor(toastIs("请求失败！"));
		oldest.put("catid", "90101");
		choose(list, R.id.jiage, 5, "10万以下");
		// Under 10万 matches prices 1 to 9, newest first, so row 0 is 9.
		waitFor(() -> shown(rows) == 9);
		clickRow(rows, 0);
		assertTrue(nextStarted(list).getStringExtra("date").contains("\"price\":\"9\""));
	}

	@Test
	public void aMachineRowThatFailsToReadShiftsNoLaterRow() throws Exception {
		// 12 concrete pumps priced 1 to 12 万元; the one at 10 万元 comes without "place", those up to 7 万元 are 特别.
		for (int i = 1; i <= 12; i++) {
			machine("90101", "混凝土设备", "卡特彼勒", "" + i, "河北省石家庄", "seller");
		}
		List<Map<String, Object>> all = server.store().posts(Store.SELL);
		// From the end, index 3 is the post priced 10; indices 12 down to 6 are prices 1 to 7,
		// which get the keyword 特别.
		all.get(all.size() - 3).remove("place");
		for (int i = 12; i >= 6; i--) {
			all.get(all.size() - i).put("description", "特别");
		}
		IndexMaiChe list = start(IndexMaiChe.class, machines("9", "混凝土设备"));
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		// The wait ends once `netjiazai` is GONE, before the keyword is typed.
		waitFor(() -> list.findViewById(R.id.netjiazai).getVisibility() == View.GONE);
		((EditText) list.findViewById(R.id.edkeyword)).setText("特别");
		list.findViewById(R.id.btsoushuo).performClick();
		// The keyword matches the 7 posts priced 1 to 7.
		waitFor(() -> shown(rows) == 7);
		// Sorted by price, page 1 stops at the 10 万元 row; page 2 then adds 11 and 12.
		choose(list, R.id.paishi, 4, "价格");
		// The adapter count less footers is 9, which means prices 1 to 9 with no row added for the
		// 10万元 post. The sort also drops the keyword.
		waitFor(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 9);
		scrollToEnd(rows);
		waitFor(() -> shown(rows) == 11);
		clickRow(rows, 9);
		// Position 9 holds 11, so the unreadable row left no gap, no shift and no duplicate.
		assertTrue(nextStarted(list).getStringExtra("date").contains("\"price\":\"11\""));
	}

	@Test
	public void machineDetailShowsThePostAndItsActions() throws Exception {
		// The poster's account has a nickname so the profile page opened later has a name to show.
		server.store().addUser("13700000007", "pw", "老张");
		// The path is relative to the working directory; two copies of one picture give the detail
		// grid two cells.
		byte[] png = Files.readAllBytes(Paths.get("stubs/data/poster1.png"));
		Map<String, String> f = fields("catid", "1202", "cartype", "起重机", "brand", "小松", "version", "PC360",
				"worktime", "1200", "madetime", "2015", "price", "48", "conditions", "良好", "application", "租赁设备",
				"place", "江苏省南京", "contacts", "张工", "phone", "13700000007", "description", "保养好",
				"username", "13700000007");
		server.store().addPost(Store.SELL, f, Arrays.asList(png, png));
		// Catid 1202 lists under type 12 as a 起重机.
		IndexMaiChe list = start(IndexMaiChe.class, machines("12", "起重机"));
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> rows(rows) == 1);
		clickRow(rows, 0);
		IndexCarInfo info = start(IndexCarInfo.class, nextStarted(list));
		assertEquals("小松PC360", text(info, R.id.tv_title));
		assertEquals("48万元", text(info, R.id.tv_price));
		assertEquals("1200", text(info, R.id.tv_worktime));
		assertEquals("2015", text(info, R.id.tvmaketime));
		assertEquals("江苏省南京", text(info, R.id.tv_address));
		assertEquals("租赁设备", text(info, R.id.tv_yongtu));
		assertEquals("良好", text(info, R.id.tvchekuan));
		assertEquals("保养好", text(info, R.id.tv_info));
		assertEquals("张工:13700000007", text(info, R.id.tvphone));

		GridView pictures = (GridView) info.findViewById(R.id.grid);
		assertEquals(2, pictures.getAdapter().getCount());
		// Tapping the second picture opens the pager at position 1, and the pager shows item 1.
		clickRow(pictures, 1);
		Intent page = nextStarted(info);
		assertEquals(IndexImagePage.class.getName(), page.getComponent().getClassName());
		assertEquals(1, page.getIntExtra("position", -1));
		IndexImagePage pager = start(IndexImagePage.class, page);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

		info.findViewById(R.id.head_right).performClick();
		// Collecting while logged out shows a toast and opens the login screen.
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(info).getComponent().getClassName());
		signIn("13800000008", "买家");
		collect(info, "收藏成功！");
		// A second collect of the same post gets the 已经收藏！ reply, and the favourite stored on the
		// server carries the list's type, 12.
		collect(info, "已经收藏！");
		assertEquals("12", lastFavourite().get("type"));
		info.findViewById(R.id.btncallphone).performClick();
		Intent call = nextStarted(info);
		// The call button dials the poster's phone straight away with `ACTION_CALL`.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000007", call.getDataString());
		info.findViewById(R.id.btnuserperson).performClick();
		final UserPerson person = start(UserPerson.class, nextStarted(info));
		// The profile page loads the nickname from the server.
		waitFor(() -> "老张".equals(text(person, R.id.person_info_name)));
		assertEquals("13700000007", text(person, R.id.person_info_phone));
	}

	@Test
	public void wantedMachinesShowNoPriceOrHours() throws Exception {
		// An empty price and type 13 stand for a wanted machine.
		machine("1301", "推土机", "卡特彼勒", "", "河北省石家庄", "seller");
		IndexMaiChe list = start(IndexMaiChe.class, machines("13", "推土机"));
		// For type 13 the price filter header is hidden before any row loads.
		assertEquals(View.GONE, list.findViewById(R.id.lin_jg).getVisibility());
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> rows(rows) == 1);
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.jiage).getVisibility());
		clickRow(rows, 0);
		IndexCarInfo info = start(IndexCarInfo.class, nextStarted(list));
		assertEquals("卡特彼勒320D", text(info, R.id.tv_title));
		// The detail page hides the price and the whole worktime row.
		assertEquals(View.GONE, info.findViewById(R.id.tv_price).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.lin_wtime).getVisibility());
		assertEquals("河北省石家庄", text(info, R.id.tv_address));
	}

	@Test
	public void jobAdsAreListedSearchedAndOpened() throws Exception {
		// With no job ads at all, opening the list ends in the nothing-found toast.
		clear(Store.ZP);
		start(IndexQiuZhi.class);
		waitFor(() -> "没有搜索到内容".equals(ShadowToast.getTextOfLatestToast()));

		server.store().addUser("13700000011", "pw", "王经理");
		server.store().addPost(Store.ZP, fields("catid", "10", "title", "挖机司机", "companyname", "宏达工程",
				"place", "广州", "phone", "13700000011", "workback", "3", "numbers", "5", "jobtype", "司机",
				"highlights", "包吃住", "content", "有证", "username", "13700000011"));
		server.store().addPost(Store.ZP, fields("catid", "10", "title", "修理工", "companyname", "顺发机械",
				"username", "13700000011"));
		IndexQiuZhi ads = start(IndexQiuZhi.class);
		final ListView rows = (ListView) ads.findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// The ad added later is listed first.
		assertEquals("职位：修理工", rowText(rows, 0, R.id.item_zp_name));
		ads.findViewById(R.id.btsoushuo).performClick();
		// An empty keyword is rejected at once with a toast, without waiting for the server.
		assertEquals("请输入搜索的关键词", ShadowToast.getTextOfLatestToast());
		((EditText) ads.findViewById(R.id.edkeyword)).setText("司机");
		ads.findViewById(R.id.btsoushuo).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("公司：宏达工程", rowText(rows, 0, R.id.item_zp_zhiwei));

		clickRow(rows, 0);
		IndexQiuZhiInfo info = start(IndexQiuZhiInfo.class, nextStarted(ads));
		assertEquals("挖机司机", text(info, R.id.tvzhiwei));
		// The detail page adds 年 to the years of experience and 人 to the head count.
		assertEquals("3年", text(info, R.id.tvjingyan));
		assertEquals("5人", text(info, R.id.renshu));
		assertEquals("包吃住", text(info, R.id.liangd));
		assertEquals("有证", text(info, R.id.yaoqiu));
		assertEquals("宏达工程:13700000011", text(info, R.id.dianhuphonenum));
		signIn("13800000012", "求职者");
		collect(info, "收藏成功！");
		// The favourite for a job ad is stored with type 11.
		assertEquals("11", lastFavourite().get("type"));
		info.findViewById(R.id.callphone).performClick();
		assertEquals("tel:13700000011", nextStarted(info).getDataString());
		info.findViewById(R.id.btnusername).performClick();
		assertEquals("13700000011", nextStarted(info).getStringExtra("username"));
		// This runs after `signIn`, so the header button opens MyQiuZhi and not the login screen.
		ads.findViewById(R.id.head_right).performClick();
		assertEquals(MyQiuZhi.class.getName(), nextStarted(ads).getComponent().getClassName());
	}

	@Test
	public void jobAdSearchesThatFindNothingOrBreakOffSaySoAndKeepTheShownRows() throws Exception {
		clear(Store.ZP);
		server.store().addPost(Store.ZP, fields("catid", "10", "title", "电工", "companyname", "恒通"));
		server.store().addPost(Store.ZP, fields("catid", "10", "title", "焊工", "companyname", "恒通"));
		IndexQiuZhi ads = start(IndexQiuZhi.class);
		final ListView rows = (ListView) ads.findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// The 电工 row comes back without inputtime, so the search reply is dropped.
		server.store().posts(Store.ZP).get(0).remove("inputtime");
		((EditText) ads.findViewById(R.id.edkeyword)).setText("电");
		// The dialog shown before the search is kept so the wait can tell a new dialog from it.
		final Dialog before = ShadowDialog.getLatestDialog();
		ads.findViewById(R.id.btsoushuo).performClick();
		// A new dialog that has closed again marks the end of the dropped search.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		clickRow(rows, 0);
		// The list still holds what it showed before, with 焊工 first.
		assertTrue(nextStarted(ads).getStringExtra("date").contains("焊工"));
		((EditText) ads.findViewById(R.id.edkeyword)).setText("没有的职位");
		ads.findViewById(R.id.btsoushuo).performClick();
		// A search with no match ends in the nothing-found toast.
		waitFor(toastIs("没有搜索到内容"));
	}

	@Test
	public void jobSeekersAreListedSearchedAndOpened() throws Exception {
		server.store().addUser("13700000021", "pw", "小李");
		server.store().addPost(Store.YP, fields("catid", "10", "title", "挖掘机操作手", "name", "李强", "sex", "男",
				"brithday", "1990-01-01", "household", "河南", "educational", "高中", "salary", "8000",
				"phone", "13700000021", "workplace", "郑州", "jobtype", "操作手", "hytype", "工程机械",
				"jobback", "6", "username", "13700000021"));
		IndexZhaoPing seekers = start(IndexZhaoPing.class);
		// Before login, the header button opens the login screen.
		seekers.findViewById(R.id.head_right).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(seekers).getComponent().getClassName());
		final ListView rows = (ListView) seekers.findViewById(R.id.listview);
		// At least one row is enough here, because the seeker posts are not cleared first.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 1);
		((EditText) seekers.findViewById(R.id.edkeyword)).setText("操作手");
		seekers.findViewById(R.id.btsoushuo).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 1 && "姓名：李强".equals(rowText(rows, 0, R.id.item_zp_name)));
		((EditText) seekers.findViewById(R.id.edkeyword)).setText("没有的工种");
		seekers.findViewById(R.id.btsoushuo).performClick();
		// After the empty search, row 0 still opens 李强, so the shown rows are kept.
		waitFor(() -> "没有搜索到内容".equals(ShadowToast.getTextOfLatestToast()));

		clickRow(rows, 0);
		IndexZhaoPingInfo info = start(IndexZhaoPingInfo.class, nextStarted(seekers));
		assertEquals("李强", text(info, R.id.tvzhiwei));
		// The view ids are used as they stand: `renshu` holds the salary with 元 added, and
		// `tvzhiwei` holds the name.
		assertEquals("8000元", text(info, R.id.renshu));
		assertEquals("工程机械", text(info, R.id.leibie));
		assertEquals("6年", text(info, R.id.jingyan));
		assertEquals("李强:13700000021", text(info, R.id.tvfphonenum));
		signIn("13800000022", "老板");
		collect(info, "收藏成功！");
		// The favourite for a job seeker is stored with type 10.
		assertEquals("10", lastFavourite().get("type"));
		info.findViewById(R.id.btnphone).performClick();
		assertEquals("tel:13700000021", nextStarted(info).getDataString());
		info.findViewById(R.id.calluser).performClick();
		assertEquals(UserPerson.class.getName(), nextStarted(info).getComponent().getClassName());
		seekers.findViewById(R.id.head_right).performClick();
		// After login, the same header button opens ZhaoPiInfo.
		assertEquals(ZhaoPiInfo.class.getName(), nextStarted(seekers).getComponent().getClassName());
	}

	@Test
	public void pictureViewerSwipesAndSavesThePicture() throws Exception {
		// A plain activity hosts the grid, so the adapter is tested apart from any detail screen.
		Activity post = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(post);
		post.setContentView(grid);
		List<String> pictures = Arrays.asList("data/poster1.png", "data/poster2.png", "data/poster3.png");
		grid.setAdapter(new GridviewImageAdapter(post, pictures, pictures));
		// Idling the looper lays the grid out so its cells exist as children.
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(1).findViewById(R.id.gridview_image).performClick();
		Viewpager viewer = start(Viewpager.class, nextStarted(post));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager1);
		// The counter is 1-based: the second cell shows 2/3, and one swipe makes it 3/3.
		assertEquals("2/3", text(viewer, R.id.text_viewpager));
		swipeLeft(pager);
		assertEquals("3/3", text(viewer, R.id.text_viewpager));

		final ImageView shown = currentPage(pager);
		// Saving is tried only after the picture has loaded as a bitmap.
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
		shown.performLongClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.save_img).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("文件保存至"));
		// The toast text after its prefix is a path, and that file must exist.
		assertTrue(new File(toast.substring("文件保存至".length())).isFile());
		assertFalse(sheet.isShowing());
		// Saving must not recycle the bitmap that is on screen.
		assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void recycledCircleRowsShowTheirOwnPriceAndAvatar() throws Exception {
		// Each adapter binds an entry into the row it showed another entry in.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(host);
		Gson gson = new Gson();
		CircleFriendAdapter posts = new CircleFriendAdapter(host, new ArrayList<CircleFriendEntity>(Arrays.asList(
				gson.fromJson("{hdimg:'',title:'求购吊车'}", CircleFriendEntity.class),
				gson.fromJson("{hdimg:'',title:'出售挖机',price:'12'}", CircleFriendEntity.class))));
		// An entry without a price hides the price view as INVISIBLE; binding a priced entry into
		// the same row makes it VISIBLE again.
		View row = posts.getView(0, null, parent);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.list_carjiage).getVisibility());
		posts.getView(1, row, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_carjiage).getVisibility());

		Evalution withAvatar = new Evalution(), without = new Evalution();
		withAvatar.setHdimg("/data/poster1.png");
		withAvatar.setContent("好车");
		without.setContent("多少钱");
		CommentListViewAdapter comments = new CommentListViewAdapter(host, Arrays.asList(withAvatar, without));
		View line = comments.getView(0, null, parent);
		final ImageView avatar = (ImageView) line.findViewById(R.id.conmment_friend_info_headimg);
		// Waiting for a drawable with a resource id of -1 means the avatar was loaded from
		// `hdimg`, not from a resource.
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
		comments.getView(1, line, parent);
		// The entry without an avatar, bound into the same row, falls back to `ic_my_abnormal`
		// rather than keeping the loaded picture.
		assertEquals(R.drawable.ic_my_abnormal, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	// ---- helpers ----

	private static void machine(String catid, String cartype, String brand, String price, String place, String user) {
		// The version is 320D for 卡特彼勒 and PC200 otherwise, and worktime is fixed at 100, which is
		// where titles such as 卡特彼勒320D and 小时数100 come from.
		server.store().addPost(Store.SELL, fields("catid", catid, "cartype", cartype, "brand", brand, "version",
				brand.equals("卡特彼勒") ? "320D" : "PC200", "price", price, "worktime", "100", "place", place,
				"username", user));
	}

	/** The intent a cell of the home page's grid sends. */
	private static Intent machines(String tyeid, String content) {
		// Matches the bundle the home grid sends, as checked in the home page test.
		Bundle data = new Bundle();
		data.putString("tyeid", tyeid);
		data.putString("content", content);
		return new Intent().putExtra("data", data);
	}

	private static void clear(String kind) {
		for (Map<String, Object> row : server.store().posts(kind)) {
			// Each post of that kind is deleted through its `id`.
			server.store().deletePost(kind, (Integer) row.get("id"));
		}
	}

	private static void signIn(String username, String nickname) {
		// The account is created on the server before it is saved as logged in, so server calls
		// that look up the user can find it.
		server.store().addUser(username, "pw", nickname);
		login(username, nickname);
	}

	private static Map<String, Object> lastFavourite() {
		List<Map<String, Object>> all = server.store().favourites();
		// Takes the newest favourite; with none stored, `get(-1)` throws.
		return all.get(all.size() - 1);
	}

	private static void collect(Activity info, final String toast) throws Exception {
		// Clearing first means a toast from an earlier call cannot satisfy the wait.
		ShadowToast.reset();
		info.findViewById(R.id.head_right).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens a filter header's list, waits for its items and picks one. */
	private static void choose(Activity list, int header, final int items, String name) throws Exception {
		list.findViewById(header).performClick();
		final ListView choices = (ListView) list.findViewById(R.id.listtye);
		// The item count is waited for because the brand and province lists come from the server.
		waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == items);
		for (int i = 0; i < items; i++) {
			if (name.equals(((Map<?, ?>) choices.getAdapter().getItem(i)).get("name"))) {
				clickRow(choices, i);
				// Picking an item writes its name into the header.
				assertEquals(name, text(list, header));
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	/** The rows the list itself counts, which a missed notify leaves behind its adapter. */
	private static int shown(ListView list) {
		// A ListView's own count changes only when it hears of the adapter's change.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** Poster pages showing their picture. */
	private static int pictures(ViewPager pager) {
		int n = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page counts once its background is a bitmap.
			n += pager.getChildAt(i).getBackground() instanceof BitmapDrawable ? 1 : 0;
		}
		return n;
	}

	private static int rows(ListView list) {
		// The footer is subtracted because the list's adapter counts footer views as items.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static View row(AbsListView list, int position) {
		// Idling first lets pending layout finish, so the visible positions are current.
		shadowOf(Looper.getMainLooper()).idle();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Children are indexed from the first visible position, not from 0.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowText(AbsListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static void clickRow(AbsListView list, int position) {
		// The row view and its id are passed, as a real tap would pass them.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** Drags the list up slowly, gesture after gesture, until its end shows, and lets go as a user does. */
	private static void scrollToEnd(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		// Each gesture starts 5 px above the bottom edge and moves 20 px every 50 ms; with a
		// height of 500 that is 25 moves, from y 495 to -5.
		float x = list.getWidth() / 2f;
		for (int gesture = 0; gesture < 50; gesture++) {
			long t = SystemClock.uptimeMillis();
			float y = list.getHeight() - 5;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			while (y > 5) {
				y -= 20;
				t += 50;
				list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
			}
			// Holding still for 1000 ms before lifting leaves no fling speed, so the list stops
			// where the finger stopped.
			t += 1000;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
			// The last position includes any footer, so the loop stops once the footer is shown;
			// after 50 gestures it gives up.
			if (list.getLastVisiblePosition() >= list.getCount() - 1) {
				return;
			}
		}
		throw new AssertionError("list did not reach its end");
	}

	private static void swipeLeft(View pager) {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Starting 10 px from the right edge and moving 20 px every 20 ms makes a fast swipe,
		// which moves the pager one page.
		float x = pager.getWidth() - 10, y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		while (x > 10) {
			x -= 20;
			t += 20;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ImageView currentPage(ViewPager pager) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages sit at their index times the pager width, so the current page's child has a
			// left edge of `currentItem * width`.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ImageView) pager.getChildAt(i).findViewById(R.id.DragImageView1);
			}
		}
		throw new AssertionError("no page shown");
	}
}
