/*
 * Defines the app's local SQLite schema: six tables for saved locations, category groups,
 * categories, favorites, organizations and the links between favorites and categories.
 * SQLiteOpenHelper runs onCreate when the poi_db file does not exist yet, and onUpgrade when the
 * stored schema version is lower than DATABASE_VERSION. The upgrade drops every table and rebuilds
 * them through onCreate, so no rows survive a version change.
 */
package com.ixtabex.poi.android.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database helper class for the app.
 */
public class PoiDBHelper extends SQLiteOpenHelper {
	private static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";
	private static final String DATABASE_NAME = "poi_db";
	/**
	 * Raising this number makes onUpgrade run on devices that already have the database, and that
	 * wipes every table.
	 */
	private static final int DATABASE_VERSION = 22;
	
	public PoiDBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table location " +
		"(_id integer primary key autoincrement, name text not null unique," +
		"longitude integer not null,latitude integer not null,zoom integer not null" +
		");");
		
		// Rows are unique per (id, org_code, lang), so one group id can appear once for each
		// organization and language; lang becomes 'en' when an insert leaves it out.
		db.execSQL("create table category_group " +
		"(_id integer primary key autoincrement, id text NOT NULL," +
		"lang text NOT NULL DEFAULT 'en',name text NOT NULL,group_order integer," +
		"org_code text NOT NULL," +
		"UNIQUE (id,org_code,lang));");
		

		// category_group_id is a text column, the same type as the text id of category_group and
		// not its integer _id.
		db.execSQL("create table category " +
		"(_id integer primary key autoincrement, id text NOT NULL," +
		"lang text NOT NULL DEFAULT 'en',name text NOT NULL,code text NOT NULL," +
		"category_group_id text NOT NULL," +
		"category_order integer," +
		"org_code text NOT NULL," +
		"UNIQUE (id,org_code,lang));");
		
		db.execSQL("create table favorites (_id integer primary key" +
		" autoincrement, name text NOT NULL unique," +
		"org_code text NOT NULL);");
		
		// ON CONFLICT ROLLBACK means a second row with the same code and lang aborts and rolls
		// back the whole enclosing transaction, not just that insert; both flag columns default to
		// 0, which Organization reads as false.
		db.execSQL("create table organization (_id integer primary key" +
		" autoincrement, code text NOT NULL," +
		"lang text NOT NULL DEFAULT 'en'," +
		"name text NOT NULL, " +
		"mobileLogoPath text," +
		"description text, " +
		"welcomeMessage text NOT NULL," +
		"host text, " +
		"north real, " +
		"west real, " +
		"east real, " +
		"south real, " +
		"update_time integer, " +
		"is_loaded integer DEFAULT 0, " +
		"is_welcome_msg_comfirmed integer DEFAULT 0, " +
		"UNIQUE (code,lang)" +
		" ON CONFLICT ROLLBACK " +
		");");
		
		
		// The composite primary key allows each favorite and category pair only once.
		db.execSQL("create table favorite_category " +
		"(favorite_id integer NOT NULL, category_id text NOT NULL," +
		" PRIMARY KEY(favorite_id, category_id)" +
		");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the upgrade from failing when a table is absent; no table declares
		// foreign keys, so the drop order has no effect.
		db.execSQL(DROP_TABLE_IF_EXISTS + "location");
		db.execSQL(DROP_TABLE_IF_EXISTS + "category_group");
		db.execSQL(DROP_TABLE_IF_EXISTS + "category");
		db.execSQL(DROP_TABLE_IF_EXISTS + "favorites");
		db.execSQL(DROP_TABLE_IF_EXISTS + "organization");
		db.execSQL(DROP_TABLE_IF_EXISTS + "favorite_category");
		onCreate(db);
	}

}
