/*
 * Tests favorites, notes and history end to end. Pages are marked from their buttons and listed in
 * the start screen's tabs. The tests filter, drag and swipe rows, and check that everything
 * survives a simulated restart. Favorites and notes are set either through the screens or directly
 * on the model, and history is seeded by writing its stored JSON. The row checks show that filter
 * positions 0, 1 and 2 list everything, only KZT items and only PZT items.
 */
package de.fensavia.daisyapp;

import static de.fensavia.daisyapp.BrowsingTest.list;
import static de.fensavia.daisyapp.BrowsingTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.fensavia.daisyapp.model.BrowsingItem;
import de.fensavia.daisyapp.model.DataManager;
import de.fensavia.daisyapp.model.FeeScheduleEntry;
import de.fensavia.daisyapp.model.FilterType;
import de.fensavia.daisyapp.model.HistoryItem;
import de.fensavia.daisyapp.model.Paragraph;
import de.fensavia.daisyapp.ui.activity.MainActivity;
import de.fensavia.daisyapp.ui.activity.NotesActivity;
import de.fensavia.daisyapp.ui.adapter.RecyclerViewHistoryAdapter;
import de.fensavia.daisyapp.ui.adapter.RecyclerViewSortedItemsAdapter;
import de.fensavia.daisyapp.ui.fragment.FavoritesFragment;
import de.fensavia.daisyapp.ui.fragment.HistoryFragment;
import de.fensavia.daisyapp.ui.fragment.NotesFragment;
import de.fensavia.daisyapp.util.FavoriteManager;
import de.fensavia.daisyapp.util.HistoryManager;
import de.fensavia.daisyapp.util.NoteManager;
import de.fensavia.daisyapp.util.draganddrop.SimpleItemTouchHelperCallback;

public class FavoritesNotesHistoryTest extends AppTest {

    static FeeScheduleEntry entry(String identifier) throws Exception {
        return DataManager.getFeeScheduleEntry(identifier);
    }

    static Paragraph paragraph(String path) {
        return DataManager.getParagraph(path);
    }

    /** What a restart does: the managers read their stored state again. */
    static void restart() {
        final Context app = RuntimeEnvironment.getApplication();
        FavoriteManager.init(app);
        NoteManager.init(app);
        HistoryManager.init(app);
    }

