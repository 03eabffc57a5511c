/*
 * Opens the local SQLite cache as one shared helper tied to the running application object.
 * getInstanceCache builds it lazily and rebuilds it whenever the application instance changes.
 * onCreate makes the three tables at schema version 1. onUpgrade drops all three tables and
 * recreates them, so every cached row is lost on a version bump.
 */
package com.norlania.mechanicsbao.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlania.mechanicsbao.base.MechanicsApplication;

/**
 * Friend.db: cached friends, groups and unread comments (column order as CaCheDBManager reads it)
 */
public class CaCheDB extends SQLiteOpenHelper {
	private static CaCheDB instance;
	private final MechanicsApplication app;

	private CaCheDB(MechanicsApplication app) {
		super(app, "Friend.db", null, 1);
		this.app = app;
	}

	public static synchronized CaCheDB getInstanceCache() {
		// The reference comparison means a new MechanicsApplication object gets a fresh helper
		// rather than one holding the old context.
		if (instance == null || instance.app != MechanicsApplication.getInstance()) {
			instance = new CaCheDB(MechanicsApplication.getInstance());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE friendinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, friend TEXT,"
				+ " nickname TEXT, remark TEXT, hdimg TEXT, sex TEXT, address TEXT)");
		db.execSQL("CREATE TABLE groupinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, groupid TEXT,"
				+ " groupname TEXT, groupuri TEXT)");
		db.execSQL("CREATE TABLE unread (_id INTEGER PRIMARY KEY AUTOINCREMENT, ids TEXT, conid TEXT, user_id TEXT,"
				+ " is_from TEXT, content TEXT, evatime TEXT, catid TEXT, uerid TEXT, hdimg TEXT, nickname TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS friendinfo");
		db.execSQL("DROP TABLE IF EXISTS groupinfo");
		db.execSQL("DROP TABLE IF EXISTS unread");
		onCreate(db);
	}
}
