/*
 * Defines the separate wpwidget database with one table, widgetpost, which holds post rows for the
 * widget. The table is created when the file is first opened, and dropped and rebuilt whenever
 * DATABASE_VERSION goes up.
 */
package de.belvevik.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WPWidgetDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wpwidget";
    public static final String TABLE_NAME = "widgetpost";
    /**
     * date is stored as text, so comparisons on it, such as MAX(date), follow string order rather
     * than time order.
     */
    private static final String TABLE_CREATE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (_id integer primary key autoincrement, " +
                    " post_id integer, " +
                    " slug varchar(1000), " +
                    " title_plain varchar(1000), " +
                    "date varchar(1000), "+
                    "excerpt varchar(1000), "+
                    "comment_count integer"+
                    ");";

    private static final int DATABASE_VERSION = 5;



    public WPWidgetDatabaseHelper(Context context) {        //Konstruktor
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored widget post is discarded before the table is recreated empty.
        db.execSQL("drop table "+TABLE_NAME);
        onCreate(db);
    }
}
