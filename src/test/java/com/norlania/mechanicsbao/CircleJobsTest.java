/*
 * Robolectric tests of the friends circle, albums, post details, comment list and nearby map, run
 * against the class-wide StubServer from AppTest. Each test seeds the server's Store, saves a
 * login, starts activities with the intents they would receive, clicks views, and polls waitFor
 * with Callables built by the helpers at the bottom. Row helpers read through the wrapped adapter,
 * so row numbers ignore headers and footers. answering and stubAgain swap in a plain HttpServer
 * whose handler shares the static canned and answers fields with the test thread.
 */
package com.norlania.mechanicsbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.norlania.mechanicsbao.base.RongCloudEvent;
import com.norlania.mechanicsbao.contacts.ContactUserInfoActivity;
import com.norlania.mechanicsbao.contacts.DemoNotificationReceiver;
import com.norlania.mechanicsbao.emoji.EmojiUtil;
import com.norlania.mechanicsbao.entity.UnRead;
import com.norlania.mechanicsbao.tools.FileTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.find.CircleFriend;
import com.norlania.mechanicsbao.ui.find.CircleFriendInfoActivity2;
import com.norlania.mechanicsbao.ui.find.CircleFriendInfoActivity;
import com.norlania.mechanicsbao.ui.find.CommentActivity;
import com.norlania.mechanicsbao.ui.find.FindFragment;
import com.norlania.mechanicsbao.ui.find.FriendGridViewAdapter;
import com.norlania.mechanicsbao.ui.find.MyCircleFriendActivity;
import com.norlania.mechanicsbao.ui.find.NearbyRent;
import com.norlania.mechanicsbao.ui.find.PublicFriendsItemActivity;
import com.norlania.mechanicsbao.ui.find.WorldCircleActivity;
import com.norlania.mechanicsbao.ui.index.IndexMaiChe;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import stubserver.Store;
import stubserver.StubServer;

public class CircleJobsTest extends AppTest {
	/**
	 * JUnit makes a new instance for each test, so the field initialisers below give each test its
	 * own users. With users at 1 they are 1370000001, 1370000011 and 1370000021, and the ninth
	 * character (0, 1 or 2) keeps the three kinds apart for any count.
	 */
	private static int users = 0;
	/** Users of their own for each test (the server lives for the whole class). */
	private final String ME = "137000000" + (++users), FRIEND = "137000001" + users, OTHER = "137000002" + users;

	/**
	 * Follows the path from a chat avatar: the contact page, then its go-friend row, then the
	 * album, whose first page holds 10 of the 12 posts, newest first. Two footer taps load the
	 * other 2 and then show the end text with no new rows. After a new post, a refresh gives one
	 * page of 10 led by that post. With the network off, a new album started from the same intent
	 * shows that page without waitFor, so it is ready as the screen starts, with nothing fetched.
	 */
	@Test
	public void albumOpensFromTheChatPortraitPagesAndShowsItsCacheOffline() throws Exception {
		Store st = server.store();
		st.addUser(FRIEND, "pw", "老王");
		for (int i = 1; i <= 12; i++) {
			st.addPost(Store.CIRCLE, fields("username", FRIEND, "content", "动态" + i, "address", "北京"));
		}
		login(ME, "小李");

		// A plain Activity gives onUserPortraitClick a context to start the contact page from.
		Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
		RongCloudEvent.getInstance().onUserPortraitClick(chat, Conversation.ConversationType.PRIVATE,
				new UserInfo(FRIEND, "老王", Uri.parse("")));
		ContactUserInfoActivity contact = start(ContactUserInfoActivity.class, nextStarted(chat));
		contact.findViewById(R.id.linear_go_friend).performClick();
		Intent toAlbum = nextStarted(contact);
		final MyCircleFriendActivity album = start(MyCircleFriendActivity.class, toAlbum);
		final ListView list = (ListView) album.findViewById(R.id.circleFriend_listviews);
		waitFor(rowsAre(list, 10));
		assertEquals("动态12", text(album, list, 0, R.id.my_friend_item_content));
		assertEquals("老王", text(album, R.id.head_left_text));

		album.findViewById(R.id.xlistview_footer_hint).performClick();
		waitFor(rowsAre(list, 12));
		album.findViewById(R.id.xlistview_footer_hint).performClick();
		waitFor(shows(album, R.id.xlistview_footer_hint, "-----------.-----------"));
		assertEquals(12, rows(list));

		st.addPost(Store.CIRCLE, fields("username", FRIEND, "content", "新动态"));
		album.onRefresh();
		waitFor(rowShows(album, list, 0, R.id.my_friend_item_content, "新动态"));
		assertEquals(10, rows(list));

		album.findViewById(R.id.iv_head_img).performClick();
		Intent owner = nextStarted(album);
		assertEquals(ContactUserInfoActivity.class.getName(), owner.getComponent().getClassName());
		assertEquals(FRIEND, owner.getStringExtra("userid"));

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MyCircleFriendActivity offline = start(MyCircleFriendActivity.class, toAlbum);
		ListView cached = (ListView) offline.findViewById(R.id.circleFriend_listviews);
		assertEquals(10, rows(cached));
		assertEquals("新动态", text(offline, cached, 0, R.id.my_friend_item_content));
	}

