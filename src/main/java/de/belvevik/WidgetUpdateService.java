/*
 * Drives a home-screen or lock-screen widget that pages through up to ten stored posts, as a
 * started service whose onStart branches on the intent action. LEFT and RIGHT move a position held
 * both in the CURRENT_POST field and in the WIDGET_CURRENT_POST preference, then redraw from the
 * WidgetDB row at that position. UPDATE draws a progress state, resets the position and, on a
 * worker thread, refetches posts unless stored rows exist and WPHelper reports nothing newer, then
 * rewrites the table and redraws. START_INTENT and START_COMM open the current post in the app.
 * Each draw binds the widget's click targets to PendingIntents that start this service again, so
 * every interaction is a new onStart that opens db and ends in stopSelfAndCloseDB.
 */
package de.belvevik;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import de.belvevik.DB.WidgetDB;
import de.belvevik.Objects.Helper;
import de.belvevik.Objects.WPHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-instance state that onStart reloads from preferences on each call, except errorCount,
 * which lasts for the life of the service instance and so limits refresh retries across calls.
 */
public class WidgetUpdateService extends Service {

    /**
     * Intent actions handled by onStart; START_APP has no branch there, because
     * getPendingIntentWidget routes it to WPClientActivity instead of this service.
     */
    public static String WIDGET_PUSH_LEFT = "LEFT";
    public static String WIDGET_PUSH_RIGHT = "RIGHT";
    public static String WIDGET_UPDATE = "UPDATE";
    public static String START_INTENT = "STARTINTENT";
    public static String START_APP = "STARTAPP";
    public static String START_COMM = "STARTCOMM";

