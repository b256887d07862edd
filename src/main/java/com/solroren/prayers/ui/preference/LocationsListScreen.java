/*
 * Shows a searchable list of locations and returns the one the user picks. Each edit of the search
 * field posts its text to SearchWorker, which queries LocationsDataProvider on a background
 * HandlerThread and posts the result cursor to resultHandler, created on the thread that built the
 * fragment. resultHandler's callback puts that cursor into LocationCursorAdapter, closes the
 * cursor it replaces and toggles the "not found" view. pendingCursor, guarded by the resultHandler
 * monitor, tracks the single result still queued, so a newer search can close it and have it
 * ignored. Tapping a row reports the choice to LocationChangeReceiver, returns its id as the
 * activity result and finishes; a long press opens CustomLocationsScreen to edit the row.
 */
package com.solroren.prayers.ui.preference;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.ListFragment;

import app.data.LocationInfo;
import app.data.LocationsDataProvider;
import com.solroren.utils.LanguageUtils;
import app.res2.ColorResources;
import app.res2.DrawableResources;
import app.res2.LayoutResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;
import com.solroren.prayers.FeatureNew;
import app.util2.LogFileManager;
import app.util2.UsageHelper;

import com.solroren.prayers.service.location.LocationChangeReceiver;

/**
 * Shows a searchable list of locations to choose from.
 */

public class LocationsListScreen extends AppCompatActivity {

    /**
     * Set in onCreate before resetTitle, which reads the activity through this field.
     */
    private Activity activity;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before super makes resources in this activity follow the
        // locale from LanguageUtils.
        Context newContext = LanguageUtils.setContextLocaleIfNeeded(newBase);
        super.attachBaseContext(newContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate, because window features cannot be requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);


