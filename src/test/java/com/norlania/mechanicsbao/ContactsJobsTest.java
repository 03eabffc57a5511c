/*
 * Robolectric tests that drive the app's contact, friend and group screens against a stub server
 * and the chat SDK. Before each test, prepare() resets the app's singletons, makes sure four users
 * exist on the server and logs in as ME. The tests then seed the server store and the local cache
 * database through the helpers, click through activities, and poll for asynchronous results with
 * waitFor. Robolectric does not deliver activity results between screens on its own, so the tests
 * pass them on by hand with receiveResult.
 */
package com.norlania.mechanicsbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlania.mechanicsbao.base.RongCloudEvent;
import com.norlania.mechanicsbao.contacts.*;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.entity.Friend;
import com.norlania.mechanicsbao.entity.GroupInfoEntity;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.norlania.mechanicsbao.ui.index.WarningActivity;
import com.norlania.mechanicsbao.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import stubserver.Store;
import stubserver.StubServer;

/** Contacts, friends, groups and the chat SDK's handlers, each job through its screens. */
public class ContactsJobsTest extends AppTest {
	/**
	 * These strings are the user ids on the stub server and in the cache database; ME is the
	 * logged-in account in every test.
	 */
	static final String ME = "13600000001", WANG = "13600000002", ZHANG = "13600000003", LI = "13600000004";
	static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE,
			GROUP = Conversation.ConversationType.GROUP;
	/**
	 * The exact URI the chat SDK reports through getLastStarted once a private chat with WANG
	 * opens; it is compared as a whole string, so the encoded title must match character for
	 * character.
	 */
	static final String PRIVATE_WANG = "rong://com.norlania.mechanicsbao/conversation/private?targetId=" + WANG
			+ "&title=%E8%80%81%E7%8E%8B";

	/** The app's singletons keep the first test's Application; give them this test's (as one process would). */
	@Before
	public void freshSingletons() throws Exception {
		// Runs before every test, so each test starts logged in as ME with the four users present.
		prepare();
	}

	/**
	 * The order matters: the singletons are cleared before RongCloudEvent.init so that init builds
	 * a new instance bound to this test's Application, and the users exist before login.
	 */
	static void prepare() throws Exception {
		// With the instance nulled, the next db() call builds a fresh manager for the current
		// Application.
		setStatic(CaCheDBManager.class, "instance", null);
		setStatic(RongCloudEvent.class, "mRongCloudInstance", null);
		RongCloudEvent.init(RuntimeEnvironment.getApplication());
		// Code that writes under external storage, such as the scan test's QR image, needs the
		// storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store st = server.store();
		// The server is shared across tests, so its store can already hold these users; the null
		// check keeps each one from being added twice. Every user gets the password "pw" and the
		// nickname shown.
		for (String[] u : new String[][] { { ME, "小李" }, { WANG, "老王" }, { ZHANG, "张三" }, { LI, "李四" } }) {
			if (st.user(u[0]) == null) st.addUser(u[0], "pw", u[1]);
		}
		login(ME, "小李");
	}

