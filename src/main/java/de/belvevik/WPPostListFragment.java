/*
 * Shows a paged list of blog posts fetched as JSON through RestClient, with pull-to-refresh,
 * search and menu actions. Searching, the home button and the menu set the static query state
 * (action, slug, search) and call runTask, which starts a LoadNextAsyncTask. That task fetches one
 * page, maps each JSON object to a WPPost, and on the UI thread appends the posts to the shared
 * posts list with an ad row after every fifth. It then advances page and attaches an
 * EndlessScrollListener that fetches the next page. CheckForRefresh asks only for the newest
 * post's ID and reloads from page 1 when it differs from the first listed post. The tasks reach
 * into the fragment's views, so onCreateView must have run before any task starts.
 */
package de.belvevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import de.belvevik.Adapter.MainListViewAdapter;
import de.belvevik.Objects.Helper;
import de.belvevik.Objects.WPCategory;
import de.belvevik.Objects.WPHelper;
import de.belvevik.Objects.WPNav;
import de.belvevik.Objects.WPPost;
import de.belvevik.Objects.WPTag;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment representing a list of WPPosts.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class WPPostListFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    /**
     * Request code for the preferences screen; it is started through the activity, so the result
     * reaches the activity's onActivityResult and not this fragment.
     */
    protected static final int REQUEST_DATA_SETTINGS = 1;
    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    private static final int REQUEST_SINGLEPOST = 0;
    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * These three are static, so every instance shares them and they outlive a recreated fragment.
     * currentAction is one of the four actions that runRefresh maps to refreshParams.
     */
    static String currentAction = "get_recent_posts";
    static String currentSearch = "";
    static String currentslug = "";
    final static public String CALL_UPDATE = "CALLUPDATE";
    /**
     * Total number of posts for the current query. While it is 0, the count text leaves out the
     * total, and the scroll listener never loads more, because 0 > postsShown() is false.
     */
    public static Integer post_count = 0;
    /**
     * Static so only one load-error dialog exists across all instances; set when the dialog opens
     * and cleared by its "Nein" button or when the dialog cannot be shown.
     */
    private static Boolean ASYNC_TASK_ERROR = false;
    Helper helper;
    Fragment mFragment;
    LinearLayoutManager mLayoutManager;
    SwipeRefreshLayout swipe;
    /**
     * The current activated item position.
     */
    private int mActivatedPosition = -1;
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    AlertDialog nwTest = null;

    /**
     * 1-based number of the next page to request. It is reset to 1 by a reset load and incremented
     * after each successful load.
     */
    private int page = 1;
    /**
     * The single list behind the adapter, the loader, the scroll listener and the refresh check.
     * It holds posts plus ad rows, and it is changed only on the UI thread and then announced
     * through notifyDataSetChanged.
     */
    ArrayList<WPPost> posts = new ArrayList<WPPost>();
    ArrayList<WPNav> allNavs = new ArrayList<WPNav>();
    boolean light = true;
    /**
     * The running page loader, or null. runTask cancels it before starting another, and a
     * successful load or the error path sets it back to null.
     */
    LoadNextAsyncTask currentTask = null;
    /**
     * The running newest-post check; runRefresh cancels it before starting a new one.
     */
    CheckForRefresh refreshTask = null;
    boolean catsLoaded = false;
    boolean tagsLoaded = false;
    String theme = "1";
    Menu mOptionsMenu;
    private View mRefreshIndeterminateProgressView;
    private boolean initialized = false;
    private boolean endlessScroll = true;

    boolean catortagintent = false;//true wenns über nen tag oder kategorie intent aufgerufen wurde

    /**
     * One constant per list action that CheckForRefresh can probe: recent posts, category, tag and
     * search.
     */
    public enum refreshParams {
        posts, categorie, tags, search
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(String id, String title, boolean newgroup);
    }

    /**
     * An options menu is requested here, so onCreateOptionsMenu runs once the fragment is attached
     * to its activity.
     */
    public WPPostListFragment() {
        // Notify the system to allow an options menu for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The theme value returned by WPHelper is kept in theme. The Helper made here shows the
     * refresh-check toasts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        theme = WPHelper.getAndSetTheme(getActivity());


        super.onCreate(savedInstanceState);

        helper = new Helper(getActivity());


    }

    /**
     * Builds the swipe container and the recycler list. The adapter wraps the posts field itself,
     * so the list shows whatever the tasks add to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.main, container, false);

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        final ObservableRecyclerView pullToRefreshView = (ObservableRecyclerView) view.findViewById(R.id.pull_to_refresh_listview);
        // Kept in a field because EndlessScrollListener reads its child count and first visible
        // position on every scroll.
        mLayoutManager = new LinearLayoutManager(getActivity());
        pullToRefreshView.setLayoutManager(mLayoutManager);
        // init PullToRefresh
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runRefresh();
            }
        });


        final Activity parentActivity = getActivity();
        // The initial scroll position and scroll callbacks are set only when the host activity
        // takes the scroll events; otherwise ARG_INITIAL_POSITION is ignored.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            // Scroll to the specified offset after layout
            Bundle args = getArguments();
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                final int initialPosition = args.getInt(
                        ARG_INITIAL_POSITION, 0);
                ScrollUtils.addOnGlobalLayoutListener(pullToRefreshView,
                        new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshView.scrollVerticallyToPosition(initialPosition);
                            }
                        });
            }
            pullToRefreshView
                    .setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        // The adapter gets this fragment's posts list, so changes to posts appear after
        // notifyDataSetChanged without a new adapter.
        pullToRefreshView.setAdapter(new MainListViewAdapter(getActivity(), posts));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Looks the list up in the current view on each call, so it needs onCreateView to have run and
     * the view to still exist.
     */
    private ObservableRecyclerView getListView() {
        return (ObservableRecyclerView) getView().findViewById(R.id.pull_to_refresh_listview);
    }

    /**
     * Static, so it always points at the search view of the most recently built menu.
     */
    static SearchView mSearchView = null;


    /**
     * Starts a fresh search from page 1. The slug is cleared first, and the trimmed query is
     * URL-encoded before it is stored in currentSearch, so "foo bar" is stored as "foo+bar". The
     * title shows the raw query and the count text is cleared until results arrive.
     */
    void search(String query) {

        query = query.trim();


        currentslug = "";

        Toast.makeText(getActivity(), "\"" + query + "\" wird gesucht...", Toast.LENGTH_SHORT).show();
        currentAction = "get_search_results";
        String encodedquery = "";
        // UTF-8 is always supported by Java, so the catch is not reached in practice; were it
        // reached, currentSearch would be empty and the request would carry no search parameter.
        try {
            encodedquery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        currentSearch = encodedquery;


        // Collapses the search field and swaps the list navigation for a plain title that shows
        // the query.
        ActionBar b = ((AppCompatActivity) getActivity()).getSupportActionBar();
        b.collapseActionView();
        b
                .setDisplayShowTitleEnabled(true);
        b.setTitle("Suche " + "\"" + query + "\"");
        b.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((TextView) getView().findViewById(R.id.text_view))
                .setText("");// textView löschen


        // reset=true makes the loader go back to page 1 and empty the list before the results are
        // added.
        this.runTask(currentAction, true);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {


        @Override
        public void onItemSelected(String id, String title, boolean newgroup) {


        }
    };

    /**
     * Reloads with the stored slug and search; runTask overwrites them with these same values.
     */
    protected void runTask(String action, boolean reset) {

        runTask(action, reset, currentslug, currentSearch);
    }

    /**
     * Cancels any running check and starts one that matches currentAction. A category or tag probe
     * passes the slug, and a search probe passes the encoded query. When currentAction matches
     * none of the four, the task is created but never started.
     */
    private void runRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        refreshTask = new CheckForRefresh();
        if (currentAction.equals("get_recent_posts")) {
            refreshTask.execute(refreshParams.posts, "");
        } else if (currentAction.equals("get_category_posts")) {
            refreshTask.execute(refreshParams.categorie, currentslug);
        } else if (currentAction.equals("get_tag_posts")) {
            refreshTask.execute(refreshParams.tags, currentslug);
        } else if (currentAction.equals("get_search_results")) {
            refreshTask.execute(refreshParams.search, currentSearch);
        }
    }

    /**
     * Builds the load-error dialog, or returns null when the fragment has no activity. The caller
     * then calls show on null, and its catch clears the error flag.
     */
    public AlertDialog prepareAlertDialog() {
        AlertDialog ret = null;
        if (getActivity() != null) {
            ret = new AlertDialog.Builder(getActivity())
                    .setMessage(
                            "Fehler beim laden der Daten.\r\nSoll die App jetzt geschlossen werden?")
                    .setPositiveButton("Ja",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // "Ja" ends the whole process, so the error flag does not need
                                    // to be cleared here.
                                    System
                                            .runFinalizersOnExit(true);
                                    System.exit(0);
                                }

                            })
                    .setNegativeButton("Nein",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    // "Nein" hides the progress view and the refresh spinner. It
                                    // also clears the flag so that a later failure can show the
                                    // dialog again.
                                    getView().findViewById(
                                            R.id.progress)
                                            .setVisibility(View.GONE);
                                    setRefreshAction(false);
                                    ASYNC_TASK_ERROR = false;

                                }
                            }).create();
        }

        return ret;
    }

    public MainListViewAdapter getListAdapter() {
        return (MainListViewAdapter) getListView().getAdapter();
    }


    /**
     * The menu is kept so setRefreshAction can find the refresh item. The spinner is switched on
     * when the menu is built and switched off by a finished load, a refresh check that finds
     * nothing new, or the error dialog's "Nein".
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu, menu);
        mOptionsMenu = menu;
        setRefreshAction(true);
        buildSearchView(menu);
    }

    // Suchleiste in der ActionBar erstellen
    private void buildSearchView(Menu menu) {

        // mSearchView is static; it is taken from each menu being built, so the view the user
        // types into gets the hint and the listeners, which call this fragment.
        mSearchView = (SearchView) menu.findItem(R.id.itsearchnew)
                .getActionView();
        mSearchView.setQueryHint("Suche...");


        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                search(query);


                // Returning false leaves SearchView free to do its default submit handling after
                // search has run.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {


                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {


                return false;
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });

        mSearchView.setIconifiedByDefault(true);

    }

    /**
     * Handles every menu entry by its ID. Most entries launch an outside intent; refresh and home
     * act on the list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.close:

                // Relaunches WPClientActivity with CLEAR_TOP and NEW_TASK, which clears the
                // activities above it, and passes EXIT=true.
                Intent k = new Intent(getActivity(), WPClientActivity.class);
                k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                k.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                k.putExtra("EXIT", true);

                startActivity(k);
                break;
            case R.id.pref:

                // In two-pane mode the detail fragment is removed and the start page is shown
                // before the preferences open, and the list selection is cleared.
                if (((WPClientActivity) getActivity()).mTwoPane
                        && ((WPClientActivity) getActivity()).curFrag != null) {// wenn wir mehr als eine Spalte zeigen lassen wir den Detail fragment weg und die startseite kommt wieder
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(((WPClientActivity) getActivity()).curFrag)
                            .commit();
                    ((WPClientActivity) getActivity()).curFrag = null;
                    getActivity().findViewById(R.id.startPage).setVisibility(View.VISIBLE);
                    this.setActivatedPosition(-1);
                }

                Intent it = new Intent();

                // The preferences screen is addressed by explicit package and class name.
                it.setClassName("de.belvevik", "de.belvevik.Preferences");
                getActivity().startActivityForResult(it, REQUEST_DATA_SETTINGS);
                break;

            case R.id.refresh:

                int id = item.getItemId();
                if (id == R.id.refresh) {

                    runRefresh();

                }

                break;
            case android.R.id.home:

                // When opened through a tag or category intent, home closes the activity.
                // Otherwise the bar goes back to list navigation with an empty title.
                if (catortagintent == true) getActivity().finish();//von einem tag oder kategorie intent aufgerufen -> beenden
                else {

                    ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    bar.setTitle("");
                    bar.setNavigationMode(
                            ActionBar.NAVIGATION_MODE_LIST);

                    int NavigationIndex = bar
                            .getSelectedNavigationIndex();

                    // If another navigation entry is selected, selecting entry 0 is left to the
                    // navigation handling. If entry 0 is already selected, the query state is
                    // reset to recent posts here and reloaded from page 1.
                    if (NavigationIndex != 0) {

                        bar.setSelectedNavigationItem(
                                0);
                    } else {
                        currentAction = "get_recent_posts";
                        currentslug = "";
                        currentSearch = "";


                        this.runTask(currentAction, true);
                    }
                }
                break;
            // The "message/rfc822" type limits the chooser to mail apps; recipient and subject are
            // filled in beforehand.
            case R.id.sendtip:
                final Intent sendTipp = new Intent(Intent.ACTION_SEND);
                sendTipp.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"tipp@blog.example"});
                sendTipp.putExtra(Intent.EXTRA_SUBJECT, "Ich habe einen Tipp für Euch");

                sendTipp.setType("message/rfc822");// NichtLöschen
                startActivity(Intent.createChooser(sendTipp, "Womit schicken?"));
                break;
            case R.id.socfb:
                Intent ifb = new Intent(Intent.ACTION_VIEW);
                ifb.setData(Uri.parse("http://www.facebook.com/exampleblog"));
                startActivity(ifb);
                break;
            case R.id.soctw:
                Intent itw = new Intent(Intent.ACTION_VIEW);
                itw.setData(Uri.parse("https://twitter.com/#!/exampleblog"));
                startActivity(itw);
                break;
            case R.id.socgp:
                Intent igp = new Intent(Intent.ACTION_VIEW);
                igp.setData(Uri
                        .parse("https://plus.google.com/000000000000000000000/posts"));
                startActivity(igp);
                break;
            case R.id.socig:
                Intent igoo = new Intent(Intent.ACTION_VIEW);
                igoo.setData(Uri
                        .parse("https://instagram.com/exampleblog/"));
                startActivity(igoo);
                break;
            case R.id.imprint:
                Intent ii = new Intent(Intent.ACTION_VIEW);
                // The imprint opens through the app's own wpclient URI scheme, so an activity that
                // declares that scheme handles it.
                ii.setData(Uri.parse("wpclient://www.blog.example/impressum"));
                startActivity(ii);
                break;
        }

        // false is returned for every item, handled or not.
        return false;

    }

    /**
     * Switches the swipe indicator and, from Honeycomb on, replaces the refresh menu item with an
     * indeterminate progress view. The progress view is inflated once and reused. Errors are only
     * logged, so a missing menu or item just leaves the icon alone.
     */
    public void setRefreshAction(boolean on) {

        swipe.setRefreshing(on);

        try {
            if (mOptionsMenu != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    MenuItem refreshItem = mOptionsMenu
                            .findItem(R.id.refresh);

                    if (refreshItem != null) {
                        if (on) {
                            if (mRefreshIndeterminateProgressView == null) {
                                LayoutInflater inflater = (LayoutInflater) getActivity()
                                        .getSystemService(
                                                Context.LAYOUT_INFLATER_SERVICE);
                                mRefreshIndeterminateProgressView = inflater
                                        .inflate(
                                                R.layout.actionbar_indeterminate_progress,
                                                null);
                            }
                            refreshItem
                                    .setActionView(mRefreshIndeterminateProgressView);
                        } else {
                            refreshItem.setActionView(null);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Log.i needs a message string; a null message would make this logging call throw.
            Log.i("info", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * The home button is enabled by state. The up arrow shows only when opened from a tag or
     * category intent or while a search is active.
     */
    private void enablehome(boolean state) {// Home-Button der ActionBar umschalten

        ((AppCompatActivity) (getActivity())).getSupportActionBar().setHomeButtonEnabled(state);
        ((AppCompatActivity) (getActivity())).getSupportActionBar().setDisplayHomeAsUpEnabled(catortagintent|| !currentSearch.equals(""));

    }

    /**
     * Shorthand for enablehome(true).
     */
    private void enablehome() {

        this.enablehome(true);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState
                .containsKey(STATE_ACTIVATED_POSITION)) {
            // Restores the selection that onSaveInstanceState wrote; nothing is stored when the
            // value is -1.
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    /**
     * Precondition: the host activity must implement Callbacks, or attaching fails with
     * IllegalStateException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        // After detaching, callbacks go to the empty sDummyCallbacks, so calls made later are
        // ignored.
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // -1 means no selection, so nothing is saved and nothing is restored.
        if (mActivatedPosition != -1) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {


    }

    /**
     * Only records the position; the list's look is not changed here.
     */
    public void setActivatedPosition(int position) {

        mActivatedPosition = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        setActivatedPosition(position);


    }

    /**
     * Cancels the previous loader so two loads never append to posts at once. A cancelled
     * AsyncTask gets no onPostExecute, so its page is dropped. The static query state is then
     * replaced, and a new loader starts with (action, reset).
     */
    public void runTask(String action, boolean reset, String slug, String search) {
        if (currentTask != null) currentTask.cancel(true);

        currentAction = action;
        currentSearch = search;
        currentslug = slug;
        currentTask = this.new LoadNextAsyncTask();
        currentTask.execute(currentAction, reset);
    }

    /**
     * This loads the next page once the last visible row comes within visibleThreshold of the end.
     * With a threshold of 1 and 20 items, 4 visible rows starting at 15 give 19 >= 19, so a load
     * starts if post_count exceeds the posts among those items, ad rows left out. The loading flag is never reset here: each successful load
     * installs a fresh listener, and a reset load removes it.
     */
    public class EndlessScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Set once a load has been started from this listener; it stops further loads until the
         * next successful load installs a new listener.
         */
        private boolean loading = false;
        int visibleThreshold;
        int visibleItemCount, totalItemCount, pastVisiblesItems, currentPage;

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        /**
         * Default threshold of 5 rows; the loader itself installs listeners with a threshold of 1.
         */
        public EndlessScrollListener() {
            this(5);
        }


        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {

            // Recomputed on every scroll event, because the item count grows with each page and ad
            // rows.
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

            if (!loading) {
                if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - visibleThreshold)) {
                    // The next page is loaded only while the total is above the posts already
                    // shown. With post_count 30 and 30 posts shown, nothing more is loaded.
                    if (post_count > postsShown()) {
                        runTask(currentAction, false);
                        loading = true;
                    } else {
                        loading = false;
                    }

                }
            }
        }
    }

    // The posts in the list, ad rows left out.
    int postsShown() {
        // Counts only real posts by skipping ad rows; with 12 posts and 2 ads, 12 is returned.
        int shown = 0;
        for (WPPost post : posts)
            if (!post.isAd())
                shown++;
        return shown;
    }

    /**
     * Loads one page for the current query. doInBackground gives a list of WPPost, or null on an
     * empty page, an error or cancellation, and onPostExecute adds the list to the view or shows
     * the error dialog.
     */
    private class LoadNextAsyncTask extends AsyncTask<Object, Integer, Object> {
        String action = "";
        /**
         * Created when the task is constructed on the UI thread; each loaded post is marked as
         * read through it.
         */
        CacheManager cm = new CacheManager(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress view and spinner stay on until onPostExecute, or until the error
            // dialog's "Nein" hides them.
            getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);

            setRefreshAction(true);

        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                Object res = new ArrayList<WPPost>();

                action = (String) params[0];
                // The scroll listener is detached so no further page load fires while the list is
                // being emptied. Emptying and the adapter refresh run on the UI thread, which also
                // reads posts.
                final Runnable action1 = new Runnable() {
                    @Override
                    public void run() {
                        // Liste leeren
                        posts.clear();
                        try {
                            getListView().setOnScrollListener(null);
                            getListAdapter().notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // params[1] is the reset flag. When true, the page goes back to 1 and emptying the
                // list is posted to the UI thread before the network request.
                if (params.length > 1 && (Boolean) params[1]) {
                    page = 1;
                    // Zurück zu page 1 beim Neuladen
                    getActivity().runOnUiThread(action1);

                }

                RestClient rt = new RestClient(getActivity());
                JSONArray jo;

                int count;
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                // The page size comes from the "postcount" preference, 10 by default. A value that
                // is not a number throws, lands in the catch and returns null, which leads to the
                // error dialog.
                count = Integer.valueOf(prefs.getString("postcount", "10"));

                String type = "posts";

                String append = "";

                // A slug is appended first, and a non-empty search then replaces it. Action
                // get_category_posts with slug "news", count 10 and page 1 asks for
                // "?json=get_category_posts&slug=news&number=10&page=1".
                if (type == "posts") {
                    if (currentslug != "")
                        append = "&slug=" + currentslug;
                }
                if (currentSearch != "")
                    append = "&search=" + currentSearch;

                jo = rt.getJSONArray("?json=" + action + append + "&number="
                        + count + "&page=" + page, null, type);
                // An empty page is handled like a failure and returns null, so it also shows the
                // error dialog.
                if (jo == null || jo.length() == 0) {
                    return null;
                } else {

                    ObjectMapper om = new ObjectMapper();
                    for (int i = 0; i < jo.length(); i++) {

                        // Cancellation is checked for each object, so a cancelled load stops early
                        // and returns nothing.
                        if (this.isCancelled()) return null;
                        JSONObject obj = jo.getJSONObject(i);
                        if (obj == null) return null;
                        if (type == "posts") {
                            Log.d("JSONOBJECT", obj.toString());
                            WPPost post = om.readValue(obj.toString(),
                                    de.belvevik.ObjectsAPI.WPPost.class).toJetPack();

                            if (this.isCancelled()) return null;
                            // For the first post of page 1 of recent posts, its ID is written to
                            // the preference "RECENT_POST".
                            if (i == 0 && page == 1 && action.equals("get_recent_posts"))
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("RECENT_POST", post.getID()).commit();


                            ((ArrayList<WPPost>) res).add(post);
                            // Each post that is fetched is marked as read in the cache, even
                            // though it is not yet shown.
                            cm.markAsRead(post.getID());


                        } else if (type == "categories") {
                            WPCategory cat = om.readValue(obj.toString(),
                                    WPCategory.class);
                            if (this.isCancelled()) return null;
                            ((ArrayList<WPCategory>) res).add(cat);
                        } else if (type == "tags") {
                            WPTag tag = om.readValue(obj.toString(),
                                    WPTag.class);
                            if (this.isCancelled()) return null;
                            ((ArrayList<WPTag>) res).add(tag);
                        }
                    }
                }

                return res;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);

            }

            return null;
        }

        /**
         * Counts posts since the last ad row. It belongs to this task, so each load starts again
         * from zero.
         */
        int postsAddedWithoutAd = 0;

        @Override
        protected void onPostExecute(Object result) {
            try {

                super.onPostExecute(result);
                // null covers an empty page, a failed request or parse, and any caught error in
                // doInBackground.
                if (result == null) {
                    // Only one error dialog is shown at a time. The flag is cleared by the "Nein"
                    // button, because "Ja" ends the process, or when no dialog could be shown.
                    if (ASYNC_TASK_ERROR == false) {
                        ASYNC_TASK_ERROR = true;
                        AlertDialog dia = prepareAlertDialog();
                        try {

                            // The loader reference is cleared before show, so a later runTask does
                            // not cancel a task that has already finished.
                            currentTask = null;
                            dia.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // without a dialog there is no "Nein" to clear the flag
                            ASYNC_TASK_ERROR = false;
                        }
                    }
                } else {

                    // An ad row follows every fifth post of this load: 12 posts give ads after the
                    // 5th and the 10th, 14 rows in all.
                    for (WPPost curPost : (ArrayList<WPPost>) result) {
                        posts.add(curPost);
                        postsAddedWithoutAd++;
                        // nach jeweils 5 Beiträgen einen Werbeeintrag einfügen
                        if (postsAddedWithoutAd == 5) {
                            WPPost nPost = new WPPost();
                            nPost.setIsAd(true);
                            posts.add(nPost);
                            postsAddedWithoutAd = 0;
                        }
                    }

                    // The count text uses postsShown, so ad rows are not counted: 12 posts with
                    // post_count 40 read "12 / 40 Beiträge".
                    if (post_count != 0) {
                        ((TextView) getView().findViewById(R.id.text_view))
                                .setText(postsShown() + " / " + post_count + " Beiträge");
                    } else {
                        ((TextView) getView().findViewById(R.id.text_view))
                                .setText(postsShown() + " Beiträge");
                    }

                    getListAdapter().notifyDataSetChanged();// benachrichtigt UI
                    // Änderungen


                    getView().findViewById(R.id.progress).setVisibility(
                            View.GONE);
                    setRefreshAction(false);
                    // Only a successful load moves to the next page, so after a failure the same
                    // page is requested again.
                    page++;


                        // A fresh listener with threshold 1 replaces the old one, which also
                        // clears its loading flag for the next page.
                        if (endlessScroll) {

                            getListView().setOnScrollListener(
                                    new EndlessScrollListener(1));
                        }


                    // Cleared so a later runTask has no finished task to cancel.
                    currentTask = null;

                    setActivatedPosition(-1);
                    // On any list other than recent posts, the home button is enabled.
                    enablehome(!currentAction.equals("get_recent_posts"));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks for new posts without reloading. It asks for only the newest post's ID for the
     * current query and reloads from page 1 when that ID differs from the first listed post.
     */
    public class CheckForRefresh extends AsyncTask<Object, Integer, Object[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setRefreshAction(true);

        }

        @Override
        protected Object[] doInBackground(Object... params) {
            Object[] returnObj = null;
            // Without an activity, null is returned and onPostExecute does nothing, so the spinner
            // switched on in onPreExecute stays on.
            if (getActivity() != null) {
                refreshParams refPara = (refreshParams) params[0];
                String currentSite = (String) params[1];
                String url = "", type = "";
                // -1 stays when the request fails or returns no usable object.
                int j = -1;
                RestClient rt = new RestClient(getActivity());
                type = "posts";
                switch (refPara) {

                    case posts:// get_recent_posts
                        url = "?json=get_recent_posts&number=1&page=1";

                        break;
                    case categorie:
                        url = "?json=get_category_posts&slug=" + currentSite
                                + "&number=1&page=1";

                        break;
                    case search:
                        url = "?json=get_search_results&search="
                                + currentSite + "&number=1&page=1";

                        break;
                    case tags:
                        url = "?json=get_tag_posts&slug=" + currentSite
                                + "&number=1&page=1";

                        break;

                }
                // Asks the server for the ID field only, since the comparison needs nothing else.
                url += "&include=id";
                try {
                    JSONArray jo = rt.getJSONArray(url, null, type);
                    // The first entry is used only when it exists and is not JSON null.
                    if (jo != null && jo.length() > 0 && !jo.isNull(0)) {
                        JSONObject obj = jo.getJSONObject(0);
                        j = obj.getInt("id");
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                }

                // The array carries the action kind, the slug or search, and the newest ID in that
                // order; onPostExecute reads only index 2.
                returnObj = new Object[]{
                        refPara, currentSite, j
                };
            }
            return returnObj;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            if (result == null) return;
            try {
                if (posts != null && posts.size() > 0 && result != null) {

                    // A reset load happens whenever the IDs differ. A failed lookup leaves -1,
                    // which differs from any positive post ID, so it also reloads. Index 0 is
                    // always a post, because ad rows appear only after five posts.
                    if ((int) result[2] != posts.get(0).getID()) {
                        runTask(currentAction, true);
                    } else {
                        helper.showToast("keine neuen Beiträge gefunden...", Toast.LENGTH_SHORT);

                        setRefreshAction(false);
                    }
                } else {
                    // An empty list counts as nothing new, so no load is started, even though
                    // posts may exist.
                    helper.showToast("keine neuen Beiträge gefunden...", Toast.LENGTH_SHORT);
                    setRefreshAction(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