    /**
     * Finds the tab's fragment among those the main activity holds and returns its list; a missing
     * tab fails with an AssertionError.
     */
    static RecyclerView tabList(MainActivity main, Class<? extends Fragment> tab) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError(tab);
    }

    static int iconOf(Activity page, int buttonId) {
        // The drawable resource the button's background was created from, which tells the plain
        // and selected icons apart.
        return shadowOf(page.findViewById(buttonId).getBackground()).getCreatedFromResId();
    }

    static void swipe(RecyclerView recyclerView, int position) {
        // Lays the list out first so that a view holder exists at the position, then calls
        // onSwiped as the touch helper would after a swipe.
        rows(recyclerView);
        new SimpleItemTouchHelperCallback((RecyclerViewSortedItemsAdapter) recyclerView.getAdapter())
            .onSwiped(recyclerView.findViewHolderForAdapterPosition(position), ItemTouchHelper.START);
    }

    @Test
    public void theFavoriteButtonTogglesAndTheFavoritesTabListsThemAfterARestart() throws Exception {
        final Activity page = open("KZT", "01");
        assertEquals(R.drawable.ic_action_favorite, iconOf(page, R.id.fav_button));

        page.findViewById(R.id.fav_button_container).performClick();
        assertTrue(entry("KZT/01").isFavorite());
        // One tap both stores the favorite and switches the icon to its selected form.
        assertEquals(R.drawable.ic_action_favorite_selected, iconOf(page, R.id.fav_button));

        final Activity paragraphPage = open("PZT", "Paragraphen");
        tap(list(paragraphPage), "§ 1 Geltung");
        start(nextStarted()).findViewById(R.id.fav_button_container).performClick();

        restart();
        final MainActivity main = start(MainActivity.class);
        // Both favorites survive the restart; entry rows are titled by number and schedule name.
        assertEquals(Arrays.asList("01 Kassenzahnärztlicher Tarif (Beispiel)", "§ 1 Geltung"), rows(tabList(main, FavoritesFragment.class)));
    }

    @Test
    public void favoritesFollowTheFilterKeepAMovedOrderAndASwipeRemovesTheRowSwiped() throws Exception {
        entry("KZT/01").setFavorite(true);
        entry("PZT/0010").setFavorite(true);
        paragraph("data/pzt/p1.html").setFavorite(true);
        final MainActivity main = start(MainActivity.class);
        final RecyclerView favorites = tabList(main, FavoritesFragment.class);

        // Filter position 2 leaves the PZT entry and the PZT paragraph.
        main.onItemSelected(null, null, 2, 2);
        assertEquals(Arrays.asList("0010 Privatzahnärztlicher Tarif (Beispiel)", "§ 1 Geltung"), rows(favorites));
        swipe(favorites, 1);
        // Swiping filtered row 1 removed the paragraph shown in that row, while both entries
        // remain.
        assertEquals(Arrays.asList(entry("KZT/01"), entry("PZT/0010")), FavoriteManager.getFavorites());

        main.onItemSelected(null, null, 0, 0);
        assertEquals(2, rows(favorites).size());
        final RecyclerView.ViewHolder first = favorites.findViewHolderForAdapterPosition(0);
        // Moving the first row onto the second swaps the two remaining favorites, and the new
        // order still holds after the restart.
        new SimpleItemTouchHelperCallback((RecyclerViewSortedItemsAdapter) favorites.getAdapter())
            .onMove(favorites, first, favorites.findViewHolderForAdapterPosition(1));
        restart();
        assertEquals(Arrays.asList(entry("PZT/0010"), entry("KZT/01")), FavoriteManager.getFavorites());
    }

    @Test
    public void anEmptyListShowsItsMessage() {
        final MainActivity main = start(MainActivity.class);
        // The empty-list message sits beside the list in the same parent view.
        final View message = ((View) tabList(main, FavoritesFragment.class).getParent()).findViewById(R.id.no_items_message);

        assertEquals(View.VISIBLE, message.getVisibility());
        // With no favorites, the message is shown and the list is hidden.
        assertEquals(View.GONE, tabList(main, FavoritesFragment.class).getVisibility());
    }

    @Test
    public void aNoteIsKeptWhenTheEditorIsLeftAndAnEmptyOneRemovesIt() throws Exception {
        final Activity page = open("KZT", "02");
        page.findViewById(R.id.note_button_container).performClick();
        ActivityController<NotesActivity> editor = launch(nextStarted());
        ((EditText) editor.get().findViewById(R.id.note_text)).setText("Nur mit Befund");
        // Pausing the editor is what saves the text; no save action is needed.
        editor.pause();

        assertEquals("Nur mit Befund", entry("KZT/02").getNote());
        page.invalidateOptionsMenu();
        // The page redraws its menu icons only after invalidation and idling, so the selected note
        // icon is checked after both.
        idle();
        assertEquals(R.drawable.ic_action_note_selected, iconOf(page, R.id.note_button));
        restart();
        assertEquals(Collections.singletonList(entry("KZT/02")), NoteManager.getEntries());

        page.findViewById(R.id.note_button_container).performClick();
        editor = launch(nextStarted());
        // Reopening the editor fills in the stored note.
        assertEquals("Nur mit Befund", ((EditText) editor.get().findViewById(R.id.note_text)).getText().toString());
        ((EditText) editor.get().findViewById(R.id.note_text)).setText(" ");
        // Text that is only a space counts as empty, so pausing removes the note.
        editor.pause();
        assertNull(entry("KZT/02").getNote());
    }

    @Test
    public void theNotesTabOpensThePageWithTheEditorAndASwipeRemovesTheNote() throws Exception {
        entry("KZT/01").setNote("A");
        paragraph("data/pzt/p3.html").setNote("B");
        final MainActivity main = start(MainActivity.class);
        final RecyclerView notes = tabList(main, NotesFragment.class);
        assertEquals(Arrays.asList("01 Kassenzahnärztlicher Tarif (Beispiel)", "§ 3 Auslagen"), rows(notes));

        tap(notes, "§ 3 Auslagen");
        // Tapping a note row starts the page, and the page then starts the editor, so the two
        // intents are taken in turn.
        start(nextStarted());
        final NotesActivity editor = start(nextStarted());
        assertEquals("B", ((EditText) editor.findViewById(R.id.note_text)).getText().toString());

        main.onItemSelected(null, null, 2, 2);
        // Under filter position 2 only § 3 Auslagen is listed. Swiping row 0 removes its note and
        // leaves the KZT note, and the filtered list is then empty.
        swipe(notes, 0);
        assertEquals(Collections.singletonList(entry("KZT/01")), NoteManager.getEntries());
        assertEquals(Collections.emptyList(), rows(notes));
    }

    @Test
    public void aSwipeAfterADragClearsTheNoteOfTheRowSwiped() throws Exception {
        entry("KZT/01").setNote("A");
        entry("KZT/02").setNote("B");
        final RecyclerView notes = tabList(start(MainActivity.class), NotesFragment.class);
        rows(notes);
        new SimpleItemTouchHelperCallback((RecyclerViewSortedItemsAdapter) notes.getAdapter())
            .onMove(notes, notes.findViewHolderForAdapterPosition(0), notes.findViewHolderForAdapterPosition(1));
        swipe(notes, 1);
        // The swipe cleared the note of the row as shown after the drag, KZT/01, not that of
        // KZT/02, which was first at that position.
        assertEquals(Collections.singletonList(entry("KZT/02")), NoteManager.getEntries());
    }

    @Test
    public void theHistoryAdapterKeepsItsRowsInStepWithAllItemsAndARowOpensWhatItShows() throws Exception {
        final HistoryItem kzt = new HistoryItem(new BrowsingItem("KZT/01/l"), new Date());
        final HistoryItem pzt = new HistoryItem(new BrowsingItem("PZT/0010/l"), new Date());
        final HistoryItem added = new HistoryItem(new BrowsingItem("KZT/02/l"), new Date());
        final MainActivity main = start(MainActivity.class);
        // The adapter starts with kzt and pzt; the observer records each insertion as its start
        // position and count.
        final RecyclerViewHistoryAdapter adapter = new RecyclerViewHistoryAdapter(main, Arrays.asList(kzt, pzt));
        final List<Integer> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.addAll(Arrays.asList(positionStart, itemCount));
            }
        });
        final RecyclerViewHistoryAdapter.SimpleViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        // The row is bound to kzt before the list changes, so its click at the end shows what a
        // bound row opens.
        adapter.onBindViewHolder(row, 0);

        adapter.applyFilter(FilterType.PKV);
        // Under the PKV filter only pzt is displayed, so removing position 0 removes pzt; back on
        // ALL, only kzt is left.
        adapter.remove(0);
        adapter.applyFilter(FilterType.ALL);
        assertEquals(Collections.singletonList(kzt), adapter.getDisplayedData());
        adapter.add(added, 0);
        adapter.addAll(Collections.singletonList(pzt));
        assertEquals(Arrays.asList(added, kzt, pzt), adapter.getDisplayedData());
        // add at 0 reports (0, 1), and addAll appends pzt after two rows, reporting (2, 1).
        assertEquals(Arrays.asList(0, 1, 2, 1), inserted);

        row.linearLayout.performClick();
        // The row bound to kzt opens KZT/01/l even though position 0 now holds another item.
        assertEquals("KZT/01/l", nextStarted().<BrowsingItem>getParcelableExtra("browsingItem").getPath());
    }

    @Test
    public void pagesShownAreRecordedAndTheHistoryTabOpensThem() throws Exception {
        open("KZT", "01");
        // Opening a page records it at the head of the history.
        assertEquals(entry("KZT/01"), HistoryManager.getHistory().get(0).getBrowsingItem().getEntry());

        restart();
        final MainActivity main = start(MainActivity.class);
        final RecyclerView history = tabList(main, HistoryFragment.class);
        // The row is grouped under the Heute header.
        assertEquals(Arrays.asList("Heute", "01 Kassenzahnärztlicher Tarif (Beispiel)"), rows(history));
        tap(history, "01 Kassenzahnärztlicher Tarif (Beispiel)");
        assertEquals("01 KZT", title(start(nextStarted())).toString());
    }

    @Test
    public void theHistoryTabGroupsByDateAndDeletesWhatTheFilterShows() throws Exception {
        final long now = System.currentTimeMillis();
        // Milliseconds in a day, used to date the seeded items now and one, three and thirty days
        // back.
        final long day = 24 * 60 * 60 * 1000L;
        // History is stored as a JSON array of objects with a path and a date. Entry paths carry a
        // trailing page segment, and the paragraph uses its asset path.
        final JSONArray stored = new JSONArray()
            .put(new JSONObject().put("path", "KZT/01/l").put("date", now))
            .put(new JSONObject().put("path", "PZT/0010/l").put("date", now - day))
            .put(new JSONObject().put("path", "data/pzt/p1.html").put("date", now - 3 * day))
            .put(new JSONObject().put("path", "KZT/02/h").put("date", now - 30 * day));
        RuntimeEnvironment.getApplication().getSharedPreferences(DaisyApplication.PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putString("history", stored.toString()).commit();
        restart();

        final MainActivity main = start(MainActivity.class);
        final RecyclerView history = tabList(main, HistoryFragment.class);
        // Each age band gets its own header row, followed by the items in it.
        assertEquals(Arrays.asList("Heute", "01 Kassenzahnärztlicher Tarif (Beispiel)", "Gestern", "0010 Privatzahnärztlicher Tarif (Beispiel)",
            "Letzte Woche", "§ 1 Geltung", "Älter", "02 Kassenzahnärztlicher Tarif (Beispiel)"), rows(history));
        // Delete is hidden while the history tab is not selected.
        assertFalse(menu(main).findItem(R.id.delete_history).isVisible());

        main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.bottomBar).setSelectedItemId(R.id.tab_history);
        // Selecting the history tab makes delete available, and filter position 1 then leaves the
        // two KZT items.
        main.onItemSelected(null, null, 1, 1);
        assertEquals(Arrays.asList("Heute", "01 Kassenzahnärztlicher Tarif (Beispiel)", "Älter", "02 Kassenzahnärztlicher Tarif (Beispiel)"), rows(history));
        main.onOptionsItemSelected(menu(main).findItem(R.id.delete_history));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        final List<String> left = Arrays.asList("PZT/0010/l", "data/pzt/p1.html");
        assertEquals(left.get(0), HistoryManager.getHistory().get(0).getBrowsingItem().getPath());
        assertEquals(left.get(1), HistoryManager.getHistory().get(1).getBrowsingItem().getPath());
        // Only the displayed KZT items were deleted. The PZT entry and the paragraph remain in
        // their order, and the filtered list is empty.
        assertEquals(2, HistoryManager.getHistory().size());
        assertEquals(Collections.emptyList(), rows(history));
    }
}
