/*
 * Wraps the "tags" table of the shared wpdata database the same way the categories adapter does,
 * but without a parent column. open must run first to create the helper and keep the writable
 * database that the create, update, delete and fetch methods use. close releases it. Column values
 * for every write come from createContentValues.
 */
package de.belvevik.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class WPDBTagsAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_SLUG = "slug";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_POST_COUNT = "post_count";

	private Context context = null;
	private SQLiteDatabase database;
	private WPDatabaseHelper dbHelper;

	private static final String DATABASE_TABLE = "tags";

	// Konstruktor
	public WPDBTagsAdapter(Context context) {
		this.context = context;
	}

	// Methode um die Datenbank zu öffnen
	public WPDBTagsAdapter open() throws SQLException {
		dbHelper = new WPDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	// Methode um die Datenbank zu schließen
	public void close() {
		dbHelper.close();
	}

	// Methode um einen Tag zu erstellen
	public long createTag(String slug, String title, String description, int post_count) {
		ContentValues initialValues = createContentValues(slug, title, description, post_count
				);
		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	// Methode um einen Tag zu aktualisieren, fehlt er, wird er eingefügt
	public boolean updateTag(long rowId, String slug, String title, String description, int post_count) {

		ContentValues updateValues = createContentValues(slug, title, description, post_count
				);
		
		// The row id goes straight into the where clause. A return of 0 means no tag has that id,
		// which leads to the insert branch.
		int ret = database.update(DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null);
		
		if (ret > 0)
			return true;
		else {
			// Putting the requested _id into the values makes the fallback insert create the tag
			// under the id the caller asked to update.
			updateValues.put(KEY_ROWID, rowId);
			// The result is true only for a positive returned row id, since insert gives -1 on
			// failure.
			return database.insert(DATABASE_TABLE,null,updateValues) > 0;
		}
	}

	// Methode um einen Tag zu löschen
	public boolean deleteTag(long rowId) {
		return database.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// Methode um alle Tags zu bekommen
	public Cursor fetchAllTags() {
		// Returns all tags sorted by title, with the columns _id, slug, title, description and
		// post_count.
		return database.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SLUG, KEY_TITLE, KEY_DESCRIPTION,  KEY_POST_COUNT
				}, null, null, null, null, KEY_TITLE);
	}

	// Methode um einen bestimmten Entry zu bekommen
	public Cursor fetchTag(long rowId) throws SQLException {

		// This distinct query is filtered on _id, so it yields zero or one row.
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SLUG, KEY_TITLE, KEY_DESCRIPTION, KEY_POST_COUNT
				}, KEY_ROWID + "=" + rowId, null, null, null, null, null);

		if (mCursor != null) {
			// When no tag matches, moveToFirst returns false and the cursor has no current row.
			// Callers must check before reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * _id is omitted here, so only the upsert path sets it explicitly.
	 */
	private ContentValues createContentValues(String slug, String title, String description, int post_count
	) {
		ContentValues values = new ContentValues();

		values.put(KEY_SLUG, slug);
		values.put(KEY_TITLE, title);
		values.put(KEY_DESCRIPTION, description);
		values.put(KEY_POST_COUNT, post_count);
		return values;
	}
}
