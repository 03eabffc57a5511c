/*
 * Exercises CaCheDBManager directly under Robolectric: friend rows, group info and unread comments
 * are written, read back, changed and removed. Before each test the manager's static instance is
 * cleared by reflection and a user logs in. This makes getInstance build a new manager, and stored
 * friend rows come back carrying that user's number as userid.
 */
package com.norlania.mechanicsbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.entity.Friend;
import com.norlania.mechanicsbao.entity.GroupInfoEntity;
import com.norlania.mechanicsbao.entity.UnRead;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The friend database that contacts, groups and comments rest on: CaCheDBManager over CaCheDB. */
@RunWith(RobolectricTestRunner.class)
public class FriendDatabaseTest {
	private CaCheDBManager db;

	@Before
	public void freshManager() throws Exception {
		// Clearing the private static instance makes the getInstance call below build a new
		// manager rather than reuse one from an earlier test.
		Field instance = CaCheDBManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The login must come first, since the friend row written later reads back with this
		// number as its userid.
		AppTest.login("13800000001", "我");
		db = CaCheDBManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void friendIsAddedFoundRenamedAndDeleted() {
		// A friend is written as a map of column values, with the remark left blank until
		// updateRemark sets it.
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("friend", "13900000002");
		row.put("nickname", "老王");
		row.put("remark", "");
		row.put("hdimg", "/uploads/h1.jpg");
		row.put("sex", "男");
		row.put("address", "广东省 广州市");
		db.addCaCheData(new ArrayList<HashMap<String, Object>>(Arrays.asList(row)));

		assertTrue(db.selectFriendID("13900000002"));
		assertFalse(db.selectFriendID("13900000003"));
		Friend friend = db.selectFriendIDs("13900000002");
		assertEquals("老王", friend.getUserName());
		assertEquals("/uploads/h1.jpg", friend.getPortraitUri());
		assertEquals("广东省 广州市", friend.getAddress());
		assertEquals("13800000001", db.getCaCheData().get(0).get("userid"));

		// updateRemark and delete each return 1 here, for the single row they touch.
		assertEquals(1, db.updateRemark("13900000002", "挖机王"));
		assertEquals("挖机王", db.selectFriendIDs("13900000002").getRemark());

		assertEquals(1, db.delete("13900000002"));
		assertNull(db.selectFriendIDs("13900000002"));
	}

	@Test
	public void groupInfoIsStoredAndChanged() {
		// The entity's last argument is read back as user_id.
		db.addGroupInfo(Arrays.asList(new GroupInfoEntity("g1", "工地群", "/uploads/g1.jpg", "13800000001")));
		GroupInfoEntity group = db.selectGroupInfo("g1");
		assertEquals("工地群", group.getTitle());
		assertEquals("13800000001", group.getUser_id());

		group.setTitle("新工地群");
		// Writing back the edited entity changes one row, and the new title is then visible to
		// selectGroupInfo.
		assertEquals(1, db.updateGropInfo(group));
		assertEquals("新工地群", db.selectGroupInfo("g1").getTitle());
		assertEquals(1, db.deleteGrop("g1"));
		assertNull(db.selectGroupInfo("g1"));
	}

	@Test
	public void unreadCommentsComeNewestFirstAndAreCleared() {
		// The second comment has both the larger id and the later time value, 1700000100 against
		// 1700000000, and must come back first.
		List<UnRead> comments = Arrays.asList(
				new UnRead(0, "5", "c1", "u1", "0", "第一条", "1700000000", "0", "13900000002", "", "老王"),
				new UnRead(0, "6", "c2", "u1", "0", "第二条", "1700000100", "0", "13900000003", "", "老李"));
		db.addUnRead(comments);
		ArrayList<UnRead> all = db.GetAllUnRead();
		assertEquals(2, all.size());
		assertEquals("第二条", all.get(0).getContent());
		assertEquals("老李", all.get(0).getNickname());
		assertEquals("第一条", all.get(1).getContent());

		// deleteUnRead takes no argument and leaves no unread rows at all.
		db.deleteUnRead();
		assertTrue(db.GetAllUnRead().isEmpty());
	}
}
