/*
 * Creates and versions the wpdata SQLite file, which holds the categories, tags and posts tables.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is below
 * DATABASE_VERSION. Both callbacks refill the static DATABASE_CREATE map before reading it.
 */
package de.belvevik.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class WPDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "wpdata";
	private static final String TAG = "WPCLIENT";
	private static final int DATABASE_VERSION = 3;
	/**
	 * Maps each table name to its create statement. The map is static, so all helper instances
	 * share it. HashMap gives the statements no fixed order.
	 */
	private static final HashMap<String, String> DATABASE_CREATE = new HashMap<String, String>();

	public WPDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private void initTables() {
		// Clearing before refilling keeps exactly three entries, however often this runs.
		DATABASE_CREATE.clear();

		DATABASE_CREATE
				.put("categories",
						"create table if not exists categories (_id integer primary key, slug text not null, title text not null, description text not null, parent integer, post_count integer not null);");

		DATABASE_CREATE
				.put("tags",
						"create table if not exists tags (_id integer primary key, slug text not null, title text not null, description text not null, post_count integer not null);");

		DATABASE_CREATE.put(
				"posts",
				"create table if not exists posts (_id integer primary key, slug text not null, title text not null, excerpt text not null, comment_count integer not null);");
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		initTables();
		for (String sql : DATABASE_CREATE.values()) {
			database.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		initTables();
		// Drops each table named in the map and then recreates them. Raising DATABASE_VERSION
		// therefore wipes every stored category, tag and post.
		for (String table : DATABASE_CREATE.keySet()) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

}