    /**
     * Zero-based position of the displayed row, kept between 0 and 9 by the LEFT and RIGHT
     * branches, matching the row ids 0 to 9 that the refresh writes.
     */
    private Integer CURRENT_POST = 0;
    private WidgetDB db = null;
    /**
     * When true, the widget background is transparent whatever the theme.
     */
    boolean wigdgetTrans = false;
    /**
     * Theme "1" selects the light resources and any other value the dark ones; onStart overwrites
     * this from the widgettheme preference with "2" as default.
     */
    String theme = "1";
    /**
     * Retries already used by the refresh thread; it is only ever incremented, so the three
     * retries are shared by all refreshes of one service instance.
     */
    private int errorCount = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        // Started-only service: binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // -1 marks a missing value, so the stored position starts at 0 before the first onStart
        // reads it with the same -1 default.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         * Wenn Preference WIDGET_CURRENT_POST nicht vorhanden, setzen null
         **/
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("WIDGET_CURRENT_POST", -1) == -1) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("WIDGET_CURRENT_POST", 0);
            editor.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Restyles a fresh RemoteViews for the current theme and transparency; theme and wigdgetTrans
     * must already be loaded by onStart, since every draw method calls this for each widget.
     */
    private void setWidgetTheme(RemoteViews remoteViews) {
        remoteViews.setImageViewResource(R.id.imgviewmobi, theme.equals("1") ? R.mipmap.ic_launcher_blue : R.mipmap.ic_launcher_sw);
        remoteViews.setTextColor(R.id.widgettvtitle, getResources().getColor(theme.equals("1") ? android.R.color.primary_text_light : android.R.color.primary_text_dark));
        remoteViews.setTextColor(R.id.widgettvtext, getResources().getColor(theme.equals("1") ? android.R.color.primary_text_light : android.R.color.primary_text_dark));
        remoteViews.setTextColor(R.id.widgetposted, getResources().getColor(!theme.equals("1") ? android.R.color.primary_text_dark : android.R.color.primary_text_light));

        // The transparent background takes priority over both themed drawables.
        remoteViews.setInt(R.id.widgetrelativelayout, "setBackgroundResource", wigdgetTrans ? android.R.color.transparent : theme.equals("1") ? R.drawable.appwidget_bg : R.drawable.appwidget_dark_bg_clickable);

        remoteViews.setImageViewResource(R.id.widgetivrefresh, theme.equals("1") ? R.drawable.refresh : R.drawable.refresh_dark);
        remoteViews.setImageViewResource(R.id.widgetbtnleft, theme.equals("1") ? R.drawable.arrow_left_dark : R.drawable.arrow_left);
        remoteViews.setImageViewResource(R.id.widgetbtnright, theme.equals("1") ? R.drawable.arrow_right_dark : R.drawable.arrow_right);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            Helper help = new Helper(this);

            // Preferences are reread on every start because each widget click arrives as a new
            // onStart, possibly on a new service instance.
            CURRENT_POST = PreferenceManager.getDefaultSharedPreferences(this).getInt("WIDGET_CURRENT_POST", -1);
            wigdgetTrans = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("widget_trans", false);
            theme = PreferenceManager.getDefaultSharedPreferences(this).getString("widgettheme", "2");
            db = new WidgetDB(getApplicationContext());

            /**
             * LEFT
             **/
            if (intent.getAction().equals(WidgetUpdateService.WIDGET_PUSH_LEFT)) {
                // At the first row LEFT does nothing, not even a redraw.
                if (CURRENT_POST > 0) {
                    CURRENT_POST--;
                    setWidgetCurrentPostPref(CURRENT_POST);
                    setWidgetText(intent);
                }

                /**
                 * RIGHT
                 **/
            } else if (intent.getAction().equals(WidgetUpdateService.WIDGET_PUSH_RIGHT)) {

                // RIGHT stops at position 9, the last of the at most ten rows a refresh stores; if
                // fewer rows exist, the position still advances but setWidgetText skips drawing a
                // missing row.
                if (CURRENT_POST < 9) {
                    CURRENT_POST++;
                    setWidgetCurrentPostPref(CURRENT_POST);
                    setWidgetText(intent);
                }

                /*
                 * Widget update mit volle Kraft ;-)
                 */
            } else if (intent.getAction().equals(WidgetUpdateService.WIDGET_UPDATE)) {

                // The progress state is drawn first; when there is no connection it is replaced
                // right away by the message below.
                setWidgetProcess(intent);

                // Resetting here means a finished refresh shows row 0, whatever row was displayed
                // before.
                setWidgetCurrentPostPref(0);
                CURRENT_POST = 0;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //DB prüfen, Update nur wenn was neues da ist.
                            Cursor cur = db.getLastPostId();
                            if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
                                //Last ID der Posts vergleichen
                                if (!WPHelper.is_new_post_available(cur.getInt(0), WidgetUpdateService.this)) {
                                    // Nothing new: stored rows are kept, only the update time and
                                    // widget text are refreshed, and this early return releases
                                    // the DB itself because the worker thread owns that step.
                                    cur.close();
                                    //Mögliches Fetch vom Server überspringen
                                    setWidgetUpdateTime();
                                    setWidgetText(intent);
                                    stopSelfAndCloseDB();
                                    return;
                                }
                            }
                            if (cur != null)
                                cur.close();

                            RestClient rt = new RestClient(getApplicationContext());
                            // Requests ten recent posts on page 1, matching the ten row slots 0 to
                            // 9.
                            String url = "?json=get_recent_posts&number=10&page=1";
                            JSONArray jo = rt.getWidgetJSONArray(url, null, "posts");

                            if (jo != null) {

                                // The table is cleared only when the response has a non-null first
                                // entry, so an empty result keeps the old rows while the update
                                // time below still advances.
                                if (jo.length() > 0 && !jo.isNull(0)) {

                                    //DB säubern
                                    db.clearTable();
                                    // Caps at ten even if the server returns more, so row ids stay
                                    // within the 0 to 9 range that LEFT and RIGHT navigate.
                                    for (int i = 0; i < 10 && i < jo.length(); i++) {
                                        JSONObject obj = jo.getJSONObject(i);

                                        // The row id is the list position, not the post id;
                                        // CURRENT_POST values 0 to 9 are what getPostByID is later
                                        // called with.
                                        int id = i;

                                        int post_id = obj.getInt("id");
                                        // Titles and excerpts are stripped of HTML markup before
                                        // storage; setWidgetText runs Html.fromHtml over the
                                        // stored text once more.
                                        String title = Html.fromHtml(obj.getString("title")).toString();
                                        String slug = obj.getString("slug");
                                        String date = obj.getString("date");
                                        String exc = obj.getString("excerpt");
                                        // Stored as 0 for every post, so for rows written here the
                                        // footer click in setWidgetText is bound to WIDGET_UPDATE.
                                        int comment_count = 0;

                                        //Post in DB persistieren
                                        String[] post = new String[]{
                                                String.valueOf(id),
                                                String.valueOf(post_id),
                                                title,
                                                slug,
                                                date,
                                                Html.fromHtml(exc).toString(),
                                                String.valueOf(comment_count)};

                                        db.setPostToDB(post);
                                    }
                                }

                            }

                            // Success path: record the time, redraw from the new rows and release
                            // the DB from the worker thread.
                            setWidgetUpdateTime();
                            setWidgetText(intent);
                            stopSelfAndCloseDB();
                        } catch (Exception e) {
                            e.printStackTrace();

                            // Retries by calling run() again on the same thread. With errorCount
                            // starting at 0, failures raise it to 1, 2 and 3 with a rerun each,
                            // and the fourth failure shows the error text, so a fresh instance
                            // gets at most four attempts.
                            if (getCount() < 3) {
                                setCount(getCount() + 1);
                                run();
                            } else {
                                setWidgetOwnText(intent, "Fehler beim Update!");
                                stopSelfAndCloseDB();
                            }
                        }
                    }
                };
                Thread x = new Thread(runnable);

                // Without a connection no thread is started, and the message is shown in the title
                // line instead. A started thread stops the service and closes the database itself.
                if (help.CheckForInternet()) {
                    x.start();
                    return;
                } else
                    setWidgetOwnText(intent, "Es steht keine Internetverbindung zur Verfügung!");

                /**
                 * START INTENT
                 **/
            } else if ((intent.getAction().equals(WidgetUpdateService.START_INTENT)) || (intent.getAction().equals(WidgetUpdateService.START_COMM))) {

                // Opening a post also needs a connection; without one only a toast is shown and no
                // row is queried.
                if (help.CheckForInternet()) {

                    Cursor cur = db.getPostByID(CURRENT_POST);
                    // No row at the current position, for example after a refresh stored fewer
                    // rows, means nothing is opened.
                    if (cur.getCount() > 0) {
                        cur.moveToPosition(0);

                        // Column 2 of the row is appended to the wpclient URI of the VIEW intent;
                        // REORDER_TO_FRONT brings an existing instance of the activity forward
                        // instead of stacking a new one.
                        Intent callApp = new Intent(Intent.ACTION_VIEW, Uri.parse("wpclient://www.newsportal.example/" + cur.getString(2)));
                        callApp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        if (intent.getAction().equals(WidgetUpdateService.START_COMM)) {
                            callApp.putExtra("de.belvevik.TAB", "COMMENTS");
                        }
                        // The activity is launched by sending a PendingIntent at once;
                        // FLAG_CANCEL_CURRENT drops any matching earlier one, so the new URI and
                        // extras are the ones used.
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, callApp, PendingIntent.FLAG_CANCEL_CURRENT);
                        try {
                            contentIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                    cur.close();
                } else {
                    help.showToast("Es steht keine Internetverbindung zur Verfügung!", Toast.LENGTH_SHORT);
                }

            }
        } catch (Exception e) {
            // Errors in any branch are only logged; control continues to the cleanup below.
            e.printStackTrace();

        }

        // Runs after every action but a started refresh, including when the action threw.
        stopSelfAndCloseDB();

    }

    /**
     * Accessors for errorCount, used by the retry logic inside the worker thread's run().
     */
    private int getCount() {
        return this.errorCount;
    }

    private void setCount(int count) {
        this.errorCount = count;
    }

    /**
     * Closes the DB before stopping; if closeDB throws, stopSelf is skipped and the exception is
     * printed only when it has a message.
     */
    private void stopSelfAndCloseDB() {
        try {
            db.closeDB();
            stopSelf();
        } catch (Exception ex) {
            if (ex != null && ex.getMessage() != null) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Liefert das PendingIntent für einen Klick im Widget: START_APP öffnet die App, alle anderen Typen
     * starten diesen Service mit der entsprechenden Action.
     */
    private PendingIntent getPendingIntentWidget(int[] appWidgetIds, Context context, String type, boolean small) {

        PendingIntent pendingIntent = null;
        // Service intents are told apart by action, since PendingIntents with request code 0 match
        // when their intents differ only in extras; FLAG_UPDATE_CURRENT then writes the latest
        // appWidgetIds and small values into the existing one, so the last widget drawn sets them
        // for that action.
        if (!type.equals(WidgetUpdateService.START_APP)) {
            Intent intent = new Intent(context.getApplicationContext(), WidgetUpdateService.class);
            intent.putExtra("appWidgetIds", appWidgetIds);
            intent.putExtra("small", small);
            intent.setAction(type);
            pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // This intent has no action, so every widget shares one activity PendingIntent for the
            // app icon.
            Intent intent = new Intent(context.getApplicationContext(), WPClientActivity.class);
            intent.putExtra("small", small);
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Persists the position with commit, which writes synchronously, so the next onStart, even on
     * a new instance, reads the value the field now holds.
     */
    private void setWidgetCurrentPostPref(int CurrentPost) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("WIDGET_CURRENT_POST", CurrentPost);
        editor.commit();
    }

    private void setWidgetUpdateTime() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        Date x = new Date();
        // Stores day, month, hour and minute followed by " Uhr", which setWidgetText prints in the
        // footer after "Update: ".
        editor.putString("WIDGET_UPDATE", DateFormat.format("dd.MM. kk:mm", x).toString() + " Uhr");
        editor.commit();
    }

    /**
     * Shortens only when the widgetshorten preference is on and the text exceeds length. Example
     * with length 8: "Hello world foo" is cut to "Hello wo", the last space at 5 trims it to
     * "Hello", giving "Hello [...]"; with no space after index 0 the hard cut stays, so results
     * can reach length plus six characters.
     */
    private String cutString(String text, int length) {
        if (text.length() > length && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("widgetshorten", false)) {
            text = text.substring(0, length);
            int lastSpace = text.lastIndexOf(" ");
            if (lastSpace > 0) {
                text = text.substring(0, lastSpace);
            }
            text += " [...]";
        }

        return text;
    }

    /**
     * Reports whether the widget sits on the lock screen; a missing host-category option reads as
     * -1 and counts as not keyguard. Needs API 17, which the caller checks.
     */
    @TargetApi(17)
    private boolean isKeyGuard(AppWidgetManager appWidgetManager, int widgetId) {
        boolean ret = false;
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
        int category = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
        if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) {
            ret = true;
        }
        return ret;
    }

    /**
     * Setzt Titel und Text des aktuellen Posts aus der DB im Widget
     */
    private void setWidgetText(Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        boolean widgetSmall = intent.getBooleanExtra("small", false);

        // Every widget id gets the row at CURRENT_POST, queried once per id; when that row is
        // missing, the widget keeps its previous views.
        if (appWidgetIds.length > 0) {
            for (int widgetId : appWidgetIds) {

                Cursor cur = db.getPostByID(CURRENT_POST);

                if (cur.getCount() > 0) {

                    RemoteViews remoteViews;

                    // The small extra picks the layout and is passed on to every click intent, so
                    // later starts keep the same layout.
                    if (widgetSmall)
                        remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayoutsmall);
                    else
                        remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayout);

                    boolean isKeyGuard = false;
                    // Host category options exist only from API 17, so older devices are treated
                    // as not on the lock screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isKeyGuard = isKeyGuard(appWidgetManager, widgetId);
                    }

                    setWidgetTheme(remoteViews);

                    cur.moveToPosition(0);
                    // Column 6 is read as the comment count and decides the footer's click action
                    // below.
                    int comment_count = cur.getInt(6);
                    String komm = "";

                    // The footer is parsed as HTML; komm stays empty, so it shows "Update: "
                    // followed by the stored time, or "Keine Aktualisierung." before any refresh
                    // has finished.
                    remoteViews.setTextViewText(R.id.widgetposted, Html.fromHtml(komm + "Update: " + PreferenceManager.getDefaultSharedPreferences(this).getString("WIDGET_UPDATE", "Keine Aktualisierung.")));

                    // The title from column 3 is cut to 70 characters and the text from column 5
                    // to 145 when shortening is on.
                    remoteViews.setTextViewText(R.id.widgettvtitle, cutString(Html.fromHtml(cur.getString(3)).toString(), 70));

                    remoteViews.setTextViewText(R.id.widgettvtext, cutString(Html.fromHtml(cur.getString(5)).toString(), 145));

                    // Only the progress bar of the current theme is hidden, mirroring the one
                    // setWidgetProcess shows.
                    if (theme.equals("2"))
                        remoteViews.setViewVisibility(R.id.widgetProcessBarCompat, View.GONE);
                    else
                        remoteViews.setViewVisibility(R.id.widgetProcessBarLightCompat, View.GONE);

                    remoteViews.setViewVisibility(R.id.widgetivrefresh, View.VISIBLE);

                    // Register an onClickListener
                    remoteViews.setOnClickPendingIntent(R.id.widgetbtnright, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_RIGHT, widgetSmall));

                    remoteViews.setOnClickPendingIntent(R.id.widgetbtnleft, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_LEFT, widgetSmall));

                    remoteViews.setOnClickPendingIntent(R.id.widgetrelativelayout, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_INTENT, widgetSmall));

                    remoteViews.setOnClickPendingIntent(R.id.imgviewmobi, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_APP, widgetSmall));


                    // updateAppWidget replaces the whole view set, so every click target is bound
                    // again on each draw; the refresh icon always starts WIDGET_UPDATE.
                    remoteViews.setOnClickPendingIntent(R.id.widgetivrefresh, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_UPDATE, widgetSmall));

                    // The footer opens the comments tab through START_COMM only when the row has
                    // comments; with a count of 0 it starts a refresh instead.
                    remoteViews.setOnClickPendingIntent(R.id.widgetposted, getPendingIntentWidget(appWidgetIds, getApplicationContext(), comment_count == 0 ? WIDGET_UPDATE : WidgetUpdateService.START_COMM, widgetSmall));

                    //Wenn keyguard, dann bestimmte Elemente unsichtbar setzen.
                    if (isKeyGuard) {
                        // On the lock screen the update footer and the app icon are hidden, so
                        // their click actions cannot be reached there.
                        remoteViews.setViewVisibility(R.id.widgetposted, View.INVISIBLE);
                        remoteViews.setViewVisibility(R.id.imgviewmobi, View.INVISIBLE);
                    }
                    // Tell the AppWidgetManager to perform an update on the current app widget
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                }
                cur.close();

            }
        }
    }

    /**
     * Draws the in-progress state: the themed bar shown, the refresh icon gone and a
     * running-update footer; title and text are not set here.
     */
    private void setWidgetProcess(Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        boolean widgetSmall = intent.getBooleanExtra("small", false);

        if (appWidgetIds.length > 0) {
            for (int widgetId : appWidgetIds) {

                RemoteViews remoteViews;

                if (widgetSmall)
                    remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayoutsmall);
                else
                    remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayout);

                setWidgetTheme(remoteViews);

                if (theme.equals("2"))
                    remoteViews.setViewVisibility(R.id.widgetProcessBarCompat, View.VISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.widgetProcessBarLightCompat, View.VISIBLE);

                // Hiding the refresh icon removes that way of starting another refresh while this
                // one runs.
                remoteViews.setViewVisibility(R.id.widgetivrefresh, View.GONE);

                remoteViews.setTextViewText(R.id.widgetposted, "Aktualisierung läuft...");

                // Register an onClickListener
                remoteViews.setOnClickPendingIntent(R.id.widgetbtnright, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_RIGHT, widgetSmall));

                remoteViews.setOnClickPendingIntent(R.id.widgetbtnleft, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_LEFT, widgetSmall));

                remoteViews.setOnClickPendingIntent(R.id.widgetrelativelayout, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_INTENT, widgetSmall));

                remoteViews.setOnClickPendingIntent(R.id.imgviewmobi, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_APP, widgetSmall));

                remoteViews.setOnClickPendingIntent(R.id.widgetivrefresh, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_UPDATE, widgetSmall));

                remoteViews.setOnClickPendingIntent(R.id.widgetposted, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_UPDATE, widgetSmall));

                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
    }

    /**
     * Shows a message in the title line with the text cleared and the idle controls restored, used
     * for the no-connection and repeated-failure outcomes of a refresh.
     */
    private void setWidgetOwnText(Intent intent, String text) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        boolean widgetSmall = intent.getBooleanExtra("small", false);

        if (appWidgetIds.length > 0) {
            for (int widgetId : appWidgetIds) {

                RemoteViews remoteViews;

                if (widgetSmall)
                    remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayoutsmall);
                else
                    remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayout);

                setWidgetTheme(remoteViews);

                remoteViews.setTextViewText(R.id.widgettvtitle, text);
                remoteViews.setTextViewText(R.id.widgettvtext, "");

                // Hides the current theme's progress bar so a message drawn after setWidgetProcess
                // no longer shows the update as running.
                if (theme.equals("2"))
                    remoteViews.setViewVisibility(R.id.widgetProcessBarCompat, View.GONE);
                else
                    remoteViews.setViewVisibility(R.id.widgetProcessBarLightCompat, View.GONE);

                remoteViews.setViewVisibility(R.id.widgetivrefresh, View.VISIBLE);

                remoteViews.setOnClickPendingIntent(R.id.widgetbtnright, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_RIGHT, widgetSmall));

                remoteViews.setOnClickPendingIntent(R.id.widgetbtnleft, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_LEFT, widgetSmall));

                remoteViews.setOnClickPendingIntent(R.id.widgetrelativelayout, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_INTENT, widgetSmall));

                remoteViews.setOnClickPendingIntent(R.id.imgviewmobi, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_APP, widgetSmall));

                remoteViews.setOnClickPendingIntent(R.id.widgetivrefresh, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_UPDATE, widgetSmall));

                // Here the footer always refreshes, since no row and thus no comment count is
                // involved.
                remoteViews.setOnClickPendingIntent(R.id.widgetposted, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_UPDATE, widgetSmall));

                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
    }

}
