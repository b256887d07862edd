/*
 * Tests FaqListScreen and FaqQuestionScreen against a StandInServer whose address is put in the
 * server_url preference. runStartedServices drains the service intents the screens start into one
 * FaqUpdateService controller, with rising start ids. waitFor polls while advancing the main
 * looper, so replies, list changes and toasts land. The tests cover listing and opening a
 * question, a rating kept locally until the next update sends it, the toasts for a 500 reply and a
 * refused connection, and where each main menu entry leads. stop destroys the service, stops the
 * server and clears the provider's statics, so the next test starts with an empty provider.
 */
package com.solroren.prayers.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.PopupMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import com.solroren.prayers.lite.R;
import com.solroren.prayers.provider.FaqDataProvider;
import com.solroren.prayers.service.faq.FaqUpdateService;
import host.Fresh;
import host.Host;
import standin.server.StandInServer;

/**
 * The FAQ list and question page against the server stand-in. The requests the screen starts are
 * handed to one FaqUpdateService, one after another, as Android hands them to an IntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqListScreenTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final StandInServer server = new StandInServer();
    /**
     * Built lazily on the first request and reused, so one service instance handles every request
     * in turn; null while no request has come.
     */
    private ServiceController<FaqUpdateService> service;
    /**
     * Start ids rise 1, 2, 3 across the test, as the platform hands them out.
     */
    private int startId;

    /** The provider keeps its instance and open handle in statics. */
    @After
    public void stop() throws Exception {
        if (service != null) {
            service.destroy();
        }
        server.stop();
        // Without this reset, the next test would get the previous test's provider instance and
        // database handle.
        for (String name : new String[] {"sInstance", "mDb"}) {
            Field field = FaqDataProvider.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void runStartedServices() {
        Intent request;
        // getNextStartedService removes each intent it returns, so the loop ends when the queue is
        // empty; requests started while handling one are run in the same loop.
        while ((request = shadowOf(context).getNextStartedService()) != null) {
            // Fails if a screen starts any service other than the update service.
            assertEquals(FaqUpdateService.class.getName(), request.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(FaqUpdateService.class).create();
            }
            service.withIntent(request).startCommand(0, ++startId);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms sleep plus 20 ms of looper time. It returns quietly on
        // timeout, so the assertions that follow are what catch a condition never met.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private FaqListScreen openList(String serverUrl) {
        // commit, not apply, so the preference is written before the activity reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", serverUrl).commit();
        return Robolectric.buildActivity(FaqListScreen.class).setup().get();
    }

    private static String rowText(ListView list, int position, int id) {
        // position is a child index among laid-out rows, valid only after populateItems.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void theServersSectionsAndQuestionsAreListedAndAQuestionOpensWithItsAnswer() throws Exception {
        // The empty list asks for the sections and questions at once.
        FaqListScreen screen = openList(server.start());
        ListView list = screen.findViewById(R.id.faq_list);
        assertEquals(View.GONE, list.getVisibility());
        runStartedServices();
        // Two requests: one for the sections and one for the questions.
        waitFor(() -> server.requests().size() == 2 && list.getVisibility() == View.VISIBLE && ShadowToast.shownToastCount() == 1);

        // Three questions and two sections in each of the two languages.
        assertEquals("10 questions and sections updated.", ShadowToast.getTextOfLatestToast());
        Spinner sections = screen.findViewById(R.id.faq_sections_spinner);
        // Two sections; position 1 is Updates.
        assertEquals(2, sections.getCount());
        Cursor section = (Cursor) sections.getItemAtPosition(1);
        assertEquals("Updates", section.getString(section.getColumnIndexOrThrow("section_name")));
        shadowOf(list).populateItems();
        // Two of the three questions are listed before a section is picked; the third appears once
        // Updates is selected.
        assertEquals(2, list.getChildCount());
        assertEquals("Choosing a city", rowText(list, 0, R.id.textTitle));
        // The average is shown to one decimal, followed by the number of users who rated.
        assertEquals("(4.5) 2 users", rowText(list, 0, R.id.textUserCount));
        assertEquals(4.5f, ((RatingBar) list.getChildAt(0).findViewById(R.id.ratingBarAverageRate)).getRating(), 0.01f);
        assertEquals("Azan sound", rowText(list, 1, R.id.textTitle));
        assertEquals("(3.0) 1 users", rowText(list, 1, R.id.textUserCount));

        sections.setSelection(1);
        // The new section's list loads after the selection, so the test waits for its single row.
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("New cities", rowText(list, 0, R.id.textTitle));

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The row click starts the question screen, and that intent is used to build it.
        Intent open = shadowOf(screen).getNextStartedActivity();
        FaqQuestionScreen question = Robolectric.buildActivity(FaqQuestionScreen.class, open).setup().get();
        String page = shadowOf((WebView) question.findViewById(R.id.webview)).getLastLoadData().data;
        assertTrue(page, page.contains("How do I get new cities and methods?"));
        assertTrue(page, page.contains("Open the calculation options and choose the update entry."));
    }

    @Test
    public void aRatingIsKeptUntilTheNextUpdateSendsItAndTheServerRecordsIt() throws Exception {
        FaqListScreen screen = openList(server.start());
        runStartedServices();
        ListView list = screen.findViewById(R.id.faq_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && ShadowToast.shownToastCount() == 1);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(screen).getNextStartedActivity();

        FaqQuestionScreen question = Robolectric.buildActivity(FaqQuestionScreen.class, open).setup().get();
        ((RatingBar) question.findViewById(R.id.ratingBarUserRate)).setRating(4f);
        question.findViewById(R.id.btnClose).performClick();
        assertTrue(question.isFinishing());
        assertTrue(server.ratings().isEmpty());

        screen.findViewById(R.id.btnUpdate).performClick();
        runStartedServices();
        // The update run sends the kept rating. This is the second toast of the test.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && !server.ratings().isEmpty());
        assertEquals("No question updates available.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(new StandInServer.Rating(5001, 40)), server.ratings());

        // Once sent, the rating shows on the question page and can no longer be changed.
        waitFor(() -> FaqDataProvider.getInstance(context).getFaqUserRate(5001) < 0);
        // A fresh page from the same intent shows the sent rating read-only.
        RatingBar rated = Robolectric.buildActivity(FaqQuestionScreen.class, open).setup().get()
                .findViewById(R.id.ratingBarUserRate);
        assertEquals(4f, rated.getRating(), 0.01f);
        assertTrue(rated.isIndicator());
    }

    @Test
    public void aServerErrorOrAnUnreachableServerIsShownAndTheListStaysEmpty() throws Exception {
        server.start();
        server.failWith(500);
        // baseUrl is used because start was already called above.
        FaqListScreen screen = openList(server.baseUrl());
        runStartedServices();
        // The opening fetch ends with two toasts; the latest names the status code.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Audio Gallery: "));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("500"));

        server.stop();
        screen.findViewById(R.id.btnUpdate).performClick();
        runStartedServices();
        // Toast counts are cumulative, so 4 means two more after the retry.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Audio Gallery: Connection refused", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.faq_list).getVisibility());
        // Nothing was stored: the first section query finds no row.
        assertFalse(FaqDataProvider.getInstance(context).getAllSections(0, 0).moveToFirst());
    }

    /** Each entry of the launcher screen's menu opens its screen, FAQ this list. */
    @Test
    public void everyEntryOfTheMainMenuOpensItsScreenFaqAmongThem() throws Exception {
        Host.install();
        PrayersScreen home = Robolectric.buildActivity(PrayersScreen.class).setup().get();
        // The PopupMenu only supplies an empty Menu for the home screen to fill.
        Menu menu = new PopupMenu(home, null).getMenu();
        home.onCreateOptionsMenu(menu);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).getTitle().toString(), home.onOptionsItemSelected(menu.getItem(i)));
            // The regex strips the package, keeping just the class name.
            opened.add(menu.getItem(i).getTitle() + " " + shadowOf(home).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        assertEquals(List.of("Settings SettingsScreen", "Calendar MonthView", "About AboutScreen", "FAQ FaqListScreen"), opened);
        Fresh.process();
    }
}
