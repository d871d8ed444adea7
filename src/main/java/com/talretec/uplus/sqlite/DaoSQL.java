/*
 * SQLiteOpenHelper with two tables. subject is replaced wholesale by insertWebSubject and read
 * back per province and grade. user_msg holds one row per uid with last_time and sys_new_msg.
 * Reads go through getLong, which yields 0 when the uid has no row, and writes go through
 * updateUserMsg, which creates the row on the first write, so callers never insert a user first.
 */
package com.talretec.uplus.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talretec.uplus.model.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：各省各年级的科目(来自城市列表接口)，以及每个用户的消息时间和未读系统消息数
 */
public class DaoSQL extends SQLiteOpenHelper {

	private static final String TABLE_SUBJECT = "subject";
	private static final String TABLE_USER_MSG = "user_msg";

	public DaoSQL(Context context, String dbName, int version) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_SUBJECT
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, province TEXT, grade TEXT, sname TEXT, icon TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_USER_MSG
				+ " (uid INTEGER PRIMARY KEY, last_time INTEGER DEFAULT 0, sys_new_msg INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them, so all stored subjects and
		// message counters are lost and must be fetched again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBJECT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_MSG);
		onCreate(db);
	}

	/**
	 * 用服务器下发的科目替换本地的全部科目
	 */
	public void insertWebSubject(List<Subject> subjects) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts share one transaction, so the table is never seen half
		// filled. If anything throws, setTransactionSuccessful is skipped and endTransaction rolls
		// back, keeping the old subjects. This includes a null list or element. An empty list
		// clears the table.
		db.beginTransaction();
		try {
			db.delete(TABLE_SUBJECT, null, null);
			for (Subject s : subjects) {
				ContentValues cv = new ContentValues();
				cv.put("province", s.getProvince());
				cv.put("grade", s.getGrade());
				cv.put("sname", s.getSname());
				cv.put("icon", s.getIcon());
				db.insert(TABLE_SUBJECT, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 某省某年级的科目，按插入顺序
	 */
	public List<Subject> getSubjectsByProvGrade(String province, String grade) {
		List<Subject> list = new ArrayList<Subject>();
		// 没有省份或年级(如城市信息里没有省份)时没有匹配的科目
		if (province == null || grade == null)
			return list;
		Cursor c = getReadableDatabase().query(TABLE_SUBJECT,
				new String[] { "province", "grade", "sname", "icon" },
				"province=? AND grade=?", new String[] { province, grade }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				Subject s = new Subject();
				s.setProvince(c.getString(0));
				s.setGrade(c.getString(1));
				s.setSname(c.getString(2));
				s.setIcon(c.getString(3));
				list.add(s);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 上次取消息数时服务器返回的时间，没有记录时为0
	 */
	public long getLastTimeByUid(int uid) {
		return getLong(uid, "last_time");
	}

	public void updateLastTime(int uid, long last) {
		updateUserMsg(uid, "last_time", last);
	}

	/**
	 * 记下未读系统消息数，看过消息后置0
	 */
	public void updateSysNewMsg(int uid, int count) {
		updateUserMsg(uid, "sys_new_msg", count);
	}

	public boolean haveUnreadMsg(int uid) {
		return getLong(uid, "sys_new_msg") > 0;
	}

	public void closeDataBase() {
		close();
	}

	private long getLong(int uid, String column) {
		Cursor c = getReadableDatabase().query(TABLE_USER_MSG, new String[] { column },
				"uid=?", new String[] { String.valueOf(uid) }, null, null, null);
		try {
			// A uid with no row gives 0, the same value as the column default.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	private void updateUserMsg(int uid, String column, long value) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		// Update-then-insert. update returns the number of rows changed, and 0 means this uid has
		// no row yet, so the same values plus uid are inserted and the other column takes its
		// default 0. Example: updateSysNewMsg(5, 3) for a new user inserts uid 5 with sys_new_msg
		// 3 and last_time 0.
		if (db.update(TABLE_USER_MSG, cv, "uid=?", new String[] { String.valueOf(uid) }) == 0) {
			cv.put("uid", uid);
			db.insert(TABLE_USER_MSG, null, cv);
		}
	}
}
