/*
 * Keeps notification counter rows (id, type, optional shopId) in the notificationCounter table
 * that DatabaseHandler creates, inheriting its database name, version and schema setup. Insert,
 * delete by type, delete by shop and three selects each open the database, store it in the db
 * field, run one statement with bound ? arguments and close it before returning. The selects
 * differ in their filter and in whether shopId is copied: selecting by type copies it only for
 * type "0", while selecting by shop or by type with selectNotificationType always copies it.
 */
package com.sollelia.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.app.data.Notification;

import java.util.ArrayList;
import java.util.List;

public class DbManager extends DatabaseHandler {
	/**
	 * Must match the table created in DatabaseHandler's onCreate and onUpgrade; the select queries
	 * spell the name literally rather than using this field.
	 */
	private final String NOTIFICATION_TABLE = "notificationCounter";
	/**
	 * Reassigned by every method and closed before that method returns, so no open connection is
	 * kept between calls.
	 */
	private SQLiteDatabase db;

	public DbManager(Context context) {
		super(context);

	}

	/**
	 * Removes every row of the given type; with no match nothing is deleted.
	 */
	public void deleteNotification(String type) {
		db = this.getWritableDatabase();
		db.delete(NOTIFICATION_TABLE, "type = ?", new String[] { type });
		db.close();
	}
	
	public void deleteNotificationByShop(String shopId) {
		db = this.getWritableDatabase();
		db.delete(NOTIFICATION_TABLE, "shopId = ?", new String[] { shopId });
		db.close();
	}
	
	
	public void insertNotification(Notification not) {
		db = this.getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("id", not.getId());
		row.put("type", not.getType());
		// A null shopId is left out, so the column stays NULL and selectNotificationByShop, which
		// compares with =, never returns that row.
		if(not.getShopId()!=null)
		row.put("shopId", not.getShopId());
		// insert reports failure by returning -1 rather than throwing.
		db.insert(NOTIFICATION_TABLE, null, row);
		db.close();


	}

	public List<Notification> selectNotification(String type) {
		db = this.getReadableDatabase();
		Cursor c = db
				.rawQuery("select * from notificationCounter where type = ?",
						new String[] { type });
		List<Notification> nots = new ArrayList<Notification>();
		// The first row is read before the while loop and each later row inside it, so every
		// matching row is added once.
		if (c.moveToFirst()) {
			Notification not = new Notification();
			not.setId(c.getInt(c.getColumnIndex("id")));
			not.setType(c.getString(c.getColumnIndex("type")));
			// shopId is copied only for type "0", compared case-insensitively; rows of other types
			// come back with shopId unset.
			if(type.equalsIgnoreCase("0"))
				not.setShopId(c.getString(c.getColumnIndex("shopId")));
			nots.add(not);
			while (c.moveToNext()) {
				not = new Notification();
				not.setId(c.getInt(c.getColumnIndex("id")));
				not.setType(c.getString(c.getColumnIndex("type")));
				if(type.equalsIgnoreCase("0"))
					not.setShopId(c.getString(c.getColumnIndex("shopId")));
				nots.add(not);

			}
		}

		c.close();
		db.close();
		return nots;

	}
	
	public List<Notification> selectNotificationByShop(String shopId) {
		db = this.getReadableDatabase();
		Cursor c = db
				.rawQuery("select * from notificationCounter where shopId = ?",
						new String[] { shopId });
		List<Notification> nots = new ArrayList<Notification>();
		// A fresh cursor starts before the first row, so moveToNext alone visits every match.
		while (c.moveToNext()) {
				Notification not = new Notification();
				not.setId(c.getInt(c.getColumnIndex("id")));
				not.setType(c.getString(c.getColumnIndex("type")));
				not.setShopId(c.getString(c.getColumnIndex("shopId")));
				nots.add(not);

			}
		

		c.close();
		db.close();
		return nots;

	}
	
	
	
	/**
	 * Same filter as selectNotification, but shopId is copied for every row regardless of type.
	 */
	public List<Notification> selectNotificationType(String type) {
		db = this.getReadableDatabase();
		Cursor c = db
				.rawQuery("select * from notificationCounter where type = ?;",
						new String[] { type });
		List<Notification> nots = new ArrayList<Notification>();
		if (c.moveToFirst()) {
			Notification not = new Notification();
			not.setId(c.getInt(c.getColumnIndex("id")));
			not.setType(c.getString(c.getColumnIndex("type")));
			// Each pass finishes the current row with its shopId and adds it, then either breaks
			// when no row remains or starts a new Notification for the next row.
			while (true) {
				not.setShopId(c.getString(c.getColumnIndex("shopId")));
				nots.add(not);
				if (!c.moveToNext())
					break;
				not = new Notification();
				not.setId(c.getInt(c.getColumnIndex("id")));
				not.setType(c.getString(c.getColumnIndex("type")));
			}
			
		}

		c.close();
		db.close();
		return nots;

	}

}
