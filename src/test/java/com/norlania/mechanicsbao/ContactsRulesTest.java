/*
 * Drives the contacts screens and the chat info providers under Robolectric, checking that each
 * refusal shows its toast and leaves the test server and the local friend table unchanged. Each
 * test starts an activity with its extras, clicks views, and waits for toasts, list rows or
 * dialogs before asserting. The asserts read the screen, the server's stored groups, or the friend
 * database. The ids ME, WANG and ZHANG are shared with the other contacts tests.
 */
package com.norlania.mechanicsbao;

import static com.norlania.mechanicsbao.ContactsJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.norlania.mechanicsbao.base.RongCloudEvent;
import com.norlania.mechanicsbao.contacts.ContactUserInfoActivity;
import com.norlania.mechanicsbao.contacts.ContactsGroupChat;
import com.norlania.mechanicsbao.contacts.CreateGroupActivity;
import com.norlania.mechanicsbao.contacts.GroupInfoActivity;
import com.norlania.mechanicsbao.contacts.NewFriendedActivity;
import com.norlania.mechanicsbao.contacts.SeachFriendActivity;
import com.norlania.mechanicsbao.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The rules and refusals the contacts and group jobs rest on. */
public class ContactsRulesTest extends AppTest {
	@Before
	public void freshSingletons() throws Exception {
		// Every test relies on prepare to start it from a clean state, which the first test
		// depends on to show that an unknown id is not answered with an earlier lookup.
		prepare();
	}

	@Test
	public void chatProvidersAnswerNullForAnUnknownIdNotThePreviousAnswer() {
		// The known friend resolves to a name, and the unknown number that follows must give null
		// rather than that name. The group provider is checked the same way, using a group the
		// server has just created.
		RongCloudEvent event = RongCloudEvent.getInstance();
		assertEquals("张三", event.getUserInfo(ZHANG).getName());
		assertNull(event.getUserInfo("13699999999"));
		String id = server.addGroup(WANG, "车队群", ME);
		assertEquals("车队群", event.getGroupInfo(id).getName());
		assertNull(event.getGroupInfo("999"));
	}

	@Test
	public void searchRefusesAnUnknownNumberAndAddsNotOneself() throws Exception {
		// Starting the search with a number the server does not know is refused with a toast.
		SeachFriendActivity search = start(SeachFriendActivity.class, new Intent().putExtra("phoneNuber", "13699999999"));
		waitFor(toastIs("请填入正确号码"));
		// Searching for oneself still lists one row, but tapping its add button must neither
		// finish the page nor store the user as their own friend.
		search = start(SeachFriendActivity.class, new Intent().putExtra("phoneNuber", ME));
		ListView rows = (ListView) search.findViewById(R.id.de_new_friend_list);
		waitFor(rowsAre(rows, 1));
		row(rows, 0).findViewById(R.id.btn_add_newfriend).performClick();
		settle();
		assertFalse(search.isFinishing());
		assertFalse(db().selectFriendID(ME));
	}

	@Test
	public void aFailedSearchAfterAFoundNumberEmptiesTheList() throws Exception {
		SeachFriendActivity search = start(SeachFriendActivity.class, new Intent().putExtra("phoneNuber", WANG));
		ListView rows = (ListView) search.findViewById(R.id.de_new_friend_list);
		waitFor(rowsAre(rows, 1));
		((EditText) search.findViewById(R.id.ed_friend)).setText("13699999999");
		// A second search for an unknown number must clear the row the first search found, not
		// leave it showing.
		search.findViewById(R.id.seachfriend).performClick();
		waitFor(toastIs("请填入正确号码"));
		// Runs 100 ms of posted main-looper work so the list has redrawn before its children are
		// counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void contactPageRefusesRemarksForStrangersAndAddingTwice() throws Exception {
		ContactUserInfoActivity page = start(ContactUserInfoActivity.class, new Intent().putExtra("userid", WANG).putExtra("nikename", "老王"));
		page.findViewById(R.id.linear_set_nikename).performClick();
		// Remarks can only be set for friends, and WANG is not one yet.
		assertEquals("还不是您的好友哦", ShadowToast.getTextOfLatestToast());
		// The friendship is added on the server only, so pressing add gets the already-added reply
		// and the local table still must not gain WANG.
		server.store().addFriends(ME, WANG);
		settle();
		page.findViewById(R.id.contact_delfriend).performClick();
		waitFor(toastIs("已添加/用户不存在"));
		assertFalse(db().selectFriendID(WANG));

		// On the user's own page the add button is hidden.
		assertEquals(View.GONE, start(ContactUserInfoActivity.class, new Intent().putExtra("userid", ME))
				.findViewById(R.id.contact_delfriend).getVisibility());
		// After this login, pressing add must open LoginActivity instead of adding the contact.
		login("", "");
		page = start(ContactUserInfoActivity.class, new Intent().putExtra("userid", WANG).putExtra("nikename", "老王"));
		page.findViewById(R.id.contact_delfriend).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
	}

