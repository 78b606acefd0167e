/*
 * Stores and reads widget posts in the widgetpost table. Each data method calls openDB first,
 * which reopens the database when the handle is null or closed. This matters because setPostToDB
 * closes the database after every write. Posts arrive as string arrays and are upserted by _id.
 * checkUpdateRole reads a preference and the Wi-Fi state to decide whether updates are allowed.
 */
package de.belvevik.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

public class WidgetDB {

	Context context;
    WPWidgetDatabaseHelper hlp;
    SQLiteDatabase db;
    /**
     * Set to true once setPostToDB has stored a post.
     */
    boolean filled = false;

    public WidgetDB(Context ctx){
        context = ctx;
        hlp=new WPWidgetDatabaseHelper(context);
        // The database is opened eagerly. A failure is only logged, leaving db null until a later
        // openDB succeeds.
        openDB();
    }


    public void closeDB(){
        if (db!=null){
            db.close();
        }
    }

    public void openDB(){
        try {
        	// Reuses an open handle rather than reopening on every call. If getWritableDatabase
        	// throws, db keeps its previous value.
        	if (db == null || !db.isOpen())
        		db = hlp.getWritableDatabase();
        } catch (Exception e) {
        	Log.e("WPCLIENT", e.getMessage());
        }
    }

    public void clearTable(){
        openDB();
        // A null where clause deletes every row in the table.
        db.delete(WPWidgetDatabaseHelper.TABLE_NAME, null, null);
    }

    private Boolean checkUpdateRole(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When the "blitzerupdatepref" preference is on, updates are allowed only over connected
        // Wi-Fi. Otherwise the method returns true.
        if( prefs.getBoolean("blitzerupdatepref", false) ){
            return CheckForWLAN();
        }
        return true;
    }

    private Boolean CheckForWLAN() {
        ConnectivityManager wifis = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = wifis.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    public Cursor getAllPosts(){
        openDB();
        // Rows are newest _id first, with slug breaking ties.
        return db.query(WPWidgetDatabaseHelper.TABLE_NAME, new String[]{"_id","post_id","slug","title_plain","date","excerpt","comment_count"}, null, null, null, null,"_id desc,slug");
    }

    public Cursor getLastPostId(){
        Cursor cursor = null;
        try{
            openDB();
            // Selects post_id from every row whose date string equals the largest one. Because
            // date is text, "largest" is lexical, and rows sharing that date all come back. The
            // method returns null if the query throws.
            String sql =  "SELECT post_id FROM widgetpost where date= (SELECT MAX(date) FROM widgetpost)";
            cursor = db.rawQuery(sql,null);
        }catch (Exception ex){
            if (ex.getMessage() !=null )
                Log.e("WPCLIENT", ex.getMessage());
        }
        return cursor;
    }

    public Cursor getPostByID(int id){
        openDB();
        // The filter is on the local _id column, not post_id.
        return db.query(WPWidgetDatabaseHelper.TABLE_NAME, new String[]{"_id","post_id","slug","title_plain","date","excerpt","comment_count"}, "_id=?", new String[] { String.valueOf(id) }, null, null,"_id desc");
    }

    /**
     * Expects [_id, post_id, title_plain, slug, date, excerpt], with comment_count at index 6 only
     * when the array length is exactly 7. For example, {"5","120","T","s","d","e","3"} upserts row
     * 5 with comment_count 3, while a six-entry array stores comment_count 0. Non-numeric ids
     * throw NumberFormatException before any write.
     */
    public Boolean setPostToDB(String[] post){
        int id = Integer.parseInt(post[0]);
        int post_id = Integer.parseInt(post[1]);
        String title_plain = post[2];
        String slug = post[3];
        String date = post[4];
        String exc = post[5];
        int comment_count = 0;
        if (post.length == 7){
            comment_count = Integer.parseInt(post[6]);
        }
        ContentValues cv = new ContentValues();
        cv.put("_id",id);
        cv.put("post_id", post_id);
        cv.put("title_plain", title_plain);
        cv.put("slug", slug);
        cv.put("date", date);
        cv.put("excerpt", exc);
        cv.put("comment_count", comment_count);
        openDB();
        // Update first, insert only if no row was changed
        int ret = db.update(WPWidgetDatabaseHelper.TABLE_NAME, cv, "_id=?", new String[] { String.valueOf(id) });
        if (ret == 0){
            long x = db.insert(WPWidgetDatabaseHelper.TABLE_NAME, null, cv);
            Log.v("result of insert:",String.valueOf(x));
            Log.v("post_id:",String.valueOf(post_id));
        }
        Log.v("ret:",String.valueOf(ret));
        filled = true;
        // The database is closed after each write, so the next call reopens it through openDB. The
        // method returns true even when the insert returns -1.
        closeDB();
        return true;
    }

		
}