	/**
	 * Own album (mymodel extra) with external storage mounted. The background tap opens a popup
	 * whose pick-photo button requests ACTION_PICK. After the picked result the screen asks for a
	 * crop whose output extra is a file Uri; the test writes an 80x60 blue JPEG there and answers
	 * RESULT_OK. The test ends once the server's friendqimg equals the saved friendhdimg
	 * preference.
	 */
	@Test
	public void ownAlbumChangesItsBackground() throws Exception {
		server.store().addUser(ME, "pw", "小李");
		login(ME, "小李");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyCircleFriendActivity album = start(MyCircleFriendActivity.class, new Intent()
				.putExtra("mymodel", "mymodel").putExtra("userid", ME).putExtra("nikename", "小李"));
		album.findViewById(R.id.rl_click_replace_background).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(album).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		final Map<String, String> user = server.store().user(ME);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user.get("friendqimg") != null && user.get("friendqimg").equals(pref("friendhdimg"));
			}
		});
		// The stored value starts with /uploads/. Removing that prefix gives the file's name in
		// the server's uploads folder, and that file must not be empty.
		assertTrue(new File(server.store().uploadsDir(), user.get("friendqimg").substring("/uploads/".length()))
				.length() > 0);
	}

	/**
	 * Opens one detail screen for a friend's post and one for the user's own post. On the friend's
	 * post the delete icon is hidden, each sent comment moves the count label and appears at row
	 * 0, and the server counts 2. Like then unlike give the two toasts, with dz at 1 after the
	 * like. The chat, emoji and avatar buttons are checked. On the own post, confirming delete
	 * finishes the screen, empties the album it was opened from and removes the post.
	 */
	@Test
	public void postDetailCommentsLikesChatsAndDeletes() throws Exception {
		Store st = server.store();
		st.addUser(FRIEND, "pw", "老王");
		st.addUser(ME, "pw", "小李");
		int theirs = st.addPost(Store.CIRCLE, fields("username", FRIEND, "content", "在工地", "address", "北京"));
		int mine = st.addPost(Store.CIRCLE, fields("username", ME, "content", "我的车"));
		login(ME, "小李");

		final CircleFriendInfoActivity info = openFromAlbum(FRIEND, "老王", 0);
		waitFor(shows(info, R.id.cicle_friend_info_content, "在工地"));
		assertEquals("老王", text(info, R.id.cicle_friend_info_name));
		assertFalse(info.findViewById(R.id.head_right_image).isShown());
		ListView comments = (ListView) info.findViewById(R.id.cicle_friend_info_listView);
		for (String words : new String[] { "好车", "多少钱" }) {
			((EditText) info.findViewById(R.id.cicle_friend_info_editText)).setText(words);
			info.findViewById(R.id.cicle_friend_info_buttons).performClick();
			waitFor(shows(info, R.id.cicle_friend_info_comments, words.equals("好车") ? "热门留言(1)" : "热门留言(2)"));
			assertEquals(words, text(info, comments, 0, R.id.conmment_friend_info_content));
		}
		assertEquals(2, ask("talk", "get_friendarc", "id", "" + theirs).getJSONArray("data").getJSONObject(0).getInt("count"));

		info.findViewById(R.id.cicle_friend_info_likeimg).performClick();
		waitFor(toastIs("得到一枚赞，好鸡冻!"));
		assertEquals(1, ask("talk", "get_friendarc", "id", "" + theirs, "user_id", ME).getJSONArray("data").getJSONObject(0).getInt("dz"));
		info.findViewById(R.id.cicle_friend_info_likeimg).performClick();
		waitFor(toastIs("居然不爱我了，受伤!"));

		info.findViewById(R.id.cicle_friend_info_taketext).performClick();
		assertEquals(FRIEND, RongIM.getInstance().getLastStarted().getQueryParameter("targetId"));

		info.findViewById(R.id.image_face).performClick();
		assertTrue(info.findViewById(R.id.Container).isShown());
		GridView faces = (GridView) info.findViewById(R.id.face_grid);
		faces.performItemClick(faces, 0, 0);
		assertEquals(EmojiUtil.EMOJIS[0], text(info, R.id.cicle_friend_info_editText));

		info.findViewById(R.id.cicle_friend_info_headimg).performClick();
		Intent poster = nextStarted(info);
		assertEquals(MyCircleFriendActivity.class.getName(), poster.getComponent().getClassName());
		assertEquals(FRIEND, poster.getStringExtra("userid"));

		final CircleFriendInfoActivity own = openFromAlbum(ME, "小李", 0);
		waitFor(shows(own, R.id.cicle_friend_info_content, "我的车"));
		own.findViewById(R.id.head_right_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// albumList now holds the user's own album, set by the second openFromAlbum call.
				return own.isFinishing() && rows(albumList) == 0;
			}
		});
		assertEquals(null, st.post(mine));
	}

	/**
	 * Two comments on the user's post, then the chat signal, which must set the notification flag.
	 * Tapping the push notification opens CommentActivity, which lists both comments at once,
	 * newest first; the server's unread list for the user then empties. A row opens
	 * CircleFriendInfoActivity2 with two comments and the delete icon. After the list is closed, a
	 * new list is empty. A third comment and signal give exactly 1 row, checked again after settle
	 * so no duplicate arrives late.
	 */
	@Test
	public void newCommentSignalFillsTheCommentListNewestFirst() throws Exception {
		Store st = server.store();
		st.addUser(FRIEND, "pw", "老王");
		st.addUser(ME, "pw", "小李");
		int mine = st.addPost(Store.CIRCLE, fields("username", ME, "content", "我的车"));
		comment(mine, FRIEND, "车不错");
		comment(mine, FRIEND, "多少钱");
		login(ME, "小李");

		newCommentMessage("2");
		assertTrue(SharedPreferencesConfig.getBoolConfig2(RuntimeEnvironment.getApplication(), "DEFAULT_NOTIFACATION"));

		new DemoNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
						new PushNotificationMessage(Conversation.ConversationType.SYSTEM, "system", "评论")));
		// The receiver starts the activity from the application, so the intent is read from the
		// application's shadow.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CommentActivity list = start(CommentActivity.class, open);
		ListView rows = (ListView) list.findViewById(R.id.comment_listView);
		assertEquals(2, rows(rows));
		assertEquals("多少钱", text(list, rows, 0, R.id.comment_item_content));
		assertEquals("老王", text(list, rows, 0, R.id.comment_item_name));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ask("talk", "get_evalution", "username", ME).getJSONArray("data").length() == 0;
			}
		});

		rows.performItemClick(rows, 0, 0);
		CircleFriendInfoActivity2 detail = start(CircleFriendInfoActivity2.class, nextStarted(list));
		waitFor(shows(detail, R.id.cicle_friend_info_content, "我的车"));
		assertEquals("热门留言(2)", text(detail, R.id.cicle_friend_info_comments));
		assertTrue(detail.findViewById(R.id.head_right_image).isShown());

		list.findViewById(R.id.head_right).performClick();
		assertTrue(list.isFinishing());
		CommentActivity again = start(CommentActivity.class);
		assertEquals(0, rows((ListView) again.findViewById(R.id.comment_listView)));
		settle();
		comment(mine, FRIEND, "第三条");
		newCommentMessage("1");
		CommentActivity third = start(CommentActivity.class);
		waitFor(rowsAre((ListView) third.findViewById(R.id.comment_listView), 1));
		settle();
		assertEquals(1, rows((ListView) third.findViewById(R.id.comment_listView)));
	}

	/**
	 * ME is friends with FRIEND only, so the circle lists 3 of the 4 posts: ME's, FRIEND's sale
	 * post shown as brand and version over its description, and FRIEND's circle post, but not
	 * OTHER's. A like and a comment sent from a detail screen update row 2's counters in the
	 * circle that is still open. A post published from the head button comes first after
	 * onRefresh. The new-comment link appears only after the signal, shows the count, opens
	 * CommentActivity and hides again. The world page also lists OTHER's post.
	 */
	@Test
	public void friendsCircleListsFriendsPostsAndFollowsTheDetail() throws Exception {
		Store st = server.store();
		st.addUser(FRIEND, "pw", "老王");
		st.addUser(ME, "pw", "小李");
		st.addUser(OTHER, "pw", "路人");
		st.addFriends(ME, FRIEND);
		st.addPost(Store.CIRCLE, fields("username", FRIEND, "content", "朋友动态"));
		st.addPost(Store.SELL, fields("username", FRIEND, "catid", "901", "brand", "卡特", "version", "320D",
				"description", "九成新", "phone", FRIEND));
		st.addPost(Store.CIRCLE, fields("username", OTHER, "content", "路人动态"));
		int mine = st.addPost(Store.CIRCLE, fields("username", ME, "content", "我的动态"));
		login(ME, "小李");

		final CircleFriend circle = start(CircleFriend.class);
		final ListView list = (ListView) circle.findViewById(R.id.circleFriend_listview);
		waitFor(rowsAre(list, 3));
		assertEquals("我的动态", text(circle, list, 0, R.id.iv_friend_item_content));
		assertEquals("卖车信息—卡特 320D\n九成新", text(circle, list, 1, R.id.iv_friend_item_content));
		assertEquals("老王", text(circle, list, 2, R.id.iv_friend_item_name));

		// Item positions count the list's header views, so data row i is at position i + 2:
		// position 3 opens the sale post and position 4 the circle post.
		list.performItemClick(list, 3, 0);
		CircleFriendInfoActivity listing = start(CircleFriendInfoActivity.class, nextStarted(circle));
		waitFor(shows(listing, R.id.cicle_friend_info_content, null));
		assertTrue(text(listing, R.id.cicle_friend_info_content).contains("九成新"));

		list.performItemClick(list, 4, 0);
		CircleFriendInfoActivity info = start(CircleFriendInfoActivity.class, nextStarted(circle));
		info.findViewById(R.id.cicle_friend_info_likeimg).performClick();
		waitFor(rowShows(circle, list, 2, R.id.iv_friend_item_likenumber, "1"));
		((EditText) info.findViewById(R.id.cicle_friend_info_editText)).setText("赞");
		info.findViewById(R.id.cicle_friend_info_buttons).performClick();
		waitFor(rowShows(circle, list, 2, R.id.iv_friend_item_takenumber, "1"));

		circle.findViewById(R.id.head_right_image).performClick();
		PublicFriendsItemActivity publish = start(PublicFriendsItemActivity.class, nextStarted(circle));
		((EditText) publish.findViewById(R.id.public_content)).setText("刚发的");
		publish.findViewById(R.id.head_right).performClick();
		waitFor(toastIs("发布成功"));
		circle.onRefresh();
		waitFor(rowShows(circle, list, 0, R.id.iv_friend_item_content, "刚发的"));

		final TextView link = (TextView) circle.findViewById(R.id.head_list_pinglun);
		assertFalse(link.isShown());
		comment(mine, FRIEND, "不错");
		newCommentMessage("1");
		assertTrue(link.isShown());
		assertEquals("1条新评论", link.getText().toString());
		link.performClick();
		assertEquals(CommentActivity.class.getName(), nextStarted(circle).getComponent().getClassName());
		assertFalse(link.isShown());

		WorldCircleActivity world = start(WorldCircleActivity.class);
		waitFor(rowShows(world, (ListView) world.findViewById(R.id.circleFriend_listview), 2,
				R.id.iv_friend_item_content, "路人动态"));
	}

	/**
	 * The stub.location properties set where the user is. With typeID 12 the map gets markers only
	 * for the two 1201 posts that have coordinates; the post without coordinates and the 901 sale
	 * post get none. Marker 0 is the 116.41 post, whose tap toasts its place, and the head button
	 * opens the chat's conversation list.
	 */
	@Test
	public void nearbyShowsThePostsAroundTheUserAsMarkers() throws Exception {
		Store st = server.store();
		st.addUser(FRIEND, "pw", "老王");
		st.addPost(Store.SELL, fields("username", FRIEND, "catid", "1201", "place", "北京东城", "long", "116.41", "lat", "39.91"));
		st.addPost(Store.SELL, fields("username", FRIEND, "catid", "1201", "place", "天津", "long", "117.2", "lat", "39.1"));
		st.addPost(Store.SELL, fields("username", FRIEND, "catid", "1201", "place", "不在地图上"));
		st.addPost(Store.SELL, fields("username", FRIEND, "catid", "901", "place", "卖车的", "long", "116.4", "lat", "39.9"));
		System.setProperty("stub.location.lat", "39.9042");
		System.setProperty("stub.location.lng", "116.4074");

		NearbyRent nearby = start(NearbyRent.class, new Intent().putExtra("typeID", 12));
		final BaiduMap map = ((MapView) nearby.findViewById(R.id.bmapView)).getMap();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getOverlays().size() == 2;
			}
		});
		assertEquals("天津", map.getOverlays().get(1).getTitle());
		Marker near = map.getOverlays().get(0);
		assertEquals(116.41, near.getPosition().longitude, 1e-9);
		map.getOnMarkerClickListener().onMarkerClick(near);
		assertEquals("北京东城", ShadowToast.getTextOfLatestToast());

		nearby.findViewById(R.id.head_right).performClick();
		assertEquals("conversationlist", RongIM.getInstance().getLastStarted().getLastPathSegment());
	}

	// ---- rules and error paths ----

	@Test
	public void anEmptyCommentIsNotSentAndListingsShowTheirKindOfDetail() throws Exception {
		Store st = server.store();
		st.addUser(FRIEND, "pw", "老王");
		int ad = st.addPost(Store.ZP, fields("username", FRIEND, "companyname", "某工程公司", "title", "招司机"));
		st.addPost(Store.YP, fields("username", FRIEND, "name", "张三", "title", "找工作", "phone", ""));
		login(ME, "小李");

		CircleFriendInfoActivity seeker = openFromAlbum(FRIEND, "老王", 0);
		waitFor(shows(seeker, R.id.cicle_friend_info_content, null));
		assertTrue(text(seeker, R.id.cicle_friend_info_content).startsWith("-----求职信息-----"));
		assertTrue(text(seeker, R.id.cicle_friend_info_content).contains("张三"));
		CircleFriendInfoActivity job = openFromAlbum(FRIEND, "老王", 1);
		waitFor(shows(job, R.id.cicle_friend_info_content, null));
		assertTrue(text(job, R.id.cicle_friend_info_content).startsWith("-----招聘信息-----"));
		assertTrue(text(job, R.id.cicle_friend_info_content).contains("某工程公司"));

		job.findViewById(R.id.cicle_friend_info_buttons).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, ask("sale", "get_zpfriend", "id", "" + ad).getJSONArray("data").getJSONObject(0).getInt("count"));
	}

	/**
	 * FindFragment is hosted in a bare FragmentActivity. Its buy-car tile passes 13 under tyeid in
	 * the data bundle, and the list it opens has its title and holds only the 1301 post, not the
	 * 901 post.
	 */
	@Test
	public void findTilesOpenTheListingsOfTheirCategory() throws Exception {
		Store st = server.store();
		st.addPost(Store.SELL, fields("username", FRIEND, "catid", "1301", "brand", "求购卡特"));
		st.addPost(Store.SELL, fields("username", FRIEND, "catid", "901", "brand", "出售小松"));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FindFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();

		host.findViewById(R.id.vicinity_buycar).performClick();
		Intent tile = nextStarted(host);
		assertEquals("13", tile.getBundleExtra("data").getString("tyeid"));
		IndexMaiChe list = start(IndexMaiChe.class, tile);
		assertEquals("买车", text(list, R.id.head_cent));
		waitFor(rowsAre((ListView) list.findViewById(R.id.listview), 1));
	}

	/**
	 * ME already likes the own post through a direct dianzan request, so the detail opened from
	 * the comment list has to know that: the first tap unlikes, as the unlike toast shows. The
	 * friends circle, open the whole time, keeps row 0 as FRIEND's newer post with 0 likes, so the
	 * change to ME's post reached no other row.
	 */
	@Test
	public void theDetailOpenedFromACommentKnowsItsLikeAndLeavesTheFriendsCircleRowsAlone() throws Exception {
		Store st = server.store();
		st.addUser(FRIEND, "pw", "老王");
		st.addUser(ME, "pw", "小李");
		st.addFriends(ME, FRIEND);
		int mine = st.addPost(Store.CIRCLE, fields("username", ME, "content", "我的车"));
		st.addPost(Store.CIRCLE, fields("username", FRIEND, "content", "朋友的车"));
		comment(mine, FRIEND, "好");
		ask("talk", "dianzan", "id", "" + mine, "user_id", ME);
		login(ME, "小李");
		final CircleFriend circle = start(CircleFriend.class);
		final ListView list = (ListView) circle.findViewById(R.id.circleFriend_listview);
		waitFor(rowsAre(list, 2));

		newCommentMessage("1");
		CommentActivity comments = start(CommentActivity.class);
		ListView rows = (ListView) comments.findViewById(R.id.comment_listView);
		rows.performItemClick(rows, 0, 0);
		CircleFriendInfoActivity2 detail = start(CircleFriendInfoActivity2.class, nextStarted(comments));
		waitFor(shows(detail, R.id.cicle_friend_info_content, "我的车"));
		detail.findViewById(R.id.cicle_friend_info_likeimg).performClick();
		waitFor(toastIs("居然不爱我了，受伤!"));
		settle();
		assertEquals("朋友的车", text(circle, list, 0, R.id.iv_friend_item_content));
		assertEquals("0", text(circle, list, 0, R.id.iv_friend_item_likenumber));
	}

	/**
	 * A comment list opened and destroyed before the comment arrives must not consume it. After
	 * the signal, the notification flag is set and the server still holds 1 unread comment for ME.
	 */
	@Test
	public void aClosedCommentListMissesNoLaterComment() throws Exception {
		Store st = server.store();
		st.addUser(FRIEND, "pw", "老王");
		int mine = st.addPost(Store.CIRCLE, fields("username", ME, "content", "我的车"));
		login(ME, "小李");
		Robolectric.buildActivity(CommentActivity.class).setup().pause().stop().destroy();
		settle();

		comment(mine, FRIEND, "还在吗");
		newCommentMessage("1");
		settle();
		assertTrue(SharedPreferencesConfig.getBoolConfig2(RuntimeEnvironment.getApplication(), "DEFAULT_NOTIFACATION"));
		assertEquals(1, ask("talk", "get_evalution", "username", ME).getJSONArray("data").length());
	}

	/**
	 * While the backend answers 500, a refresh must still end, which shows as the progress bar
	 * going GONE. A footer tap then sends a second request, which also fails. stubAgain brings
	 * fresh data, hence albumOf again, and the next footer tap brings the 11th row, so the failed
	 * page 2 is asked for again rather than skipped.
	 */
	@Test
	public void anAlbumPageThatFailsIsAskedForAgainAndItsRefreshEnds() throws Exception {
		albumOf(FRIEND, 11);
		login(ME, "小李");
		MyCircleFriendActivity album = start(MyCircleFriendActivity.class, new Intent().putExtra("mymodel", "other")
				.putExtra("userid", FRIEND).putExtra("nikename", "老王").putExtra("hdimg", ""));
		ListView list = (ListView) album.findViewById(R.id.circleFriend_listviews);
		waitFor(rowsAre(list, 10));

		HttpServer down = answering(null);
		try {
			album.onRefresh();
			waitFor(gone(album.findViewById(R.id.head_progressBar)));
			album.findViewById(R.id.xlistview_footer_hint).performClick();
			waitFor(answered(2));
			settle();
		} finally {
			stubAgain(down);
		}
		albumOf(FRIEND, 11);
		album.findViewById(R.id.xlistview_footer_hint).performClick();
		waitFor(rowsAre(list, 11));
	}

	/**
	 * With canned replies, the detail gets a post whose myinfo holds only a nickname, and it must
	 * still show the content and the name. The world page then gets an empty data array. before
	 * records the answer count, so the wait needs one more reply, and the page must end with no
	 * rows.
	 */
	@Test
	public void aPostWhosePosterHasNoAvatarAndAWorldPageWithoutMyinfoShowWithoutCrashing() throws Exception {
		login(ME, "小李");
		HttpServer down = answering("{\"state\":\"1\",\"data\":[{\"id\":\"7\",\"user_id\":\"" + FRIEND + "\",\"content\":\"在工地\","
				+ "\"hdimg\":\"/uploads/a.jpg\",\"count\":0,\"dz\":2}],\"myinfo\":[{\"nickname\":\"老王\"}]}");
		try {
			CircleFriendInfoActivity2 detail = start(CircleFriendInfoActivity2.class, new Intent().putExtra("info",
					new UnRead(1, "7", "7", FRIEND, "1", "好", "", "", OTHER, "", "")));
			waitFor(shows(detail, R.id.cicle_friend_info_content, "在工地"));
			assertEquals("老王", text(detail, R.id.cicle_friend_info_name));

			canned = "{\"state\":\"1\",\"data\":[]}";
			int before = answers;
			WorldCircleActivity world = start(WorldCircleActivity.class);
			waitFor(answered(before + 1));
			settle();
			assertEquals(0, rows((ListView) world.findViewById(R.id.circleFriend_listview)));
		} finally {
			stubAgain(down);
		}
	}

	/**
	 * The down at y 10 and up at y 1000 make a 990 pixel pull, far past the threshold, so
	 * XListView starts a refresh and sets its refreshing hint. The hint is back to 下拉刷新 at once
	 * only if the offline refresh has already ended. Offline, the footer loads cached page 2 to
	 * reach 20 rows and shows the end text, and a second tap adds nothing. Once the saved network
	 * is restored, a tap fetches page 3 and the list has 21 rows.
	 */
	@Test
	public void theFriendsCircleOfflineEndsItsRefreshAndLoadsOnlyCachedPages() throws Exception {
		Store st = server.store();
		st.addUser(ME, "pw", "小李");
		for (int i = 1; i <= 21; i++) {
			st.addPost(Store.CIRCLE, fields("username", ME, "content", "动态" + i));
		}
		login(ME, "小李");
		CircleFriend online = start(CircleFriend.class);
		ListView first = (ListView) online.findViewById(R.id.circleFriend_listview);
		waitFor(rowsAre(first, 10));
		online.findViewById(R.id.xlistview_footer_hint).performClick();
		waitFor(rowsAre(first, 20)); // pages 1 and 2 are cached, page 3 is not

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		CircleFriend circle = start(CircleFriend.class);
		ListView list = (ListView) circle.findViewById(R.id.circleFriend_listview);
		assertEquals(10, rows(list));
		// pulled down to refresh
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1000, 0));
		assertEquals("下拉刷新", text(circle, R.id.xlistview_header_hint));

		TextView footer = (TextView) circle.findViewById(R.id.xlistview_footer_hint);
		footer.performClick();
		assertEquals(20, rows(list));
		assertEquals("------------.------------", footer.getText().toString());
		footer.performClick(); // no page 3 offline
		settle();
		shadowOf(cm).setActiveNetworkInfo(network);
		footer.performClick();
		waitFor(rowsAre(list, 21));
	}

	/**
	 * fixesOf adds a recording listener after create and before the client starts, so fixes holds
	 * every location the client reports. Replaying the first location through the screen's
	 * myListener after a new post must add only the new marker, 2 in all. After destroy, a
	 * replayed location adds nothing. A screen destroyed right after create records no location,
	 * so locating stopped with it.
	 */
	@Test
	public void nearbyShowsEachPostOnceAndStopsLocatingWhenClosed() throws Exception {
		Store st = server.store();
		st.addUser(FRIEND, "pw", "老王");
		st.addPost(Store.SELL, fields("username", FRIEND, "catid", "1401", "place", "北京东城", "long", "116.41", "lat", "39.91"));
		ActivityController<NearbyRent> screen = Robolectric.buildActivity(NearbyRent.class,
				new Intent().putExtra("typeID", 14)).create();
		final List<BDLocation> fixes = fixesOf(screen.get());
		screen.start().postCreate(null).resume().visible();
		final BaiduMap map = ((MapView) screen.get().findViewById(R.id.bmapView)).getMap();
		waitFor(atLeastMarkers(map, 1));

		st.addPost(Store.SELL, fields("username", FRIEND, "catid", "1401", "place", "天津", "long", "117.2", "lat", "39.1"));
		screen.get().myListener.onReceiveLocation(fixes.get(0)); // the client's next fix
		waitFor(atLeastMarkers(map, 2));
		settle();
		assertEquals(2, map.getOverlays().size());

		st.addPost(Store.SELL, fields("username", FRIEND, "catid", "1401", "place", "唐山", "long", "118.2", "lat", "39.6"));
		screen.pause().stop().destroy();
		screen.get().myListener.onReceiveLocation(fixes.get(0)); // a fix arriving after the screen closed
		settle();
		assertEquals(2, map.getOverlays().size());

		ActivityController<NearbyRent> closed = Robolectric.buildActivity(NearbyRent.class,
				new Intent().putExtra("typeID", 14)).create();
		List<BDLocation> late = fixesOf(closed.get());
		closed.destroy(); // before the first fix comes
		settle();
		assertTrue(late.isEmpty());
	}

	/**
	 * With storage removed, the pick-photo button only toasts and starts no activity for result.
	 */
	@Test
	public void pickingABackgroundWithoutAnSdCardSaysSo() throws Exception {
		login(ME, "小李");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CircleFriend circle = start(CircleFriend.class);
		circle.findViewById(R.id.rl_click_replace_background).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		assertEquals("请确认已经插入SD卡", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(circle).getNextStartedActivityForResult());
	}

	/**
	 * The adapter gets one path and one empty string. Measuring and laying out at 480x800 must
	 * give two child cells, so the empty path still produces a cell without failing.
	 */
	@Test
	public void anEmptyPicturePathInAPostsGridIsABlankCell() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(host);
		grid.setAdapter(new FriendGridViewAdapter(host, new String[] { "uploads/a.jpg", "" }));
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		assertEquals(2, grid.getChildCount());
	}

	// ---- helpers ----

	/** The user and n album posts of theirs. */
	private static void albumOf(String owner, int n) {
		server.store().addUser(owner, "pw", "老王");
		for (int i = 1; i <= n; i++) {
			server.store().addPost(Store.CIRCLE, fields("username", owner, "content", "动态" + i));
		}
	}

	/**
	 * volatile because the HttpServer handler runs on the server's own thread while the test
	 * thread sets canned and polls answers.
	 */
	private static volatile String canned;
	/** The app's index.php requests answered so far. */
	private static volatile int answers;

	/**
	 * Another backend: the stub server stops and every request is answered with canned (status 200), or with
	 * status 500 while canned is null, until stubAgain.
	 */
	private static HttpServer answering(String reply) throws Exception {
		canned = reply;
		answers = 0;
		// The stub server is stopped first so the replacement can bind port 80 on the address
		// given by the stubserver.address property.
		server.stop();
		HttpServer down = HttpServer.create(new InetSocketAddress(
				InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1")), 80), 0);
		down.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = canned == null ? new byte[0] : canned.getBytes("UTF-8");
				// A length of -1 tells HttpExchange there is no body, which an empty 500 reply
				// needs; 0 would mean a chunked body.
				ex.sendResponseHeaders(canned == null ? 500 : 200, body.length == 0 ? -1 : body.length);
				ex.getResponseBody().write(body);
				ex.close();
				// Counted after the exchange is closed and only for .php paths, so answered(n)
				// means n app requests have had their replies; other paths, such as images, are
				// not counted.
				if (ex.getRequestURI().getPath().endsWith(".php")) {
					answers++;
				}
			}
		});
		down.start();
		return down;
	}

	/** The stub server back, with fresh data. */
	private static void stubAgain(HttpServer down) {
		// stop(0) closes at once. The new StubServer replaces the static server, so AppTest's
		// stopServer stops it, and tests reseed its data afterwards.
		down.stop(0);
		server = StubServer.start();
	}

	private static Callable<Boolean> answered(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return answers >= n;
			}
		};
	}

	private static Callable<Boolean> gone(final View view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.GONE;
			}
		};
	}

	private static Callable<Boolean> atLeastMarkers(final BaiduMap map, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// At least n, so a wait ends as soon as the markers appear; callers then settle
				// and check the exact size.
				return map.getOverlays().size() >= n;
			}
		};
	}

	/** The fixes that the screen's location client reports from now on. */
	private static List<BDLocation> fixesOf(NearbyRent nearby) throws Exception {
		// Reads the private mLocClient by reflection and adds a recording listener next to the
		// screen's own. The screen must already be created so that the client exists.
		Field client = NearbyRent.class.getDeclaredField("mLocClient");
		client.setAccessible(true);
		final List<BDLocation> fixes = new ArrayList<BDLocation>();
		((LocationClient) client.get(nearby)).registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				fixes.add(location);
			}
		});
		return fixes;
	}

	/**
	 * The album list last opened by openFromAlbum, kept so a test can check it after the detail
	 * screen has acted.
	 */
	private ListView albumList;

	/** The album of owner (as the contact page opens it), then its row i's detail. */
	private CircleFriendInfoActivity openFromAlbum(String owner, String nickname, final int i) throws Exception {
		MyCircleFriendActivity album = start(MyCircleFriendActivity.class, new Intent().putExtra("mymodel", "other")
				.putExtra("userid", owner).putExtra("nikename", nickname).putExtra("hdimg", ""));
		albumList = (ListView) album.findViewById(R.id.circleFriend_listviews);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(albumList) > i;
			}
		});
		// Waits for more than i rows, then clicks position i + 2 to reach data row i past the
		// header views.
		albumList.performItemClick(albumList, i + 2, 0);
		return start(CircleFriendInfoActivity.class, nextStarted(album));
	}

	/**
	 * The chat's "new comment" text message arriving (to this test's app: RongCloudEvent is made anew), until
	 * the app has fetched the count of unread comments.
	 */
	private static void newCommentMessage(final String count) throws Exception {
		// RongCloudEvent keeps a static instance. Clearing it and calling init binds a new
		// instance to this test's application. The delivered text message then leads to the unread
		// count being fetched, and the wait ends once commnetNumber holds that count as a string.
		Field instance = RongCloudEvent.class.getDeclaredField("mRongCloudInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		RongCloudEvent.init(RuntimeEnvironment.getApplication());
		RongIMClient.getInstance().deliverMessage(Message.obtain("system", Conversation.ConversationType.PRIVATE,
				TextMessage.obtain("您有新的评价信息")), 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count.equals(pref("commnetNumber"));
			}
		});
	}

	private static void comment(int post, String username, String words) throws Exception {
		ask("talk", "evalution", "id", "" + post, "user_id", username, "content", words, "is_from", "1");
	}

	/** Posts index.php?m=mmapi&c=C&a=A to the stub server as the app does; the reply as JSON. */
	private static JSONObject ask(String c, String a, String... keysAndValues) throws Exception {
		// Builds a form body with keys as given and values URL-encoded, joined by &, e.g.
		// id=7&user_id=1370000001. setDoOutput makes the connection a POST, and the reply body is
		// parsed as one JSON object.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(
				"http://app.example/index.php?m=mmapi&c=" + c + "&a=" + a).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new JSONObject(FileTools.inputStream2String(conn.getInputStream()));
	}

	/** The view shows text (any text when null). */
	private static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				String shown = text(activity, id);
				return text == null ? shown.length() > 0 : text.equals(shown);
			}
		};
	}

	/** Row i of the list shows text in view id. */
	private static Callable<Boolean> rowShows(final Activity activity, final ListView list, final int i, final int id,
			final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The row count is checked first so getView is never asked for a row that is not
				// there yet.
				return rows(list) > i && text.equals(text(activity, list, i, id));
			}
		};
	}

	/** Rows of an XListView (or CommentListView), without its headers and footer. */
	private static int rows(ListView list) {
		// No adapter yet counts as 0 rows. The HeaderViewListAdapter is unwrapped so its header
		// and footer views are not counted.
		if (list.getAdapter() == null) {
			return 0;
		}
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount()
				: list.getAdapter().getCount();
	}

	private static Callable<Boolean> rowsAre(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == n;
			}
		};
	}

	/** The text of a view in row i as the list's adapter binds it. */
	private static String text(Activity activity, ListView list, int i, int id) {
		android.widget.ListAdapter a = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		// Builds a new row with getView(i, null, list) instead of reading on-screen children, so
		// rows that are scrolled off or not yet laid out can be read, and i is a data-row index.
		return ((TextView) a.getView(i, null, list).findViewById(id)).getText().toString();
	}
}