        {// To make the activity to be Edge-to-Edge
            // The content draws under the system bars. The light-bar flags keep the bar icons dark
            // against the white bars.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().setNavigationBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        activity = this;
        // Only low-density screens are locked to portrait.
        if (DisplayMetrics.DENSITY_LOW == getResources().getDisplayMetrics().densityDpi) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ActionBar mActionBar = this.getActionBar();
        if (mActionBar != null) {
            Drawable background = ContextCompat.getDrawable(this, DrawableResources.header);
            mActionBar.setBackgroundDrawable(background);
        }
        LocationsListFragment prefs = new LocationsListFragment();
        // The list fragment becomes the whole content view. Its own layout supplies the search
        // field, add button and list.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, prefs).commit();

        View contentView = findViewById(android.R.id.content);
        {
            // Pads the content by the system bar insets so the search field and list are not drawn
            // under the bars. The insets are returned unconsumed.
            ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
                Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBarsInsets.left, systemBarsInsets.top,
                        systemBarsInsets.right, systemBarsInsets.bottom);
                return windowInsets;
            });
        }

        resetTitle();

    }

    //This method resets title of the activity to keep the original label that comes from the manifest

    private void resetTitle() {
        try {
            // labelRes is 0 when the manifest gives no label, and in that case the title is left
            // alone.
            int label = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (label != 0) {
                activity.setTitle(label);
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogFileManager.logError("LocationsListScreen: resetTitle(), " +
                    " exception:" + e.getMessage());
        }
    }


    /**
     * Lifecycle order matters here. onCreateView sets activity and listFragment. onViewCreated
     * creates the data provider and, through setupViews, the views and the search worker. onResume
     * then starts the first search. onDestroyView stops the worker and releases every cursor.
     */
    public static class LocationsListFragment extends ListFragment {

        /*
         *  ==========================================================================================
         * Members
         *  ==========================================================================================
         */

        private EditText searchInput;
        /**
         * Looked up through the activity in setupViews. Until then, updateEmptyState cannot run.
         */
        private ListView listView;
        private TextView cityNotFoundView;
        /**
         * Created lazily by whichever of onViewCreated, onResume, coreSearch or bindView needs it
         * first. onDestroyView clears it, so it can be rebuilt after the view is recreated.
         */
        private LocationsDataProvider dataProvider;
        /**
         * Null until setupViews runs, and search ignores text until then. A new worker and thread
         * are made each time the view is set up.
         */
        private SearchWorker searchWorker;
        private LocationCursorAdapter adapter;
        /**
         * The cursor the adapter currently shows. It is closed when a newer result replaces it and
         * in onDestroyView.
         */
        private Cursor currentCursor;
        //Cursor of the result message still queued on resultHandler, guarded by resultHandler
        private Cursor pendingCursor;
        Activity activity;
        /**
         * Points at this fragment. It is set in onCreateView and used by the result callback to
         * attach the adapter.
         */
        ListFragment listFragment ;
        //Handler for search results
        final Handler resultHandler = new Handler(new SearchResultCallback());


    /*
     *  ==========================================================================================
     * Inner Classes
     *  ==========================================================================================
     */

        /**
         * Worker that queues location searches
         */
        private class SearchWorker {
            /**
             * The handler used to queue search requests.
             */
            private final Handler handler;

            /**
             * Constructor
             */
            private SearchWorker() {
                // Each worker owns one background-priority thread. Searches run one at a time on
                // its looper, so cursor queries never run on the UI thread.
                HandlerThread thread = new HandlerThread("SearchThread",
                        Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                handler = new SearchMessageHandler(thread.getLooper());
            }

            private void cancelSearch(){
                // Quitting the looper drops any search still queued and ends the thread. Messages
                // sent to this handler afterwards are not delivered.
                handler.getLooper().quit();
            }

            /**
             * Starts a search using currently active search text.
             *
             * @param searchText The text to search
             */
            private void postSearch(String searchText) {
                //validate search text and make it empty if invalid
                if ((searchText == null) || (searchText.length() <= 0)) {
                    // Null and empty text are both turned into "" so the equality check below can
                    // treat "no text" as the current text.
                    searchText = "";
                }

                //only post the search if the search text is still current
                String currentSearchText = getSearchText();

                // A search is queued only if its text still matches the field. Earlier queued
                // searches are removed first, so fast typing leaves at most one pending: after
                // "ca", "cai" and "cair" arrive in quick succession, only "cair" can still be
                // waiting.
                if (searchText.equals(currentSearchText)) {
                    handler.removeMessages(SearchMessageHandler.MSG_SEARCH);

                    //prepare message and arguments
                    handler.obtainMessage(SearchMessageHandler.MSG_SEARCH, searchText).sendToTarget();
                }
            }

            /**
             * Handler class to handle queued search requests.
             */
            private class SearchMessageHandler extends Handler {

                //Message codes for worker job requests
                static final int MSG_SEARCH = 1;                // search database for the given token
                static final int MSG_SEARCH_COMPLETE = 2;       // search finished
                static final int MSG_CANCEL = 3;                // not sent or handled here

                /**
                 * Constructor. The handler runs on the given looper.
                 */
                private SearchMessageHandler(Looper looper) {
                    super(looper);
                }

                /**
                 * Handles a messages which identifies the action to take for search:
                 * MSG_SEARCH - search.
                 * MSG_SEARCH_COMPLETE - Handling search request complete.
                 *
                 * @param msg Object contains the arguments and the action required
                 */
                @Override
                public void handleMessage(Message msg) {

                    // Runs on the worker thread. MSG_SEARCH does the query; MSG_SEARCH_COMPLETE
                    // only logs.
                    switch (msg.what) {

                        case MSG_SEARCH:
                            String searchTokenText;
                            if (msg.obj!=null && ((String) msg.obj).length() > 0){
                                searchTokenText = (String) msg.obj;
                            }else {
                                searchTokenText = "";
                            }
                            // The search field is read again at run time. This drops searches
                            // whose text the user has already changed after the message was
                            // queued.
                            String currentTextInAreaText = getSearchText();

                            //ensure search token stays the same
                            dropPendingResult();

                            if (searchTokenText.equals(currentTextInAreaText)) {
                                Cursor cursor = searchWorker.coreSearch(searchTokenText);
                                //send results to resultHandler for display/update
                                synchronized (resultHandler) {
                                    pendingCursor = cursor;
                                    resultHandler.obtainMessage(MSG_SEARCH_COMPLETE, cursor)
                                            .sendToTarget();
                                }
                            }
                            break;
                        // Completed results go to resultHandler, so this case on the worker
                        // handler only logs.
                        case MSG_SEARCH_COMPLETE:
                            LogFileManager.logDebug("LocationsListScreen: handleMessage(), MSG_SEARCH_COMPLETE");
                            break;
                    }
                }
            }

            /**
             * Returns null for a null token or when the provider throws IllegalStateException. The
             * result callback shows a null cursor as an empty result.
             */
            private Cursor coreSearch(String searchTokenText) {
                if (searchTokenText != null) {
                    try{
                        LocationsDataProvider provider = dataProvider;
                        if (provider == null) {
                            provider = LocationsDataProvider
                                    .getInstance(activity);
                            dataProvider = provider;
                        }
                        return provider.searchCities(
                                searchTokenText
                                , LanguageUtils.isCurrentLocaleArabic(activity));
                    }catch (IllegalStateException e){
                        LogFileManager.logError("LocationsListScreen: coreSearch(),"
                                + e.getMessage());
                        return null;
                    }
                }
                return null;
            }
        }

        /**
         * Class responsible for display locations in a fastscrollable list and marking the text in
         * search term
         */
        private class LocationCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {
            /**
             * Built from the current cursor for fast-scroll sections. It is null until a cursor
             * exists, and rebuilt whenever the cursor changes.
             */
            private AlphabetIndexer indexer;
            private final String alphabet;
            /**
             * Column index 2 of the result cursor is the one the alphabet sections are computed
             * from.
             */
            private final int nameColumn = 2;

            /**
             * When both the search text and the text are non-empty, only the first
             * case-insensitive match is colored. For example, search "cai" in "Cairo" gives
             * indexOf 0 and a span of 0 to 3 over "Cai". With custom set, the whole text is first
             * colored light green and the match span is laid over it. With no search text, or
             * empty text, the plain text is shown in light green or dark according to custom.
             */
            private void highlightText(Context context, String searchText, String text, boolean custom, TextView textView) {

                if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(text)) {

                    SpannableString spanText = new SpannableString(text);
                    textView.setTextColor(ContextCompat.getColor(context, ColorResources.foreground_dark));
                    if (custom) {
                        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                                context,
                                ColorResources.almoazin_light_green)), 0, text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (!TextUtils.isEmpty(spanText) && !TextUtils.isEmpty(searchText)) {
                        String lowerCasedSearchText = searchText.toLowerCase();
                        String lowerCasedText = text.toLowerCase();
                        int spanStart = lowerCasedText.indexOf(lowerCasedSearchText);
                        int spanEnd = spanStart + searchText.length();
                        if (spanStart >= 0) {
                            spanText.setSpan(new ForegroundColorSpan(
                                            ContextCompat.getColor(context, ColorResources.foreground_span)),
                                    spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanText.setSpan(new BackgroundColorSpan(
                                            ContextCompat.getColor(context, ColorResources.background_span)),
                                    spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                        textView.setText(spanText);
                    }
                } else {
                    if (custom) {
                        textView.setTextColor(ContextCompat.getColor(context, ColorResources.almoazin_light_green));
                    } else {
                        textView.setTextColor(ContextCompat.getColor(context, ColorResources.foreground_dark));
                    }
                    textView.setText(text);
                }
            }

            private LocationCursorAdapter(Context context, Cursor cursor) {
                // The adapter is created with autoRequery off, so the list changes only when a new
                // cursor is passed in.
                super(context, LayoutResources.location_list_item, cursor, false);
                alphabet = context.getString(StringResources.fast_scroll_alphabet);
                if (cursor != null) {
                    indexer = new AlphabetIndexer(cursor, nameColumn, alphabet);
                }
            }

            /**
             * Allocate a new sectionIndexer for the cursor. Any existing sectionIndexer will be
             * discarded.
             *
             * @param cursor The cursor to build an sectionIndexer for.
             */
            private void updateIndexer(Cursor cursor) {
                // The old indexer is dropped first, so a null cursor leaves no sections and
                // getSections returns null.
                indexer = null;
                if (cursor != null) {
                    indexer = new AlphabetIndexer(cursor, nameColumn, alphabet);
                    indexer.setCursor(cursor);
                }
            }

            /**
             * Set the contents of the list item view.
             */
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Each row binding reads a fresh LocationInfo from the cursor's current row and
                // highlights the search text in the city and country names.
                ViewGroup itemView = view.findViewById(ViewIdResources.lytLocationItem);
                TextView txtCountry = view.findViewById(ViewIdResources.txtCountry);
                TextView txtCity = view.findViewById(ViewIdResources.txtCity);
                if (dataProvider == null) {
                    LogFileManager.logVerbose("LocationsListScreen: bindView(), "
                            + "Calling DataProvider getInstance()");
                    dataProvider = LocationsDataProvider.getInstance(activity);
                }
                LocationInfo location = dataProvider.readLocation(cursor);
                String searchText = getSearchText();
                highlightText(context, searchText, location.getName()
                        , location.getCode() >= 100000,
                        txtCity);
                //country is saved in the countryName field
                highlightText(context, searchText, location.getCountryName()
                        , false,
                        txtCountry);

                itemView.setTag(location);
                itemView.setOnClickListener((View v) -> {
                    Object viewObject = view.getTag();
                    if (viewObject instanceof LocationInfo) {
                        // A tap selects the location and finishes the screen. The long press below
                        // opens the editor instead, and returning true there stops the tap from
                        // firing as well.
                        getFragment().selectLocation((LocationInfo) viewObject);
                    }
                });
                itemView.setOnLongClickListener((View v) -> {
                    Object viewObject = view.getTag();
                    if (viewObject instanceof LocationInfo) {
                        getFragment().editLocation((LocationInfo) viewObject);
                    }
                    return true;
                });
            }

            @Override
            public void changeCursor(Cursor cursor) {
                // CursorAdapter.changeCursor closes the cursor it replaces. The section indexer is
                // then rebuilt for the new cursor.
                super.changeCursor(cursor);
                updateIndexer(cursor);
            }

            @Override
            public int getPositionForSection(int i) {
                // If no indexer exists yet, one is built from the adapter's cursor. Position 0 is
                // returned while there is no cursor at all.
                if (indexer == null) {
                    //build the sectionIndexer from the current cursor
                    Cursor cursor = adapter.getCursor();
                    if (cursor == null) {
                        return 0;
                    }
                    indexer = new AlphabetIndexer(cursor, nameColumn, alphabet);
                }
                return indexer.getPositionForSection(i);
            }

            @Override
            public int getSectionForPosition(int i) {
                // Every position reports section 0.
                return 0;
            }

            @Override
            public Object[] getSections() {
                return (indexer == null) ? null : indexer.getSections();
            }

            private LocationsListFragment getFragment(){
                return LocationsListFragment.this;
            }
        }

        /**
         * Handles search results sent from the search worker and updates the list.
         */
        class SearchResultCallback implements Handler.Callback{
            //request to clear the search
            static final int MSG_CLEAR_SEARCH = 4;

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Runs on resultHandler's thread. The cursor is used only if it is still the
                    // pendingCursor the worker recorded; otherwise dropPendingResult has already
                    // closed it.
                    case SearchWorker.SearchMessageHandler.MSG_SEARCH_COMPLETE:
                        //search completed successfully
                        //now update UI elements.
                        Cursor cursor = (Cursor) msg.obj;
                        synchronized (resultHandler) {
                            // A result dropped by a newer search has already been closed.
                            if (cursor != pendingCursor) {
                                break;
                            }
                            pendingCursor = null;
                        }
                        // The first result creates the adapter, and later results swap the cursor
                        // in. The adapter is reattached to the list each time.
                        if (cursor != null){
                            if(adapter != null){
                                adapter.changeCursor(cursor);
                            } else {
                                adapter = new LocationCursorAdapter(activity, cursor);
                            }
                            adapter.notifyDataSetChanged();
                            listFragment.setListAdapter(adapter);

                            // A non-empty cursor shows the list. A zero-row cursor hides it and
                            // shows the city_not_found text.
                            if (cursor.getCount() != 0) {
                                updateEmptyState(false, false);

                            } else {
                                updateEmptyState(true, true);
                            }
                            //close the previous cursor
                            if (currentCursor != null && !currentCursor.isClosed()){
                                currentCursor.close();
                            }
                            currentCursor = cursor;
                        }else {
                            //No cursor means empty results
                            if(adapter != null){
                                adapter.changeCursor(null);
                                listFragment.setListAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                            updateEmptyState(true, true);
                        }
                        break;
                    case MSG_CLEAR_SEARCH:
                        // Posts a null search. It is normalized to "" and queued only if the field
                        // is empty.
                        clearSearch();
                        break;
                }
                return true;
            }
        }

                /*
         *  ==========================================================================================
         * Methods: Fragment Life Cycle
         *  ==========================================================================================
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(LayoutResources.locations_list_screen, container, false);
            // The activity must be set here, before onViewCreated uses it as the context for the
            // toast, the provider and the view lookups.
            activity = requireActivity();
            listFragment = this;
            return rootView;

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The queued result is dropped and the worker thread stopped before the current cursor
            // is closed, so no new cursor can arrive once the view is gone.
            dropPendingResult();
            if(searchWorker!=null){
                searchWorker.cancelSearch();
            }
            if (currentCursor != null && !currentCursor.isClosed()) {
                currentCursor.close();
            }
            //attempt to encourage freeing  up memory
            currentCursor = null;
            dataProvider = null;
            adapter = null;
            if(listView != null){
                listView.setAdapter(null);
            }
            if( listFragment != null){
                listFragment.setListAdapter(null);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // onDestroyView clears the provider, so it is fetched again when the screen comes
            // back.
            if (dataProvider == null) {
                LogFileManager.logVerbose("LocationsListScreen: onResume(), "
                        + "Calling DataProvider getInstance()");
                dataProvider = LocationsDataProvider.getInstance(activity);
            }
            // Empty text searches for "". Otherwise the existing text is searched again, so a
            // returning screen shows results that match the field. searchWorker exists by this
            // point because onViewCreated runs before onResume.
            if (TextUtils.isEmpty(getSearchText())) {
                search("");
            } else {
                searchWorker.postSearch(getSearchText());
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Inform the user about the long tap behavior
            Toast.makeText(
                    activity,
                    StringResources.toast_help_location_long_tap_list,
                    Toast.LENGTH_LONG).show();

            LogFileManager.logVerbose("LocationsListScreen: onViewCreated(), "
                    + "Calling DataProvider getInstance()");
            dataProvider = LocationsDataProvider.getInstance(activity);
            setupViews();
        }

         /*
         *  ==========================================================================================
         * Methods: init
         *  ==========================================================================================
         */
        private void setupViews() {
            // Views are found through the activity, not the fragment's root view. The search field
            // drives every search from here on.
            searchInput = activity.findViewById(ViewIdResources.edtSearchWord);
            searchInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Empty text becomes null here, and postSearch turns it into "".
                    String searchText = null;
                    if (s != null && s.length() > 0) {
                        searchText = s.toString();
                    }
                    search(searchText);
                }

            });
            ImageButton btnAddLocation = activity.findViewById(ViewIdResources.btnAddLocation);
            btnAddLocation.setOnClickListener((View v) -> {
                Intent intent = new Intent(activity, CustomLocationsScreen.class);
                // The ADD_LOCATION action opens CustomLocationsScreen with no location id.
                // editLocation sends UPDATE_LOCATION together with an id.
                intent.setAction("com.solroren.prayers.action.ADD_LOCATION");
                startActivity(intent);
            });
            listView = activity.findViewById(android.R.id.list);

            // Fast scroll uses the adapter's SectionIndexer to jump by letter.
            listView.setFastScrollEnabled(true);
            cityNotFoundView = activity.findViewById(ViewIdResources.txtCityNotFound);
            //create the search worker
            searchWorker = new SearchWorker();
            // The list starts visible with no message until the first result arrives.
            updateEmptyState(false, false);
        }

        /**
         * visible chooses between the list and the message view, and show chooses whether the
         * message has text. Results call it with (true, true) when empty and (false, false)
         * otherwise.
         */
        private void updateEmptyState(boolean visible, boolean show)  {
            if (visible) {
                listView.setVisibility(View.GONE);
                cityNotFoundView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                cityNotFoundView.setVisibility(View.GONE);
            }
            if (show) {
                cityNotFoundView.setText(StringResources.city_not_found);
            } else {
                cityNotFoundView.setText(null);
            }
        }

        private void editLocation(LocationInfo location) {
            Intent intent = new Intent(activity, CustomLocationsScreen.class);

            intent.setAction("com.solroren.prayers.action.UPDATE_LOCATION");
            // The location code is passed as extra_location_id, the same key the selection result
            // uses.
            intent.putExtra("extra_location_id", location.getCode());
            startActivity(intent);

        }

        private void selectLocation(LocationInfo location) {
            LogFileManager.logDebug("LocationsListScreen: onLocationSelected(), " + location.getCode() + ", " + location.getName());

            // The worker is told about the manual choice, with 0 for the first number and the
            // location code for the second.
            Intent intent = LocationChangeReceiver.getIntent(
                    activity,
                    "com.solroren.prayers.action.MANUAL_LOCATION_SELECTED",
                    0,
                    location.getCode());
            // A failure to reach the worker is only logged. The result is still returned and the
            // screen still finishes.
            try {
                LocationChangeReceiver.callWorker(intent, activity);
            } catch (IllegalStateException e) {
                LogFileManager.logError("LocationsListScreen: "
                        + "onLocationSelected(), "
                        + "IllegalStateException(" + e.getMessage() + ")");
            }

            //Send location id to parent screen
            Intent data = new Intent();
            // LocationScreen's result launcher reads this id to look up the location and refresh
            // its summary.
            data.putExtra("extra_location_id", location.getCode());
            activity.setResult(Activity.RESULT_OK, data);

            //Save analytics info
            UsageHelper
                    .reportUsageText(FeatureNew.LOCATION_MANUAL_SELECTION.mId
                            , "" + location.getCode()
                            , activity);

            // Finishing delivers RESULT_OK and the data intent to the screen that launched this
            // one.
            activity.finish();

        }

         /*
         *  ==========================================================================================
         * Methods: Search Handlers
         *  ==========================================================================================
         */
        private void search(String searchText) {
            // Text entered before setupViews has created the worker is ignored.
            if (searchWorker != null) {
                searchWorker.postSearch(searchText);
            }
        }

        private String getSearchText(){
            // Returns "" before setupViews has found the search field. Searches compared against
            // it then match only empty text.
            if(searchInput == null) {
                return "";
            }
            return searchInput.getText().toString();
        }

        /**
         * Called from the worker thread before each search and from onDestroyView. It removes the
         * queued completion and closes its cursor under the shared lock, so that cursor is never
         * shown or leaked.
         */
        private void dropPendingResult() {
            synchronized (resultHandler) {
                resultHandler.removeMessages(SearchWorker.SearchMessageHandler.MSG_SEARCH_COMPLETE);
                if (pendingCursor != null && !pendingCursor.isClosed()) {
                    pendingCursor.close();
                }
                pendingCursor = null;
            }
        }

        private void clearSearch(){
            // A null search becomes "" in postSearch and is queued only if the field is empty.
            search(null);
        }
    }

}
