/*
 * Gives screens a single access point to the local cache database opened through
 * CaCheDB.getInstanceCache(), with tables for friends (friendinfo), groups (groupinfo) and unread
 * messages (unread). A process-wide singleton keeps a Context in a static field. That Context is
 * used to read the current "username" for the friend userid column and to delete the "Friend.db"
 * file. Each method gets a database from the helper and runs one insert, query, update or delete
 * against it. Deletes and updates that use a transaction return the affected row count, or 0 after
 * an exception. Rows are read by column position, so the table layouts must keep the column order
 * these indices expect.
 */
package com.norlania.mechanicsbao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlania.mechanicsbao.entity.Friend;
import com.norlania.mechanicsbao.entity.GroupInfoEntity;
import com.norlania.mechanicsbao.entity.UnRead;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaCheDBManager {
    private static CaCheDBManager instance;
    /**
     * Static and assigned by the public constructor, so constructing another instance directly
     * replaces the Context the singleton uses.
     */
    private static Context context;

    public CaCheDBManager(Context context) {
        CaCheDBManager.context = context;
    }

    /**
     * Double-checked creation: only the first call's Context is stored, and Contexts passed to
     * later calls are ignored.
     */
    public static  CaCheDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CaCheDBManager.class) {
                if (instance == null) {
                    instance = new CaCheDBManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each map needs non-null friend, nickname, remark, hdimg, sex and address values, since
     * toString is called on each. No duplicate check is made here, so callers such as
     * SeachFriendActivity test with selectFriendID first. The result is true regardless of what
     * insert returns.
     */
    public boolean addCaCheData(ArrayList<HashMap<String, Object>> dates) {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getWritableDatabase();
        for (int i = 0; i < dates.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("userid", SharedPreferencesConfig.getStringConfig(context, "username"));
            cv.put("friend", dates.get(i).get("friend").toString());
            cv.put("nickname", dates.get(i).get("nickname").toString());
            cv.put("remark", dates.get(i).get("remark").toString());
            cv.put("hdimg", dates.get(i).get("hdimg").toString());
            cv.put("sex", dates.get(i).get("sex").toString());
            cv.put("address", dates.get(i).get("address").toString());
            db.insert("friendinfo", null, cv);
        }
        db.close();
        return true;
    }

    /**
     * Matches only the friend column, not userid, so a row cached under any account counts as
     * existing.
     */
    public boolean selectFriendID(String id) {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getReadableDatabase();
        Cursor c = db.rawQuery("select * from friendinfo where friend = ? ", new String[] {id});
        boolean found = c.moveToNext();
        c.close();
        return found;
    }

    /**
     * True when friendinfo has at least one row of any kind.
     */
    public boolean IsFriendInfo(){
        SQLiteDatabase db= CaCheDB.getInstanceCache().getReadableDatabase();
        Cursor c = db.query("friendinfo", null, null, null, null, null, null);
        boolean found = c.moveToNext();
        c.close();
        return found;
    }

    /**
     * Reads columns 2 to 7, which getCaCheData names friend, nickname, remark, hdimg, sex and
     * address, and passes them in that order to Friend. Returns null when no row matches.
     */
    public Friend selectFriendIDs(String id) {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getReadableDatabase();
        Cursor c = db.rawQuery("select * from friendinfo where friend = ? ", new String[] {id});
        if (c.moveToNext()) {
            return new Friend(c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7));
        } else {
            return null;
        }
    }

    /**
     * Builds one entity per groupinfo row from columns 2, 3 and 4 followed by column 1. An empty
     * table gives an empty list.
     */
    public List<GroupInfoEntity> GetAllGroupInfo() {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getReadableDatabase();
        List<GroupInfoEntity> list = new ArrayList<>();
        Cursor c = db.rawQuery("select * from  groupinfo", null);
        boolean flag = c.moveToFirst();
        if (flag) {
            do {
                GroupInfoEntity grouInfo=new GroupInfoEntity(c.getString(2), c.getString(3), c.getString(4), c.getString(1));
                list.add(grouInfo);
            } while (c.moveToNext());
            db.close();
            c.close();
        }
        return list;
    }

    /**
     * Returns an entity for the first row with this groupid, or null if none exists.
     */
    public GroupInfoEntity selectGroupInfo(String groupId) {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupinfo where groupid = ? ", new String[] {groupId});
        if (c.moveToNext()) {
            return  new GroupInfoEntity(c.getString(2), c.getString(3), c.getString(4), c.getString(1));
        } else {
            return null;
        }
    }

    /**
     * True when at least one groupinfo row has this groupid.
     */
    public boolean selectGroupID(String id) {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupinfo where groupid = ? ", new String[] {id});
        return c.moveToNext();
    }

    /**
     * Unlike the friend cache, userid here comes from each entity, not from the saved preference.
     */
    public boolean addGroupInfo(List<GroupInfoEntity> groupinfo) {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getWritableDatabase();
        for (int i = 0; i < groupinfo.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("userid", groupinfo.get(i).getUser_id());
            cv.put("groupid", groupinfo.get(i).getId());
            cv.put("groupname", groupinfo.get(i).getTitle());
            cv.put("groupuri", groupinfo.get(i).getG_images());
            db.insert("groupinfo", null, cv);
        }
        db.close();
        return true;
    }

    /**
     * Copies each UnRead field into its own column. "uerid" and "user_id" are separate columns
     * filled from different getters.
     */
    public boolean addUnRead(List<UnRead> unRead) {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getWritableDatabase();
        for (int i = 0; i < unRead.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("ids", unRead.get(i).getIds());
            cv.put("conid", unRead.get(i).getConid());
            cv.put("user_id", unRead.get(i).getUser_id());
            cv.put("is_from", unRead.get(i).getIs_from());
            cv.put("content", unRead.get(i).getContent());
            cv.put("evatime", unRead.get(i).getEvatime());
            cv.put("catid", unRead.get(i).getCatid());
            cv.put("uerid", unRead.get(i).getUerid());
            cv.put("hdimg", unRead.get(i).getHdimg());
            cv.put("nickname", unRead.get(i).getNickname());
            db.insert("unread", null, cv);
        }
        db.close();
        return true;
    }

    /**
     * Removes every unread row in one transaction. Exceptions are printed and not rethrown.
     */
    public void deleteUnRead(){
        SQLiteDatabase db=CaCheDB.getInstanceCache().getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("unread", null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Deletes only rows matching both ids and uerid.
     */
    public void deleteUnReads(String ids,String usrid){
        SQLiteDatabase db=CaCheDB.getInstanceCache().getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("unread", "ids = ? and uerid=? ", new String[] {ids,usrid});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * True when a row matches both ids and uerid.
     */
    public boolean selectUnReadIDs(String ids,String usrid) {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getReadableDatabase();
        Cursor c = db.rawQuery("select * from unread where ids = ? and uerid=? ", new String[] {ids,usrid});
        boolean flag=  c.moveToFirst();
        db.close();
        c.close();
        return flag;
    }

    /**
     * Returns every unread row with this ids value, reading columns 0 to 10, with column 0 as an
     * int. No match gives an empty list.
     */
    public List<UnRead> selectUnReadID(String ids) {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getReadableDatabase();
        List<UnRead> list=new ArrayList<>();
        Cursor c = db.rawQuery("select * from unread where ids = ?  ", new String[] {ids});
        boolean flag=  c.moveToFirst();
        if (flag) {
            do {
                UnRead unRead=new UnRead(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10));
                list.add(unRead);
            } while (c.moveToNext());
            db.close();
            c.close();
        }
        return list;
    }

    /**
     * Sorted by "_id DESC", so the most recently inserted rows come first.
     */
    public ArrayList<UnRead> GetAllUnRead() {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getReadableDatabase();
        ArrayList<UnRead> list=new ArrayList<>();
        Cursor c = db.query("unread", null, null, null, null, null, "_id DESC");
        boolean flag = c.moveToFirst();
        if (flag) {
            do {
                UnRead unRead = new UnRead(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10));
                list.add(unRead);
            } while (c.moveToNext());
            db.close();
            c.close();
        }
        return list;
    }

    /**
     * Returns the number of rows deleted. If an exception skips setTransactionSuccessful,
     * endTransaction in finally rolls the delete back and 0 is returned.
     */
    public int deleteGrop(String groupId) {
        SQLiteDatabase db=CaCheDB.getInstanceCache().getWritableDatabase();
        try {
            db.beginTransaction();
            int result = db.delete("groupinfo", " groupid=? " , new String[] { groupId });
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Changes only the name and image columns of rows with this group's id. Returns the number of
     * rows changed, which is 0 when the id is unknown.
     */
    public int updateGropInfo(GroupInfoEntity groupinfo) {
        SQLiteDatabase db=CaCheDB.getInstanceCache().getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv=new ContentValues();
            cv.put("groupname", groupinfo.getTitle());
            cv.put("groupuri", groupinfo.getG_images());
            int result = db.update("groupinfo", cv, " groupid=?  " , new String[] { groupinfo.getId() });
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns every friendinfo row of all accounts as a map keyed by column name, with every value
     * read as a string.
     */
    public ArrayList<HashMap<String, Object>> getCaCheData() {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getReadableDatabase();
        ArrayList<HashMap<String, Object>> cacheInfo = new ArrayList<HashMap<String, Object>>();
        Cursor c = db.rawQuery("select * from  friendinfo", null);
        boolean flag = c.moveToFirst();
        HashMap<String, Object> map;
        if (flag) {
            do {
                map = new HashMap<String, Object>();
                map.put("_id", c.getString(0));
                map.put("userid", c.getString(1));
                map.put("friend", c.getString(2));
                map.put("nickname", c.getString(3));
                map.put("remark", c.getString(4));
                map.put("hdimg", c.getString(5));
                map.put("sex", c.getString(6));
                map.put("address", c.getString(7));
                cacheInfo.add(map);
            } while (c.moveToNext());
            db.close();
            c.close();
        }
        return cacheInfo;
    }

    public int delete(String friend) {
        SQLiteDatabase db=CaCheDB.getInstanceCache().getWritableDatabase();
        try {
            db.beginTransaction();
            // Removes all rows for this friend, whatever their userid.
            int result = db.delete("friendinfo", " friend=? " , new String[] { friend });
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Clears friendinfo with a single delete and no transaction.
     */
    public  void deleteAllFriend(){
        SQLiteDatabase db=CaCheDB.getInstanceCache().getWritableDatabase();
        try {
            db.delete("friendinfo", null, null);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public  void deleteAllGroup(){
        SQLiteDatabase db=CaCheDB.getInstanceCache().getWritableDatabase();
        try {
            db.delete("groupinfo", null, null);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * The helper is closed before the file is removed so no open connection remains. Returns
     * deleteDatabase's result.
     */
    public  boolean deleteData(){
        CaCheDB.getInstanceCache().close();
        return context.deleteDatabase("Friend.db");
    }

    /**
     * Matches on the friend column and rewrites it with the same id, along with the other profile
     * columns. userid is left unchanged.
     */
    public int update(Friend friend) {
        SQLiteDatabase db= CaCheDB.getInstanceCache().getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            // Friend's getters map to columns here: getUserId is friend, getPortraitUri is hdimg,
            // and getUserName is nickname.
            cv.put("friend", friend.getUserId());
            cv.put("hdimg", friend.getPortraitUri());
            cv.put("nickname", friend.getUserName());
            cv.put("sex", friend.getSex());
            cv.put("address", friend.getAddress());
            cv.put("remark",friend.getRemark());
            int result = db.update("friendinfo", cv,  " friend=?" ,  new String[] { friend.getUserId() });
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Sets only the remark of rows for this friend. Returns the count changed, which is 0 when
     * none match or on an exception.
     */
    public int updateRemark(String friendId,String remark) {
        SQLiteDatabase db=CaCheDB.getInstanceCache().getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv=new ContentValues();
            cv.put("remark", remark);
            int result = db.update("friendinfo", cv, " friend=?  " , new String[] { friendId });
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
