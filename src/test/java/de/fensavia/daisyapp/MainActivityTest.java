/*
 * Checks MainActivity's first screen through the AppTest helpers: the toolbar title, the five
 * bottom tabs in order, the start list, how each tab drives the pager and the filter item, and
 * that the search action starts SearchActivity. Every test starts its own activity, so no state
 * passes between tests.
 */
package de.fensavia.daisyapp;

import static org.junit.Assert.assertEquals;

import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;

import org.junit.Test;

import de.fensavia.daisyapp.ui.activity.MainActivity;
import de.fensavia.daisyapp.ui.activity.SearchActivity;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsToolbarTabsAndTheSchedulesGkvFirst() {
        final MainActivity activity = start(MainActivity.class);

        assertEquals("DAISY", title(activity));
        final Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottomBar)).getMenu();
        assertEquals(5, tabs.size());
        assertEquals(Arrays.asList("Start", "Favoriten", "Notizen", "Verlauf", "Info"), Arrays.asList(
            tabs.getItem(0).getTitle(), tabs.getItem(1).getTitle(), tabs.getItem(2).getTitle(),
            tabs.getItem(3).getTitle(), tabs.getItem(4).getTitle()));
        // findViewById searches the pager's views depth-first and returns the first recycler_view
        // it finds, which must be the list holding GKV, KZT, PKV and PZT.
        final RecyclerView startList = activity.findViewById(R.id.viewpager).findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("GKV", "KZT", "PKV", "PZT"), rows(startList));
    }

    @Test
    public void eachTabShowsItsPageAndTheFilterShowsOnTheListTabsOnly() {
        final MainActivity activity = start(MainActivity.class);
        final BottomNavigationView tabs = activity.findViewById(R.id.bottomBar);
        final ViewPager pager = activity.findViewById(R.id.viewpager);
        final int[] tabIds = {R.id.tab_daisy, R.id.tab_favorites, R.id.tab_notes, R.id.tab_history, R.id.tab_info};

        // Walks from Info (4) down to Start (0), so the first selection already moves away from
        // the launch page and page 0 is only reached by switching back.
        for (int page = tabIds.length - 1; page >= 0; page--) {
            tabs.setSelectedItemId(tabIds[page]);
            assertEquals(page, pager.getCurrentItem());
            final boolean filterShown = menu(activity).findItem(R.id.filter_spinner).isVisible();
            // True only for Favoriten, Notizen and Verlauf. For page 2 the check is 2 >= 1 && 2 <=
            // 3, so true; pages 0 and 4 give false.
            assertEquals("filter on page " + page, page >= 1 && page <= 3, filterShown);
        }
    }

    @Test
    public void searchOpensTheSearchScreen() {
        final MainActivity activity = start(MainActivity.class);

        // Clicks the search item's action view, so the started intent comes from that view's click
        // handler.
        menu(activity).findItem(R.id.search).getActionView().performClick();

        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
