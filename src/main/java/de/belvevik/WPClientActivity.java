/*
 * Shows a post list and, in two-pane layouts, a post detail beside it. onCreate applies the theme,
 * starts crash reporting and analytics, and shows a splash. It also schedules or cancels a
 * repeating background update. Once a connection exists, init() picks the layout, shows a privacy
 * dialog until it is confirmed, and then either handles a direct intent or loads the category
 * dropdown with LoadNavListTask. Dropdown choices and intents write the static currentAction,
 * currentslug and currentSearch and pass them to the list fragment's runTask, while PostInfo
 * exposes the fetched header and footer HTML and the shown post.
 */
package de.belvevik;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.belvevik.Adapter.WPNavAdapter;
import de.belvevik.Objects.Helper;
import de.belvevik.Objects.WPAttachement;
import de.belvevik.Objects.WPHelper;
import de.belvevik.Objects.WPNav;
import de.belvevik.Objects.WPPost;
import de.belvevik.Tracking.WpTracking;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

public class WPClientActivity extends AppCompatActivity implements WPPostListFragment.Callbacks, PostInfo, ObservableScrollViewCallbacks {

    /**
     * Static, so the last list query (action, slug and search text) outlives any one instance of
     * this activity within the process. The actions follow the pattern "get_<type>_posts",
     * alongside "get_recent_posts" and "get_post".
     */
    static String currentAction = "get_recent_posts";
    static String currentSearch = "";
    static String currentslug = "";
    public static String CALL_UPDATE = "CALLUPDATE";
    public static Integer post_count = 0;
    /**
     * Reset to false when the user answers "Nein" in the dialog from prepareAlertDialog.
     */
    private static Boolean ASYNC_TASK_ERROR = false;
    /**
     * The detail fragment last placed in the detail container; getAttachments and getCurrentPost
     * read its currentPost.
     */
    WPPostFragment curFrag;
    private static final int REQUEST_SINGLEPOST = 0;
    protected static final int REQUEST_DATA_SETTINGS = 1;
    Helper helper;
    public WPPostListFragment listFrag;
    Fragment mFragment;
    Menu mOptionsMenu;
    private View mRefreshIndeterminateProgressView;
    /**
     * HTML wrapped in app_top and app_footer divs, filled by LoadNavListTask in the background; it
     * stays an empty string until then.
     */
    private String pageHeader = "";
    private String pageFooter = "";
    /**
     * Network dialog, created lazily on the first offline check and reused by every later check.
     */
    AlertDialog nwTest = null;
    private int page = 1;
    /**
     * Dropdown entries: one recent-posts entry first, then the categories read from JSON.
     */
    ArrayList<WPNav> allNavs = new ArrayList<WPNav>();
    boolean light = true;
    boolean catsLoaded = false;
    boolean tagsLoaded = false;
    String theme = "1";
    /**
     * Set at the start of init so onResume does not run init again. It stays false while offline,
     * so each resume retries.
     */
    private boolean initialized = false;
    /**
     * True after an intent opened a category, tag or similar list directly; LoadNavListTask then
     * reruns that query instead of switching to dropdown navigation.
     */
    private boolean catortagintent = false;
    /**
     * Becomes true only when the inflated layout contains item_detail_container.
     */
    boolean mTwoPane = false;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and before any layout is inflated, so every
        // view of this activity gets it.
        theme = WPHelper.getAndSetTheme(this);
        // Passing null instead of savedInstanceState means the framework restores no saved
        // fragment state; init rebuilds the layout and fragments each time.
        super.onCreate(null);
        Fabric.with(this, new Crashlytics());
        // An EXIT=true extra closes the activity before any tracking, layout or alarm setup.
        if (getIntent().getBooleanExtra("EXIT", false))
            finish();
        else {
            WpTracking.CreateTracker(this);
            Tracker t = WpTracking.getTracker();
            if (t != null) {
                t.setScreenName("Startscreen");
                t.send(new HitBuilders.AppViewBuilder().build());
            }

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(23);
            helper = new Helper(this);
            // The splash stays until init replaces the content view. When offline, the network
            // dialog sits on top of it.
            setContentView(R.layout.splash);
            if (checkInternet())
                init();
            // Runs whether or not a connection exists, so the alarm matches the preferences on
            // every start.
            prepareAlarm();
        }
    }


    /**
     * Either update preference enables the periodic ScheduleTask. When both are off, the alarm is
     * cancelled; this matches because preparePendingIntent builds an equal PendingIntent for the
     * same service and request code.
     */
    private void prepareAlarm() {

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("updatepref", false) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("updatewidgetpref", false))
            setAlarm(this);
        else {
            alarmManager.cancel(preparePendingIntent(this));
        }
    }

    /**
     * Always the same service class and request code 1, so FLAG_UPDATE_CURRENT yields a matching
     * PendingIntent each call. That is what lets setRepeating replace an earlier alarm and cancel
     * remove it.
     */
    private static PendingIntent preparePendingIntent(Context context) {

        Intent alarmIntent = new Intent();
        alarmIntent.setClass(context, ScheduleTask.class);

        PendingIntent pendingIntent = PendingIntent.getService(
                context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }


    /**
     * The interval is read as "HH:MM". For the default "00:30", hours is 0 and minutes is 30,
     * giving interval = 60*1000*30 = 1,800,000 ms. "00:00" means no updates and cancels the alarm
     * instead.
     */
    private void setAlarm(Context context) {

        // get interval prefs
        String updatetimepref = PreferenceManager.getDefaultSharedPreferences(context).getString("updatetimepref", "00:30");
        if (!updatetimepref.equals("00:00")) {
            int hours = Integer.parseInt(updatetimepref.substring(0, updatetimepref.indexOf(":")));
            int minutes = Integer.parseInt(updatetimepref.substring(updatetimepref.indexOf(":") + 1));

            Calendar cal = Calendar.getInstance();
            // add interval
            long interval = (hours * 60 * 60 * 1000) + (60 * 1000 * minutes);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; adding 10000 ms puts the first
            // run ten seconds from now.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 10000, interval, preparePendingIntent(context));
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(preparePendingIntent(this));
        }
    }


    private void init() {

        initialized = true;
        // The dialog shows the policy page in a WebView and cannot be cancelled. Only OK stores
        // cookiesread, so the dialog reappears on each init until confirmed.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("cookiesread", false)) {
            WebView v = new WebView(this);
            v.loadUrl("https://www.newsportal.example/app_data/privacy-policy.html");
            new AlertDialog.Builder(this)
                    .setTitle("Datenschutz")
                    .setView(v)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceManager.getDefaultSharedPreferences(WPClientActivity.this).edit().putBoolean("cookiesread", true).commit();
                        }
                    }).setCancelable(false).show();
        }
        // "AUTO" inflates main_activity, "ON" forces the tablet layout, and any other value the
        // phone layout. Whichever layout has item_detail_container decides two-pane mode below.
        String tabletm = PreferenceManager.getDefaultSharedPreferences(this).getString("tabletmode", "AUTO");
        if (tabletm.equals("AUTO"))
            setContentView(R.layout.main_activity);
        else if (tabletm.equals("ON"))
            setContentView(R.layout.main_activity_tablet);
        else
            setContentView(R.layout.main_activity_phone);

        // handleIntent, LoadNavListTask and the navigation callback call listFrag without a null
        // check, so the chosen layout has to provide item_list.
        listFrag = ((WPPostListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list));
        if (findViewById(R.id.item_detail_container) != null) {
            mTwoPane = true;
            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            listFrag.setActivateOnItemClick(true);
        }
        Intent intent = getIntent();
        // An intent with an action other than recent posts opens that target directly, and in
        // that case the navigation list is never loaded; recent posts start as from the launcher.
        if (intent.hasExtra("de.belvevik.ACTION") && !"get_recent_posts".equals(intent.getStringExtra("de.belvevik.ACTION"))) {
            handleIntent(intent, false);
        } else
            new LoadNavListTask().execute("get_category_index");
    }

    /**
     * Stores the intent's action in currentAction. Any action other than recent posts or a single
     * post is sent to the list fragment as a query by the SLUG extra. get_post puts a
     * WPPostFragment for that slug into the detail container instead. Also used from onNewIntent,
     * where init does not run again.
     */
    private void handleIntent(Intent intent, boolean allowenablehome) {
        if (intent.hasExtra("de.belvevik.ACTION")) {
            currentAction = intent.getStringExtra("de.belvevik.ACTION");
            if (!currentAction.equals("get_recent_posts") && !currentAction.equals("get_post")) {
                catortagintent = true;
                currentslug = intent.getStringExtra("de.belvevik.SLUG");
                listFrag.catortagintent = true;
                listFrag.runTask(currentAction, true, currentslug, currentSearch);
            } else if (currentAction.equals("get_post")) {
                Bundle arguments = new Bundle();
                arguments.putString("de.belvevik.SLUG", intent.getStringExtra("de.belvevik.SLUG"));
                arguments.putString("de.belvevik.TITLE", "");
                if (intent.hasExtra("de.belvevik.TAB"))
                    arguments.putString("de.belvevik.TAB", intent.getStringExtra("de.belvevik.TAB"));
                WPPostFragment fragment = new WPPostFragment();
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
                // Not every layout has a start page, hence the null check before hiding it.
                View sp = findViewById(R.id.startPage);
                if (sp != null)
                    sp.setVisibility(View.INVISIBLE);
                curFrag = fragment;
            }
            // A non-empty TITLE becomes a quoted title with a prefix chosen by action. For
            // example, get_category_posts with "sport" gives Thema "Sport". Standard navigation
            // mode replaces the dropdown while this title is shown.
            if (intent.hasExtra("de.belvevik.TITLE") && intent.getStringExtra("de.belvevik.TITLE") != null && intent.getStringExtra("de.belvevik.TITLE").length() > 0) {
                String t = "";
                if (currentAction.equals("get_category_posts"))
                    t = "Thema ";
                else if (currentAction.equals("get_tag_posts"))
                    t = "Tag ";
                else if (currentAction.equals("get_author_posts"))
                    t = "Author ";
                String t2 = intent.getStringExtra("de.belvevik.TITLE");
                // Uppercases only the first character; the length check above keeps substring(0,
                // 1) in range.
                t2 = t2.substring(0, 1).toUpperCase() + t2.substring(1);
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                getSupportActionBar().setTitle(t + "\"" + t2 + "\"");
            }
        }
    }

    /**
     * Counts as online only with an active network in the CONNECTED state. Offline, it shows the
     * non-cancelable dialog: Einstellungen opens the wireless settings for a result, which
     * onActivityResult answers with recreate(), and Beenden finishes the activity. Online, a
     * dialog left from an earlier check is dismissed.
     */
    private boolean checkInternet() {

        boolean networkavailable = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager Connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeinfo = Connectivity.getActiveNetworkInfo();
        if (activeinfo == null || activeinfo.getState() != NetworkInfo.State.CONNECTED) {
            networkavailable = false;
            if (nwTest == null)
                nwTest = (AlertDialog) new AlertDialog.Builder(this)
                        .setTitle("Netzwerkverbindung erforderlich!")
                        .setMessage("Diese App ben\u00f6tigt eine Internetverbindung. Schalten Sie eine Verbindung ein oder beenden Sie die App.")
                        .setPositiveButton("Einstellungen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                                startActivityForResult(intent, REQUEST_DATA_SETTINGS);
                            }
                        })
                        .setNegativeButton("Beenden", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create();
            nwTest.show();
        } else {
            if (nwTest != null)
                nwTest.dismiss();
        }
        return networkavailable;
    }

    @Override
    public void onNewIntent(Intent intent) {

        // Gives a newly delivered intent the same EXIT check as onCreate; any other intent is
        // handled directly, without rerunning init.
        if (intent.getBooleanExtra("EXIT", false))
            finish();
        else {
            handleIntent(intent, true);
        }
    }

    @Override
    public void onScrollChanged(int i, boolean b, boolean b2) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Scrolling up hides the action bar and scrolling down shows it. The isShowing checks mean
     * hide or show is only called when the state actually changes.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        ActionBar ab = getSupportActionBar();
        if (scrollState == ScrollState.UP) {
            if (ab.isShowing()) {
                ab.hide();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!ab.isShowing()) {
                ab.show();
            }
        }

    }


    /**
     * Dialog for a data-loading failure. "Ja" ends the whole process through System.exit; "Nein"
     * hides the progress view and clears ASYNC_TASK_ERROR. It is only built here, so the caller
     * must show() it.
     */
    public AlertDialog prepareAlertDialog() {

        AlertDialog gpsDialog = (AlertDialog) new AlertDialog.Builder(this)
                .setMessage("Fehler beim laden der Daten.\r\nSoll die App jetzt geschlossen werden?")
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        System.runFinalizersOnExit(true);
                        System.exit(0);
                    }
                })
                .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        ASYNC_TASK_ERROR = false;
                    }
                })
                .create();
        return gpsDialog;
    }


    /**
     * Returning from a single-post screen also closes this activity. Returning from network
     * settings recreates it, so onCreate checks the connection and runs init again. Neither branch
     * looks at resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        if (requestCode == REQUEST_SINGLEPOST)
            finish();
        if (requestCode == REQUEST_DATA_SETTINGS)
            recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a start while offline: each resume repeats the check until a connection lets init
        // run once.
        if (!initialized) {
            if (checkInternet())
                init();
        }
    }

    /**
     * Turns the action bar's home button on or off.
     */
    private void enablehome(boolean actionBarEnabled) {

        getSupportActionBar().setHomeButtonEnabled(actionBarEnabled);
    }

    private void enablehome() {

        enablehome(true);
    }

    /**
     * Fetches the category list and the header and footer HTML off the main thread, showing the
     * progress view while it runs.
     */
    private class LoadNavListTask extends AsyncTask<Object, Integer, Object> {

        boolean refreshcats = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {

            ArrayList<WPNav> allcats = new ArrayList<WPNav>();
            // Any exception is only printed. The task then returns the list as it stands: empty if
            // the category step failed, full if only the header or footer failed. Either way the
            // dropdown still gets its recent-posts entry.
            try {
                RestClient rc = new RestClient(WPClientActivity.this);
                JSONObject jsonobj = rc.getJSONObjectFromFullUrl("https://www.newsportal.example/app_data/cats.json", true);
                ObjectMapper om = new ObjectMapper();
                // Jackson maps the "cats" array into WPNav objects. The array goes through a
                // string because it arrives as an org.json object.
                allcats = om.readValue(jsonobj.getJSONArray("cats").toString(), new TypeReference<ArrayList<WPNav>>() {
                });
                pageHeader = "<div id='app_top'>" + rc.getFullUrl("https://www.newsportal.example/app_data/content_top.html", true) + "</div>";
                pageFooter = "<div id='app_footer'>" + rc.getFullUrl("https://www.newsportal.example/app_data/content_footer.html", true) + "</div>";

            } catch (Exception e) {
                e.printStackTrace();
            }
            return allcats;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            catsLoaded = true;
            // The prepended entry gets only a title; the listener below treats an entry whose slug
            // is null as the recent-posts choice.
            WPNav n = new WPNav();
            n.setTitle("Aktuelle Beitr\u00e4ge");
            allNavs.add(n);
            allNavs.addAll((ArrayList<WPNav>) result);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Without a direct intent, the action bar switches to dropdown navigation with an
            // empty title. After an intent, the query from handleIntent runs again and its title
            // stays.
            if (!catortagintent) {
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                getSupportActionBar().setTitle("");
            } else {
                listFrag.catortagintent = true;
                listFrag.runTask(currentAction, true, currentslug, currentSearch);
            }

            WPNavAdapter mWPNavAdapter = new WPNavAdapter(WPClientActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, allNavs);
            getSupportActionBar().setListNavigationCallbacks(mWPNavAdapter, new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {

                    // A category entry builds the action from its type, so type "category" gives
                    // "get_category_posts". The entry's slug is used with an empty search, then
                    // the list fragment runs with these static values.
                    if (allNavs.get(itemPosition).getSlug() == null) // means first entry so its: latest posts
                    {
                        currentAction = "get_recent_posts";
                        currentslug = "";
                        currentSearch = "";
                    } else {
                        // Html.fromHtml turns the HTML title into styled text, which the toast
                        // then shows.
                        Spanned title = Html.fromHtml(allNavs.get(itemPosition).getTitle());
                        String slug = allNavs.get(itemPosition).getSlug();
                        Toast.makeText(getApplicationContext(), "Kategorie " + title + " wird geladen...", Toast.LENGTH_SHORT).show();
                        currentAction = "get_" + allNavs.get(itemPosition).getType() + "_posts";
                        currentslug = slug;
                        currentSearch = "";
                        ((TextView) findViewById(R.id.text_view)).setText("");
                        listFrag.runTask(currentAction, true);
                        enablehome();
                    }
                    listFrag.runTask(currentAction, true, currentslug, currentSearch);
                    return true;
                }
            });
        }
    }

    /**
     * In two-pane mode, the detail fragment is replaced with one for this slug, the start page is
     * hidden and the fragment is kept in curFrag. Otherwise WPPostPageActivity opens with the same
     * extras. comments=true adds TAB=COMMENTS in both cases.
     */
    @Override
    public void onItemSelected(String id, String title, boolean comments) {
        // Show the detail view in this activity by
        // adding or replacing the detail fragment using a
        // fragment transaction.
        if (mTwoPane) {
            Bundle arguments = new Bundle();
            arguments.putString("de.belvevik.SLUG", id);
            arguments.putString("de.belvevik.TITLE", title);
            if (comments)
                arguments.putString("de.belvevik.TAB", "COMMENTS");
            WPPostFragment fragment = new WPPostFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
            findViewById(R.id.startPage).setVisibility(View.INVISIBLE);
            curFrag = fragment;
        } else {
            Intent detailIntent = new Intent(this, WPPostPageActivity.class);
            detailIntent.putExtra("de.belvevik.SLUG", id);
            detailIntent.putExtra("de.belvevik.TITLE", title);
            if (comments)
                detailIntent.putExtra("de.belvevik.TAB", "COMMENTS");
            startActivity(detailIntent);
        }
    }

    // impl of interface PostInfo
    @Override
    public Collection<WPAttachement> getAttachments() {
        // Returns the values of the current post's attachment map; it requires curFrag and its
        // currentPost to be set.
        return curFrag.currentPost.getAttachments().values();
    }

    @Override
    public WPPost getCurrentPost() {
        // Returns null while no detail fragment has been shown yet.
        return curFrag == null ? null : curFrag.currentPost;
    }

    @Override
    public boolean isTwoPane() {
        return mTwoPane;
    }

    @Override
    public String getHeader() {
        // An empty string until LoadNavListTask has finished.
        return pageHeader;
    }

    @Override
    public String getFooter() {
        return pageFooter;
    }

    public enum refreshParams {
        posts,
        categorie,
        tags,
        search
    }
}