	@Test
	public void pickingNothingOrAShortNameOrNoPictureIsRefused() throws Exception {
		// One friend exists so the picker has a row, yet confirming with none ticked is still
		// refused.
		friend(WANG, "老王", "");
		ContactsGroupChat pick = start(ContactsGroupChat.class);
		pick.findViewById(R.id.head_right).performClick();
		assertEquals("你还没有选择好友", ShadowToast.getTextOfLatestToast());

		CreateGroupActivity create = start(CreateGroupActivity.class);
		create.findViewById(R.id.create_ok).performClick();
		assertEquals("请输入群昵称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.create_groupname)).setText("群");
		// A one-character name fails the 2 to 10 length rule.
		create.findViewById(R.id.create_ok).performClick();
		assertEquals("请输入2-10位的群昵称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.create_groupname)).setText("工地群");
		// A valid three-character name still fails without a group picture, and the page must stay
		// open.
		create.findViewById(R.id.create_ok).performClick();
		assertEquals("需要设置群头像哦", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(create.isFinishing());
	}

	@Test
	public void withoutStorageNoPictureIsPickedTillItIsBack() throws Exception {
		// Storage starts unmounted. The loop presses pick photo once unmounted and once mounted,
		// so exactly one picker request is queued, from the mounted pass.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		CreateGroupActivity create = start(CreateGroupActivity.class);
		for (String state : new String[] { Environment.MEDIA_UNMOUNTED, Environment.MEDIA_MOUNTED }) {
			ShadowEnvironment.setExternalStorageState(state);
			create.findViewById(R.id.img_Group_portrait).performClick();
			// The photo choices sit in a popup window, reached through the application shadow's
			// latest popup.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.btn_pick_photo).performClick();
		}
		assertNotNull(shadowOf(create).getNextStartedActivityForResult());
		assertNull(shadowOf(create).getNextStartedActivityForResult());
	}

	@Test
	public void groupNamesAreTwoToTenCharactersAndOutsidersAreSentAway() throws Exception {
		final String id = server.addGroup(ME, "工地群", WANG);
		GroupInfoActivity info = start(GroupInfoActivity.class, new Intent().putExtra("TargetId", id));
		final GridView grid = (GridView) info.findViewById(R.id.discu_gridview);
		// The member grid getting an adapter marks that group info has loaded, so the rename is
		// only tried after that.
		waitFor(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter() != null; } });
		info.findViewById(R.id.rela_group_info).performClick();
		((EditText) dialog().findViewById(R.id.searchC)).setText("一二三四五六七八九十一");
		// Eleven characters is over the ten-character limit, so confirming is refused and the
		// server title stays unchanged.
		confirm();
		assertEquals("群名称应为 2-10 字", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals("工地群", server.group(id).get("title"));

		// These are two cases where ME is not a member: a group made by WANG with ZHANG, and an id
		// the server lacks. Both must show the leave prompt, and confirming it finishes the page.
		for (String group : new String[] { server.addGroup(WANG, "车队群", ZHANG), "999" }) {
			info = start(GroupInfoActivity.class, new Intent().putExtra("TargetId", group));
			waitFor(new Callable<Boolean>() { public Boolean call() { return dialog() != null && dialog().isShowing(); } });
			assertEquals("你已经不在该群是否退出", shadowOf(dialog()).getMessage().toString());
			confirm();
			assertTrue(info.isFinishing());
			// Dismissing this dialog keeps the next pass's wait from being satisfied by it instead
			// of the new page's dialog.
			dialog().dismiss();
		}
	}

	@Test
	public void withoutFriendsTheNewFriendsPageShowsItsEmptyPicture() {
		NewFriendedActivity friends = start(NewFriendedActivity.class);
		// With no friends stored, the empty-state view is shown.
		assertEquals(View.VISIBLE, friends.findViewById(R.id.noNewFriend).getVisibility());
	}
}
