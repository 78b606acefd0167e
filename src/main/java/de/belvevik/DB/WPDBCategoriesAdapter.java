/*
 * Wraps the "categories" table of the shared wpdata database with create, upsert, delete and query
 * calls that return row ids, success flags or cursors. open must be called before anything else,
 * because it builds the helper and stores the writable database that every other method uses.
 * close releases that database through the helper. Every write builds its column values in
 * createContentValues, so the five data columns are defined in one place.
 */
package de.belvevik.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class WPDBCategoriesAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_SLUG = "slug";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_PARENT = "parent";
	public static final String KEY_POST_COUNT = "post_count";

	private Context context = null;
	private SQLiteDatabase database;
	private WPDatabaseHelper dbHelper;

	private static final String DATABASE_TABLE = "categories";

	// Konstruktor
	public WPDBCategoriesAdapter(Context context) {
		this.context = context;
	}

	// Methode um die Datenbank zu öffnen
	public WPDBCategoriesAdapter open() throws SQLException {
		dbHelper = new WPDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	// Methode um die Datenbank zu schließen
	public void close() {
		dbHelper.close();
	}

	// Methode um eine Kategorie zu erstellen
	public long createCat(String slug, String title, String description, int parent, int post_count) {
		ContentValues initialValues = createContentValues(slug, title, description, parent, post_count
				);
		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	// Methode um eine Kategorie zu aktualisieren, fehlt sie, wird sie eingefügt
	public boolean updateCat(long rowId, String slug, String title, String description, int parent, int post_count) {

		ContentValues updateValues = createContentValues(slug, title, description, parent, post_count
				);
		// The row id is concatenated straight into the where clause. When no row matches, update
		// returns 0 and the else branch inserts instead.
		int ret = database.update(DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null);

		if (ret > 0)
			return true;
		else {
			// Adding _id makes the inserted row take the caller's id, so a missing category is
			// created under the id it was asked to update.
			updateValues.put(KEY_ROWID, rowId);
			// insert returns the new row id, or -1 on failure, so the result is true only for a
			// positive row id.
			return database.insert(DATABASE_TABLE, null, updateValues) > 0;
		}
	}

	// Methode um eine Kategorie zu löschen
	public boolean deleteCat(long rowId) {
		return database.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// Methode um alle Kategorien zu bekommen
	public Cursor fetchAllCategories() {
		// Returns every row, sorted by title, with the columns in the order _id, slug, title,
		// description, parent, post_count.
		return database.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SLUG, KEY_TITLE, KEY_DESCRIPTION,
				KEY_PARENT, KEY_POST_COUNT
				}, null, null, null, null, KEY_TITLE);
	}

	// Methode um einen bestimmten Entry zu bekommen
	public Cursor fetchCat(long rowId) throws SQLException {

		// This is a distinct query filtered on _id, so it matches at most one row.
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SLUG, KEY_TITLE, KEY_DESCRIPTION,
				KEY_PARENT, KEY_POST_COUNT
				}, KEY_ROWID + "=" + rowId, null, null, null, null, null);

		if (mCursor != null) {
			// moveToFirst puts the cursor on the matching row. If no row matches, it returns false
			// and the cursor has no current row, so callers should check the row count before
			// reading columns.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * _id is left out, so a plain insert gets its row id from SQLite unless updateCat adds one.
	 */
	private ContentValues createContentValues(String slug, String title, String description, int parent, int post_count
	) {
		ContentValues values = new ContentValues();

		values.put(KEY_SLUG, slug);
		values.put(KEY_TITLE, title);
		values.put(KEY_DESCRIPTION, description);
		values.put(KEY_PARENT, parent);
		values.put(KEY_POST_COUNT, post_count);
		return values;
	}
}
