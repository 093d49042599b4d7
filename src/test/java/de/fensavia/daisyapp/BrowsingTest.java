/*
 * Drives the browsing screens against the test data. The start tab opens a schedule's list, and
 * its rows open entry and paragraph pages. Those pages switch page type, step with the arrow
 * buttons, follow daisy links and survive recreation. The static helpers here are shared with the
 * calculator and favorites tests to reach a page and inspect its web view.
 */
package de.fensavia.daisyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.fensavia.daisyapp.model.BrowsingItem;
import de.fensavia.daisyapp.model.DataManager;
import de.fensavia.daisyapp.ui.activity.InfoWebViewActivity;
import de.fensavia.daisyapp.ui.activity.MainActivity;
import de.fensavia.daisyapp.ui.activity.NotesActivity;
import de.fensavia.daisyapp.ui.activity.ParagraphWebViewActivity;
import de.fensavia.daisyapp.ui.activity.WebViewActivity;
import de.fensavia.daisyapp.ui.fragment.WebViewFragment;
import de.fensavia.daisyapp.util.HistoryManager;

public class BrowsingTest extends AppTest {

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    static WebViewFragment webViewFragment(Activity activity) {
        return (WebViewFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.web_view_framelayout);
    }

    /**
     * The URL last given to loadUrl; content loaded from a data string does not appear here.
     */
    static String loadedUrl(Activity activity) {
        return shadowOf((WebView) webViewFragment(activity).getView()).getLastLoadedUrl();
    }