	@Test
	public void chatHandlersNameUsersAndGroupsAndOpenTheContactPage() throws Exception {
		// WANG is a friend with a remark, while ZHANG has no friend row, so the two names below
		// come from different sources.
		friend(WANG, "老王", "王师傅");
		server.store().user(ZHANG).put("hdimg", "/uploads/h7.jpg");
		// Group 900 exists only in the local database and the other group only on the server, so
		// the group cache must be filled from both.
		db().addGroupInfo(Arrays.asList(new GroupInfoEntity("900", "本地群", "/uploads/g.jpg", ME)));
		String groupId = server.addGroup(WANG, "车队群", ME);

		// ME is named by nickname, WANG by his remark rather than his nickname, and ZHANG by the
		// server's nickname.
		assertEquals("小李", cachedUser(ME).getName());
		assertEquals("王师傅", cachedUser(WANG).getName());
		assertEquals("张三", cachedUser(ZHANG).getName());
		assertEquals("http://api.example/uploads/h7.jpg", cachedUser(ZHANG).getPortraitUri().toString());
		assertEquals("本地群", cachedGroup("900"));
		assertEquals("车队群", cachedGroup(groupId));

		// A plain Activity serves as the context that the portrait-click listener starts the
		// contact page from.
		Activity chat = start(Activity.class);
		// True means the listener consumed the click; it passes the clicked user's id to the
		// contact page under "userid".
		assertTrue(RongContext.getInstance().getConversationBehaviorListener()
				.onUserPortraitClick(chat, PRIVATE, cachedUser(ZHANG)));
		Intent contact = nextStarted(chat);
		assertEquals(ContactUserInfoActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals(ZHANG, contact.getStringExtra("userid"));
	}

	@Test
	public void kickedOfflineWarnsLogsOutAndOpensLogin() throws Exception {
		// The app's connection listener reacts asynchronously and starts the warning from the
		// Application, so the test polls the Application's started activities rather than an
		// activity's.
		RongIMClient.getInstance().setConnectionStatus(
				RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(WarningActivity.class.getName(), started[0].getComponent().getClassName());
		WarningActivity warning = start(WarningActivity.class, started[0]);
		// An empty stored username shows the kick logged the user out, and the SDK connection is
		// closed as well.
		assertEquals("", SharedPreferencesConfig.getStringConfig(warning, "username"));
		assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
				RongIMClient.getInstance().getCurrentConnectionStatus());
		// Confirming the warning dialog must open the login screen and finish the warning.
		confirm();
		Intent login = nextStarted(warning);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(warning.isFinishing());
	}

	@Test
	public void sentAndReceivedMessagesPassThroughTheListeners() throws Exception {
		final Message[] sent = new Message[1];
		Message hello = Message.obtain(WANG, PRIVATE, TextMessage.obtain("你好"));
		// The message passes through the app's send listener and the callback still gets the same
		// Message.
		RongIM.getInstance().sendMessage(hello, new RongIMClient.ResultCallback<Message>() {
			public void onSuccess(Message m) { sent[0] = m; }
			public void onError(RongIMClient.ErrorCode e) { }
		});
		waitFor(new Callable<Boolean>() { public Boolean call() { return sent[0] != null; } });
		assertEquals(hello, sent[0]);

		// The flag is asserted false before each delivery, so "在吗" leaves it false and only
		// "您有新的评价信息" sets it, as the assertion after the loop shows.
		for (String text : new String[] { "在吗", "您有新的评价信息" }) {
			assertFalse(SharedPreferencesConfig.getBoolConfig2(RuntimeEnvironment.getApplication(), "DEFAULT_NOTIFACATION"));
			RongIMClient.getInstance().deliverMessage(Message.obtain(WANG, PRIVATE, TextMessage.obtain(text)), 0);
			settle();
		}
		assertTrue(SharedPreferencesConfig.getBoolConfig2(RuntimeEnvironment.getApplication(), "DEFAULT_NOTIFACATION"));
	}

	@Test
	public void contactPageShowsTheUserAndAlbumAddsTheFriendAndOpensChatAndAvatar() throws Exception {
		Store st = server.store();
		st.user(WANG).put("address", "广东省 广州市");
		// Two posts with two images each give the contact page's album four images to show.
		post(WANG, "uploads/a1.png", "uploads/a2.png");
		post(WANG, "uploads/b1.png", "uploads/b2.png");
		// Opened in "conver" mode with an empty portrait, as a page reached from a conversation.
		final ContactUserInfoActivity page = start(ContactUserInfoActivity.class, new Intent()
				.putExtra("userid", WANG).putExtra("nikename", "老王").putExtra("hdimg", "").putExtra("model", "conver"));
		// The address and the album arrive from the server asynchronously, so the test waits for
		// both before checking.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.user_address).equals("广东省 广州市")
						&& page.findViewById(R.id.user_image3).getVisibility() == View.VISIBLE;
			}
		});
		// WANG has no remark yet, so the remark line shows the "nikename" extra.
		assertEquals("老王", text(page, R.id.user_remarkname));

		// In this mode, with WANG not yet a friend, this button adds him; the result is checked in
		// both the local database and the server.
		page.findViewById(R.id.contact_delfriend).performClick();
		waitFor(toastIs("添加成功"));
		assertTrue(db().selectFriendID(WANG));
		assertTrue(st.friendsOf(ME).contains(WANG));

		// The portrait opens PopActivity, which is started here only to make sure it builds from
		// that intent.
		page.findViewById(R.id.person_info_head_image).performClick();
		Intent pop = nextStarted(page);
		assertEquals(PopActivity.class.getName(), pop.getComponent().getClassName());
		start(PopActivity.class, pop);

		// Sending a message opens the private chat and finishes the contact page.
		page.findViewById(R.id.contact_sendmsg).performClick();
		assertEquals(PRIVATE_WANG, RongIM.getInstance().getLastStarted().toString());
		assertTrue(page.isFinishing());
	}

	@Test
	public void friendIsRenamedThenDeletedWithItsConversation() throws Exception {
		friend(WANG, "老王", "");
		// A conversation is opened first so that deleting the friend can be shown to remove it.
		RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), WANG, "老王");
		final ContactUserInfoActivity page = start(ContactUserInfoActivity.class,
				new Intent().putExtra("userid", WANG).putExtra("model", "contact"));
		// The rename dialog has a remark field; the new remark replaces the remark line, while the
		// nickname moves to its own prefixed line.
		page.findViewById(R.id.linear_set_nikename).performClick();
		((EditText) dialog().findViewById(R.id.remark)).setText("挖机王");
		confirm();
		waitFor(toastIs("修改成功"));
		assertEquals("挖机王", text(page, R.id.user_remarkname));
		assertEquals("昵称:老王", text(page, R.id.user_nikename));
		assertEquals("挖机王", db().selectFriendIDs(WANG).getRemark());

		// In "contact" mode the same button deletes the friend; item 0 of the choice dialog
		// confirms the deletion.
		page.findViewById(R.id.contact_delfriend).performClick();
		shadowOf(dialog()).clickOnItem(0);
		waitFor(finishing(page));
		assertFalse(db().selectFriendID(WANG));
		assertFalse(server.store().friendsOf(ME).contains(WANG));
		// After deletion the app returns to IndexActivity, and the private conversation is gone.
		assertEquals(IndexActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		assertNull(conversation(PRIVATE, WANG));
	}

	@Test
	public void aNumberIsSearchedAddedAndListedAmongTheFriends() throws Exception {
		SeachFriendActivity search = start(SeachFriendActivity.class);
		((EditText) search.findViewById(R.id.ed_friend)).setText(WANG);
		search.findViewById(R.id.seachfriend).performClick();
		ListView rows = (ListView) search.findViewById(R.id.de_new_friend_list);
		// An exact id search yields one row.
		waitFor(rowsAre(rows, 1));
		View row = row(rows, 0);
		((EditText) row.findViewById(R.id.remark)).setText("王师傅");
		row.findViewById(R.id.btn_add_newfriend).performClick();
		waitFor(toastIs("添加成功"));
		assertEquals("王师傅", db().selectFriendIDs(WANG).getRemark());
		assertTrue(server.store().friendsOf(ME).contains(WANG));
		assertTrue(search.isFinishing());

		// The second search comes in through the "phoneNuber" extra, the same extra the scanner
		// hands over, instead of typed text.
		search = start(SeachFriendActivity.class, new Intent().putExtra("phoneNuber", WANG));
		rows = (ListView) search.findViewById(R.id.de_new_friend_list);
		waitFor(rowsAre(rows, 1));
		row(rows, 0).findViewById(R.id.btn_add_newfriend).performClick();
		// Adding someone who is already a friend is refused at once with a toast, so no wait is
		// needed.
		assertEquals("该联系人已存在", ShadowToast.getTextOfLatestToast());

		NewFriendedActivity friends = start(NewFriendedActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.newFriendListView);
		assertEquals(1, list.getAdapter().getCount());
		// The friend list shows the nickname "老王" even though the stored remark is "王师傅".
		assertEquals("老王", ((TextView) row(list, 0).findViewById(R.id.newfriend_name)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void aScannedNumberIsSearched() throws Exception {
		// Registers the provider under the "media" authority so that calls to that authority reach
		// MediaScanner.
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		SeachFriendActivity search = start(SeachFriendActivity.class);
		search.findViewById(R.id.scan).performClick();
		Intent scan = nextStarted(search);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		MipcaActivityCapture capture = start(MipcaActivityCapture.class, scan);
		// The capture screen asks the camera for a photo as soon as it starts.
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		// WANG is encoded as a 240×240 QR code; each set module becomes a black pixel and every
		// other pixel white.
		BitMatrix qr = new QRCodeWriter().encode(WANG, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage photo = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				photo.setRGB(x, y, qr.get(x, y) ? 0 : 0xffffff);
		// The capture screen decodes this file once the camera returns; the data is PNG despite
		// the .jpg name.
		ImageIO.write(photo, "png", new File(Environment.getExternalStorageDirectory(), "Photo_LJ/qrcode.jpg"));
		// The result carries no data, so the screen must read the photo from the file.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		Intent found = nextStarted(capture);
		// The decoded text goes to the search screen as "phoneNuber", and a search started with it
		// finds one row.
		assertEquals(WANG, found.getStringExtra("phoneNuber"));
		ListView rows = (ListView) start(SeachFriendActivity.class, found).findViewById(R.id.de_new_friend_list);
		waitFor(rowsAre(rows, 1));
	}

	@Test
	public void pickedFriendsStartAPrivateChatOrAGroup() throws Exception {
		friend(WANG, "老王", "");
		friend(ZHANG, "张三", "");
		String[] others = "阿杰 白兰 陈冬 丁一 范二 郭三 黄四 金五".split(" ");
		for (int i = 0; i < others.length; i++) {
			// Eight more rows with ids 13900000010 to 13900000017 join the two friends, giving ten
			// entries.
			db().addCaCheData(row("1390000001" + i, others[i], ""));
		}
		ContactsGroupChat pick = start(ContactsGroupChat.class);
		ListView list = (ListView) pick.findViewById(R.id.group_chat_listview);
		assertEquals(10, list.getAdapter().getCount());
		View bar = pick.findViewById(R.id.sidrbar);
		// A y of 25.5/27 of the bar's height lands in the middle of the 26th of 27 equal slots,
		// which the bar shows as "Z".
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
		// Lets the posted letter popup and list scroll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Z", text(pick, R.id.dialog));
		// The list jumps to the Z section, which ends at the last of the ten rows, index 9.
		assertTrue(list.getFirstVisiblePosition() > 0);
		assertEquals(9, list.getLastVisiblePosition());

		int wang = position(list, WANG), zhang = position(list, ZHANG);
		// With only WANG picked, confirming opens a private chat rather than a group.
		list.performItemClick(null, wang, wang);
		pick.findViewById(R.id.head_right).performClick();
		assertEquals(PRIVATE_WANG, RongIM.getInstance().getLastStarted().toString());
		// With a second pick, confirming goes to group creation; the member list is the picks in
		// order with ME last.
		list.performItemClick(null, zhang, zhang);
		pick.findViewById(R.id.head_right).performClick();
		Intent next = nextStarted(pick);
		assertEquals(Arrays.asList(WANG, ZHANG, ME), next.getStringArrayListExtra("GroupMember"));

		final CreateGroupActivity create = start(CreateGroupActivity.class, next);
		((EditText) create.findViewById(R.id.create_groupname)).setText("工地群");
		create.findViewById(R.id.img_Group_portrait).performClick();
		// The crop file is the one CreateGroupActivity reads its group portrait from.
		pickPicture(create, new File(create.getExternalFilesDir(null), "groupimg.jpg"));
		create.findViewById(R.id.create_ok).performClick();
		waitFor(finishing(create));
		Uri chat = RongIM.getInstance().getLastStarted();
		assertEquals("/conversation/group", chat.getPath());
		// The new group's id is read back from the opened group chat's URI.
		String id = chat.getQueryParameter("targetId");
		assertEquals("工地群", server.group(id).get("title"));
		// Set equality ignores order, so only membership is compared.
		assertEquals(set(WANG, ZHANG, ME), server.group(id).get("members"));
		assertEquals("工地群", db().selectGroupInfo(id).getTitle());
	}

	@Test
	public void theCreatorRenamesRepicturesManagesMembersAndDismissesTheGroup() throws Exception {
		friend(WANG, "老王", "");
		friend(ZHANG, "张三", "");
		friend(LI, "李四", "");
		final String id = server.addGroup(ME, "工地群", WANG, ZHANG);
		RongIM.getInstance().startGroupChat(RuntimeEnvironment.getApplication(), id, "工地群");
		final GroupInfoActivity info = start(GroupInfoActivity.class, new Intent().putExtra("TargetId", id));
		final GridView grid = (GridView) info.findViewById(R.id.discu_gridview);
		// Three members give five tiles: the three avatars plus two extra tiles. Tile 3 is the
		// first tile after the avatars (the add tile), and after LI joins, tile 5 is the second
		// extra tile (the remove tile).
		waitFor(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter() != null && grid.getAdapter().getCount() == 5; } });
		assertEquals("讨论组成员(3)", text(info, R.id.discu_member_size));
		// The creator sees the dismiss label on the quit button.
		assertEquals("解散群组", text(info, R.id.discu_quit));

		// The group name row opens a dialog whose searchC field holds the new title.
		info.findViewById(R.id.rela_group_info).performClick();
		((EditText) dialog().findViewById(R.id.searchC)).setText("新工地群");
		confirm();
		waitFor(new Callable<Boolean>() { public Boolean call() { return "新工地群".equals(server.group(id).get("title")); } });
		info.findViewById(R.id.rela_group_hdimg).performClick();
		pickPicture(info, new File(info.getExternalFilesDir(null), "friendhdimg.jpg"));
		// The server's g_images becomes non-empty once the picked portrait is uploaded.
		waitFor(new Callable<Boolean>() { public Boolean call() { return !"".equals(server.group(id).get("g_images")); } });

		// Pinning and do-not-disturb are checked through the SDK rather than through the switches.
		info.findViewById(R.id.sw_discu_top).performClick();
		info.findViewById(R.id.sw_discu_notfaction).performClick();
		settle();
		assertTrue(conversation(GROUP, id).isTop());
		final Conversation.ConversationNotificationStatus[] status = new Conversation.ConversationNotificationStatus[1];
		RongIM.getInstance().getConversationNotificationStatus(GROUP, id,
				new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					public void onSuccess(Conversation.ConversationNotificationStatus s) { status[0] = s; }
					public void onError(RongIMClient.ErrorCode e) { }
				});
		settle();
		assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, status[0]);

		memberChange(info, grid, id, 3, LI, set(ME, WANG, ZHANG, LI), "讨论组成员(4)");
		memberChange(info, grid, id, 5, ZHANG, set(ME, WANG, LI), "讨论组成员(3)");

		// Clearing history is confirmed with a toast and does not leave the page.
		info.findViewById(R.id.discu_clean).performClick();
		confirm();
		waitFor(toastIs("清除成功"));
		// The creator's dismiss deletes the group on the server and removes its conversation.
		info.findViewById(R.id.discu_quit).performClick();
		assertEquals("是否解散当前群组?", shadowOf(dialog()).getMessage().toString());
		confirm();
		waitFor(finishing(info));
		assertNull(server.group(id));
		settle();
		assertNull(conversation(GROUP, id));
	}

	@Test
	public void aMemberQuitsTheGroup() throws Exception {
		// WANG owns the group and ME is only a member.
		final String id = server.addGroup(WANG, "车队群", ME);
		final GroupInfoActivity info = start(GroupInfoActivity.class, new Intent().putExtra("TargetId", id));
		final GridView grid = (GridView) info.findViewById(R.id.discu_gridview);
		waitFor(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter() != null; } });
		// Two members give three tiles, one extra tile fewer than the creator's view, and the
		// rename row is hidden.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.GONE, info.findViewById(R.id.rela_group_info).getVisibility());
		info.findViewById(R.id.discu_quit).performClick();
		assertEquals("是否退出并删除当前群聊?", shadowOf(dialog()).getMessage().toString());
		confirm();
		waitFor(finishing(info));
		// Quitting removes only ME; the owner stays.
		assertEquals(set(WANG), server.group(id).get("members"));
	}

	@Test
	public void addingMembersOffersEachFriendNotYetInTheGroup() throws Exception {
		// Group members, duplicate rows and other ids are handled as follows: WANG appears twice,
		// a prefixed id once, and ZHANG once.
		for (String[] f : new String[][] { { WANG, "老王" }, { WANG, "老王" }, { "8613600000002", "王二" }, { ZHANG, "张三" } }) {
			db().addCaCheData(row(f[0], f[1], ""));// 老王 twice, as another account on this phone keeps him too
		}
		final GroupInfoActivity info = start(GroupInfoActivity.class, new Intent().putExtra("TargetId", server.addGroup(ME, "工地群", WANG)));
		final GridView grid = (GridView) info.findViewById(R.id.discu_gridview);
		waitFor(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter() != null; } });
		// With two members, tile 2 is the add tile.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_avatar).performClick();
		ListView list = (ListView) start(ContactsGroupChat.class, shadowOf(info).getNextStartedActivityForResult().intent)
				.findViewById(R.id.group_chat_listview);
		// Both WANG rows are left out because he is already a member, while the prefixed id counts
		// as a different friend, leaving two rows.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(-1, position(list, WANG));
		assertTrue(position(list, "8613600000002") >= 0);
	}

	@Test
	public void removingEveryOtherMemberDismissesTheGroup() throws Exception {
		db().addCaCheData(row(WANG, "老王", ""));
		db().update(new Friend(WANG, "老王", null, "", "", ""));// a friend without a remark
		final String id = server.addGroup(ME, "工地群", WANG, ZHANG);
		final GroupInfoActivity info = start(GroupInfoActivity.class, new Intent().putExtra("TargetId", id));
		final GridView grid = (GridView) info.findViewById(R.id.discu_gridview);
		waitFor(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter() != null && grid.getAdapter().getCount() == 5; } });
		// With three members, tile 4 is the remove tile.
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.iv_avatar).performClick();
		ContactsGroupChat pick = start(ContactsGroupChat.class, shadowOf(info).getNextStartedActivityForResult().intent);
		ListView list = (ListView) pick.findViewById(R.id.group_chat_listview);
		// Without a remark, the picker names the friend by nickname.
		assertEquals("老王", ((SortModel) list.getAdapter().getItem(position(list, WANG))).getName());
		// Picking every member other than the creator would leave the group with ME alone, so the
		// app dismisses it and returns to IndexActivity.
		for (int i = 0; i < list.getAdapter().getCount(); i++) list.performItemClick(null, i, i);
		pick.findViewById(R.id.head_right).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return server.group(id) == null; } });
		assertEquals(IndexActivity.class.getName(), nextStarted(pick).getComponent().getClassName());
	}

	@Test
	public void leavingTheGroupPageBeforeItsInfoArrivesDropsTheRequest() throws Exception {
		String id = server.addGroup(WANG, "车队群", ME);
		// The stub server's private contacts field is fetched by reflection to hold its lock.
		Field contacts = StubServer.class.getDeclaredField("contacts");
		contacts.setAccessible(true);
		synchronized (contacts.get(server)) {// the stub server answers no group request till the page is gone
			// The page is created and destroyed while the lock is held; settle then lets the held
			// reply run against a destroyed page, and the test passes if nothing is thrown.
			Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("TargetId", id)).setup().destroy();
		}
		settle();
	}

	// ---- helpers ----

	/** The system's media scanner, which a camera request's file Uri goes through (none under Robolectric). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with a bundle whose EXTRA_STREAM is a file Uri for the given path;
		 * every other operation returns null, 0 or does nothing.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * Returning true marks the provider as loaded.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps the grid's + (or −) tile, picks the row in ContactsGroupChat and hands its result back. */
	private void memberChange(final GroupInfoActivity info, GridView grid, final String id, int tile, String friend,
			final Set<String> members, final String size) throws Exception {
		// Clicks the given tile, opens the picker with the requested intent, and picks the row
		// whose user id matches.
		grid.getAdapter().getView(tile, null, grid).findViewById(R.id.iv_avatar).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
		ContactsGroupChat pick = start(ContactsGroupChat.class, asked.intent);
		ListView list = (ListView) pick.findViewById(R.id.group_chat_listview);
		int row = position(list, friend);
		list.performItemClick(null, row, row);
		pick.findViewById(R.id.head_right).performClick();
		// Robolectric does not return the picker's result to the group page, so its code and
		// intent are forwarded here.
		shadowOf(info).receiveResult(asked.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// Waits for both the server's member set and the page's member count, since each updates
		// asynchronously.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return members.equals(server.group(id).get("members")) && size.equals(text(info, R.id.discu_member_size)); }
		});
	}

	/** The photo popup's "pick" → the gallery → the crop into the screen's file. */
	static void pickPicture(Activity screen, File cropped) throws Exception {
		// The photo popup is taken from the Application's shadow because the screen shows it as a
		// PopupWindow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The gallery request must target external images.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		// An arbitrary media Uri stands for the picked photo; on receiving it, the screen asks for
		// a crop next.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		cropped.getParentFile().mkdirs();
		// The crop output is written before the crop's success is reported, because the screen
		// reads this file on RESULT_OK.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", cropped);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
		// Lets the screen's follow-up work, such as an upload, run before the caller checks the
		// result.
		settle();
	}

	/**
	 * Sets a static field by reflection, which is why null is passed as the receiver.
	 */
	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static CaCheDBManager db() {
		// After prepare nulls the instance, the first call here builds a manager for the current
		// Application.
		return CaCheDBManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A friend on the server and in the app's friend database. */
	static void friend(String id, String nickname, String remark) {
		// Makes the friendship on the server and writes the matching row to the local friend
		// database.
		server.store().addFriends(ME, id);
		db().addCaCheData(row(id, nickname, remark));
	}

	/**
	 * Builds a single-row list in the shape addCaCheData takes, with the portrait, sex and address
	 * left empty.
	 */
	static ArrayList<HashMap<String, Object>> row(String id, String nickname, String remark) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		String[] keys = { "friend", "nickname", "remark", "hdimg", "sex", "address" }, values = { id, nickname, remark, "", "", "" };
		for (int i = 0; i < keys.length; i++) m.put(keys[i], values[i]);
		return new ArrayList<HashMap<String, Object>>(Arrays.asList(m));
	}

	/**
	 * Adds a circle post by the given user; the images are attached after creation as a list.
	 */
	static void post(String username, String... images) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("username", username);
		f.put("content", "动态");
		int id = server.store().addPost(Store.CIRCLE, f);
		server.store().post(id).put("images", new ArrayList<String>(Arrays.asList(images)));
	}

	/**
	 * The SDK fills its user cache asynchronously through the app's provider, so this polls until
	 * the entry exists.
	 */
	static UserInfo cachedUser(final String id) throws Exception {
		waitFor(new Callable<Boolean>() { public Boolean call() { return RongContext.getInstance().getUserInfoFromCache(id) != null; } });
		return RongContext.getInstance().getUserInfoFromCache(id);
	}

	/**
	 * Like cachedUser, but for the group cache; it returns the group's name.
	 */
	static String cachedGroup(final String id) throws Exception {
		waitFor(new Callable<Boolean>() { public Boolean call() { return RongContext.getInstance().getGroupInfoFromCache(id) != null; } });
		return RongContext.getInstance().getGroupInfoFromCache(id).getName();
	}

	/**
	 * Returns null when the SDK finds no conversation or reports an error, since only onSuccess
	 * fills the slot.
	 */
	static Conversation conversation(Conversation.ConversationType type, String id) throws Exception {
		final Conversation[] found = new Conversation[1];
		RongIM.getInstance().getConversation(type, id, new RongIMClient.ResultCallback<Conversation>() {
			public void onSuccess(Conversation c) { found[0] = c; }
			public void onError(RongIMClient.ErrorCode e) { }
		});
		settle();
		return found[0];
	}

	/** The row of the friend in the A–Z list. */
	static int position(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((SortModel) list.getAdapter().getItem(i)).getUserid())) return i;
		}
		return -1;
	}

	/**
	 * Builds a fresh, unattached row view from the adapter.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The adapter can still be null until the server's answer arrives, so both conditions are
	 * checked.
	 */
	static Callable<Boolean> rowsAre(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() == n; }
		};
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling the main looper lets the work posted by the click handler run before the caller
	 * checks anything.
	 */
	static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() { public Boolean call() { return a.isFinishing(); } };
	}

	/**
	 * LinkedHashSet keeps insertion order, but equality with any other set ignores order.
	 */
	static Set<String> set(String... ids) {
		return new LinkedHashSet<String>(Arrays.asList(ids));
	}
}