    /**
     * Calls the web view client as the web view would for a tapped link; true means the app
     * handled the link itself.
     */
    static boolean followLink(Activity activity, String url) {
        final WebView webView = (WebView) webViewFragment(activity).getView();
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Opens the schedule's list from the start tab, then the entry or paragraph row. */
    static Activity open(String schedule, String row) {
        final MainActivity main = start(MainActivity.class);
        tap(list(main), schedule);
        // Each tap only records an intent, so start(nextStarted()) is what brings up the next
        // screen.
        final Activity entries = start(nextStarted());
        tap(list(entries), row);
        return start(nextStarted());
    }

    @Test
    public void aScheduleListsItsEntriesUnderTheFeeNumberHeaderAfterItsParagraphRow() {
        final MainActivity main = start(MainActivity.class);
        tap(list(main), "KZT");
        // The KZT schedule has no paragraph row, so its header row comes first.
        assertEquals(Arrays.asList("Gebührennummer", "01", "02", "03", "20 a"), rows(list(start(nextStarted()))));

        // The start screen stays usable after the first tap, so the second schedule is tapped on
        // the same activity.
        tap(list(main), "PZT");
        final Activity pzt = start(nextStarted());
        assertEquals("Privatzahnärztlicher Tarif (Beispiel)", title(pzt));
        assertEquals(Arrays.asList("Paragraphen", "Gebührennummer", "0010", "0030"), rows(list(pzt)));
    }

    @Test
    public void aRecreatedPageKeepsOneWebViewWithItsToolbarAndOpensTheNoteEditorOnlyOnce() throws Exception {
        for (Intent intent : new Intent[]{
            new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("browsingItem", new BrowsingItem(DataManager.getFeeScheduleEntry("KZT/01"), BrowsingItem.PageType.REGULAR)),
            new Intent(RuntimeEnvironment.getApplication(), ParagraphWebViewActivity.class).putExtra("paragraph", DataManager.getParagraph("data/pzt/p1.html"))}) {
            // shouldOpenNote makes the page start the note editor when it is created, which the
            // next check confirms.
            final ActivityController<FragmentActivity> page = launch(intent.putExtra("shouldOpenNote", true));
            assertEquals(NotesActivity.class.getName(), nextStarted().getComponent().getClassName());

            // Recreation runs creation again with saved state. One fragment afterwards shows the
            // web view fragment was not added twice. No started activity shows the editor was not
            // opened again.
            page.recreate();
            idle();
            assertEquals(1, page.get().getSupportFragmentManager().getFragments().size());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // Paragraph pages hide the toolbar menu, so only the entry page checks it.
            if (page.get() instanceof WebViewActivity) {
                assertEquals(View.VISIBLE, page.get().findViewById(R.id.toolbar_menu).getVisibility());
            }
        }
    }

    @Test
    public void anEntryPageSwitchesPageTypesAndTakesTheScheduleColour() {
        final Activity page = open("KZT", "01");
        assertEquals("file:///android_asset/data/kzt/01.html", loadedUrl(page));
        assertEquals("01 KZT", title(page).toString());
        final View toolbarMenu = page.findViewById(R.id.toolbar_menu);
        assertEquals(View.VISIBLE, toolbarMenu.getVisibility());
        assertEquals(DataManager.getFeeSchedule("KZT").getLightColor(), ((ColorDrawable) toolbarMenu.getBackground()).getColor());
        final android.widget.Button commentButton = page.findViewById(R.id.k_button);
        assertEquals("K", commentButton.getText().toString());
        // The selected page-type button has white text, and L is selected when the entry opens.
        assertEquals(page.getColor(R.color.white), ((android.widget.Button) page.findViewById(R.id.l_button)).getCurrentTextColor());

        commentButton.performClick();
        // The K button loads the entry's asset with a _k suffix; afterwards K turns white and L
        // black.
        assertEquals("file:///android_asset/data/kzt/01_k.html", loadedUrl(page));
        assertEquals(page.getColor(R.color.white), commentButton.getCurrentTextColor());
        assertEquals(page.getColor(R.color.black), ((android.widget.Button) page.findViewById(R.id.l_button)).getCurrentTextColor());

        page.findViewById(R.id.EUR_button).performClick();
        // The calculator is not loaded from a URL, so its page type is read from the fragment.
        assertEquals(BrowsingItem.PageType.CALCULATOR, webViewFragment(page).getCurrentBrowsingItem().getPageType());
    }

    @Test
    public void arrowsStepThroughTheScheduleAndThroughWhatTheScreenShowed() {
        final Activity page = open("KZT", "01");
        Menu menu = menu(page);
        // On the first entry nothing lies above it and nothing was shown before it. Up is disabled
        // and drawn at alpha 100, and left is disabled too.
        assertFalse(menu.findItem(R.id.up_button).isEnabled());
        assertEquals(100, menu.findItem(R.id.up_button).getIcon().getAlpha());
        assertTrue(menu.findItem(R.id.down_button).isEnabled());
        assertFalse(menu.findItem(R.id.left_button).isEnabled());

        page.onOptionsItemSelected(menu.findItem(R.id.down_button));
        assertEquals("file:///android_asset/data/kzt/02.html", loadedUrl(page));
        // 02 has no comment page
        assertEquals(View.GONE, page.findViewById(R.id.k_button).getVisibility());
        // Left and right step through the pages this screen showed, not through the schedule.
        // After 01 then 02, left goes back to 01 and right returns to 02.
        assertTrue(menu(page).findItem(R.id.left_button).isEnabled());

        page.onOptionsItemSelected(menu(page).findItem(R.id.left_button));
        assertEquals("file:///android_asset/data/kzt/01.html", loadedUrl(page));
        assertTrue(menu(page).findItem(R.id.right_button).isEnabled());
        page.onOptionsItemSelected(menu(page).findItem(R.id.right_button));
        assertEquals("file:///android_asset/data/kzt/02.html", loadedUrl(page));

        final WebViewFragment fragment = webViewFragment(page);
        // From 02, two steps down pass 03 and reach 20 a, the last entry, where down is disabled.
        fragment.showNextItem();
        fragment.showNextItem();
        assertEquals("20 a KZT", title(page).toString());
        assertFalse(menu(page).findItem(R.id.down_button).isEnabled());
    }

    @Test
    public void linksOpenEntriesAndParagraphsInTheSameScreenAndUnknownOnesNothing() {
        final Activity page = open("KZT", "01");

        assertTrue(followLink(page, "daisy://eintrag/KZT/03/l"));
        assertEquals("03 KZT", title(page).toString());

        // Links to an unknown entry or schedule are still consumed but leave the page as it was.
        assertTrue(followLink(page, "daisy://eintrag/KZT/99/l"));
        assertTrue(followLink(page, "daisy://eintrag/XYZ"));
        assertEquals("03 KZT", title(page).toString());

        // A paragraph link loads in the same screen, which then hides the entry-only toolbar menu.
        assertTrue(followLink(page, "daisy://paragraph/data/pzt/p1.html"));
        assertEquals("file:///android_asset/data/pzt/p1.html", loadedUrl(page));
        assertEquals("§ 1 Geltung", title(page).toString());
        assertEquals(View.GONE, page.findViewById(R.id.toolbar_menu).getVisibility());
    }

    @Test
    public void paragraphsOpenAsGroupedListsAndLeafPagesThatStepThroughTheLeaves() {
        final Activity paragraphs = open("PZT", "Paragraphen");
        // Allgemeine Regeln is the group heading row, followed by its leaf paragraphs.
        assertEquals(Arrays.asList("Allgemeine Regeln", "§ 1 Geltung", "§ 2 Abweichende Vereinbarung", "§ 3 Auslagen"), rows(list(paragraphs)));

        tap(list(paragraphs), "§ 2 Abweichende Vereinbarung");
        final Activity page = start(nextStarted());
        assertEquals("file:///android_asset/data/pzt/p2.html", loadedUrl(page));
        // Up is enabled on § 2 because § 1 comes before it among the leaves.
        assertTrue(menu(page).findItem(R.id.up_button).isEnabled());

        // Down reaches § 3, the last leaf; left then returns to § 2 from what the screen showed.
        page.onOptionsItemSelected(menu(page).findItem(R.id.down_button));
        assertEquals("§ 3 Auslagen", title(page).toString());
        assertFalse(menu(page).findItem(R.id.down_button).isEnabled());
        page.onOptionsItemSelected(menu(page).findItem(R.id.left_button));
        assertEquals("file:///android_asset/data/pzt/p2.html", loadedUrl(page));
    }

    @Test
    public void anInfoPageShowsItsPathUnderItsTitleAndIsNotRecordedAlsoWhenRecreated() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoWebViewActivity.class)
            .putExtra("path", "data/app/info/warum.html").putExtra("title", "Warum DAISY?");
        final ActivityController<FragmentActivity> controller = launch(intent);
        controller.recreate();
        idle();
        final FragmentActivity page = controller.get();
        // One fragment after recreation means the info page did not add its web view fragment
        // twice.
        assertEquals(1, page.getSupportFragmentManager().getFragments().size());

        assertEquals("file:///android_asset/data/app/info/warum.html", loadedUrl(page));
        assertEquals("Warum DAISY?", title(page).toString());
        // The empty history shows that neither the first creation nor the recreation recorded the
        // info page.
        assertEquals(Collections.emptyList(), HistoryManager.getHistory());
    }
}
