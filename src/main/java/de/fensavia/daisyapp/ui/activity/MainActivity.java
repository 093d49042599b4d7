/*
 * Hosts the app's five main tabs in a non-swipeable pager driven by a bottom navigation bar, and
 * rebuilds the toolbar menu for the tab that is shown. Selecting a tab sets currentPage, switches
 * the pager and invalidates the menu. onCreateOptionsMenu then shows the filter spinner only on
 * favorites, notes and history, and shows the delete icon only on a non-empty history. The
 * spinner's choice is kept in currentFilterSelection, forwarded to the fragments that registered
 * as listeners, and used when deleting history. On creation the activity loads data and may show a
 * one-time alert about changed default point values.
 */
package de.fensavia.daisyapp.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.DataManager;
import de.fensavia.daisyapp.model.FeeSchedule;
import de.fensavia.daisyapp.model.FilterType;
import de.fensavia.daisyapp.ui.adapter.TabsPagerAdapter;
import de.fensavia.daisyapp.ui.fragment.FavoritesFragment;
import de.fensavia.daisyapp.ui.fragment.HistoryFragment;
import de.fensavia.daisyapp.ui.fragment.InfoFragment;
import de.fensavia.daisyapp.ui.fragment.NotesFragment;
import de.fensavia.daisyapp.ui.fragment.StartFragment;
import de.fensavia.daisyapp.ui.view.CustomViewPager;
import de.fensavia.daisyapp.util.HistoryManager;
import de.fensavia.daisyapp.util.PointValueManager;

import java.util.Arrays;
import java.util.HashSet;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Page indices for setCurrentItem; they must match the order in which setupViewPager adds the
     * fragments.
     */
    private final int DAISY_PAGE = 0;
    private final int FAVORITES_PAGE = 1;
    private final int NOTES_PAGE = 2;
    private final int HISTORY_PAGE = 3;
    private final int INFO_PAGE = 4;

    /**
     * Fragments that want filter changes; being a set, a listener registered twice is called once,
     * and the call order is not defined.
     */
    private final HashSet<AdapterView.OnItemSelectedListener> listeners = new HashSet<>();
    /**
     * Kept here because the spinner is rebuilt with every menu invalidation and would otherwise
     * fall back to its first entry.
     */
    private FilterType currentFilterSelection = FilterType.ALL;
    private int currentPage = DAISY_PAGE;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        final CustomViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        final BottomNavigationView tabLayout = findViewById(R.id.bottomBar);
        tabLayout.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.tab_favorites:
                    currentPage = FAVORITES_PAGE;
                    break;
                case R.id.tab_notes:
                    currentPage = NOTES_PAGE;
                    break;
                case R.id.tab_history:
                    currentPage = HISTORY_PAGE;
                    break;
                case R.id.tab_info:
                    currentPage = INFO_PAGE;
                    break;
                // Any id not listed above, including the daisy tab, shows the start page.
                default: // R.id.tab_daisy
                    currentPage = DAISY_PAGE;
                    break;
            }

            // Passing false switches pages without the scroll animation.
            viewPager.setCurrentItem(currentPage, false);
            // The menu content depends on currentPage, so it is rebuilt for the new tab.
            invalidateOptionsMenu();
            return true;
        });

        // Data must be loaded before the alert check below iterates the fee schedules.
        DataManager.loadDataIfNeeded(this);

        //Check if Point Value has changed to show alert
        showPointValueChangedAlertIfNecessary();
    }

    //Check if Point Value has changed to show alert
    public void showPointValueChangedAlertIfNecessary() {

        //Only show alert if necessary
        if (PointValueManager.getUpdateAlertShownForVersion() == null
            || !PointValueManager.getUpdateAlertShownForVersion().equals(PointValueManager.getDefaultPointValuesUpdatedInVersion())) {

            //Check if any fee schedule has custom point values
            boolean atLeastOnePointValueIsCustom = false;

            // One custom schedule is enough, so the loop stops at the first match.
            for (final FeeSchedule feeSchedule : DataManager.getFeeSchedules()) {
                if (feeSchedule.hasCustomPointValues()) {
                    atLeastOnePointValueIsCustom = true;
                    break;
                }
            }

            // if there at least one custom point value, show alert
            if (atLeastOnePointValueIsCustom) {
                // Only users who changed a point value see the dialog. The version is stored below
                // whether or not it was shown, so this body runs once for each version in which
                // the defaults changed.
                new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Punktwerte")
                    .setMessage("Die Standard-Punktwerte der vdek Baden-Württemberg haben sich in DAISY "
                        + PointValueManager.getDefaultPointValuesUpdatedInVersion()
                        + " geändert. Bitte prüfen Sie Ihre individuellen Punktwerte.")
                    .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
            }

            // save version number in which alert was shown
            PointValueManager.setUpdateAlertShownForVersion(
                PointValueManager.getDefaultPointValuesUpdatedInVersion());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Get navigation tabs and buttons
        final MenuItem filterItem = menu.findItem(R.id.filter_spinner);
        final MenuItem searchMagItem = menu.findItem(R.id.search);
        final MenuItem deleteIconItem = menu.findItem(R.id.delete_history);

        // Show/hide filter menu item
        if (currentPage == DAISY_PAGE || currentPage == INFO_PAGE) {
            // The start and info pages have nothing to filter.
            filterItem.setVisible(false);
        }
        else {
            filterItem.setVisible(true);
        }

        // Setup dropdown adapter
        final AppCompatSpinner actionBarSpinner = (AppCompatSpinner) filterItem.getActionView();
        // The adapter lists FilterType values in declaration order, so a spinner position is the
        // same index that onItemSelected uses on FilterType.values().
        final ArrayAdapter<FilterType> filterAdapter = new ArrayAdapter<>(this,
            R.layout.daisy_spinner_item_style, FilterType.values());

        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionBarSpinner.setAdapter(filterAdapter);

        // When filter selection changes with e.g. switching tabs, recreate spinner and recover the recently selected item
        if (currentFilterSelection != FilterType.ALL) {
            // Restores the earlier choice in the freshly built spinner by its index among all
            // filter values.
            actionBarSpinner.setSelection(
                Arrays.asList(FilterType.values()).indexOf(currentFilterSelection));
        }

        actionBarSpinner.setOnItemSelectedListener(this);

        // Show/Hide delete icon
        if (currentPage != HISTORY_PAGE || HistoryManager.getHistory().isEmpty()) {
            // The delete icon appears only on the history page and only while there is history to
            // delete.
            deleteIconItem.setVisible(false);
        } else {
            deleteIconItem.setVisible(true);
        }

        // Open search when the search action view is clicked
        searchMagItem.getActionView().setOnClickListener(v -> startActivity(
            new Intent(MainActivity.this, SearchActivity.class)));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Delete button
            case R.id.delete_history:
                // After the dialog is shown, the delete case breaks and returns the superclass
                // result, while search returns true directly.
                showDeleteHistoryConfirmationDialog();
                break;
            // Search button
            case R.id.search:
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows an alert dialog with an confirmation request to delete the history items of the current filter
     */
    private void showDeleteHistoryConfirmationDialog() {
        // Build alert and display it
        new AlertDialog.Builder(MainActivity.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.delete_history_alert_title)
            .setMessage(R.string.delete_history_alert_message)
            .setPositiveButton(R.string.delete_history_positive_button_title,
                (dialog, which) -> {
                    // Deletes only the history entries of the active filter, then rebuilds the
                    // menu so the delete icon hides once the history is empty.
                    HistoryManager.deleteHistory(currentFilterSelection);
                    invalidateOptionsMenu();
                })
            .setNegativeButton(R.string.delete_history_negative_button_title, null)
            .show();
    }

    /**
     * Setup view pager with all 5 fragments
     */
    private void setupViewPager(CustomViewPager viewPager) {
        // A limit of 4 keeps all four other pages alive next to the shown one, so none of the five
        // fragments is destroyed when tabs change.
        viewPager.setOffscreenPageLimit(4);

        // Swiping is off, so only the bottom bar changes pages.
        viewPager.setPagingEnabled(false);
        final TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new StartFragment(), getString(R.string.tab_name_start),
            R.drawable.ic_tab_daisy);
        adapter.addFrag(new FavoritesFragment(), getString(R.string.tab_name_favorites),
            R.drawable.ic_tab_favorites);
        adapter.addFrag(new NotesFragment(), getString(R.string.tab_name_notes),
            R.drawable.ic_tab_notes);
        adapter.addFrag(new HistoryFragment(), getString(R.string.tab_name_history),
            R.drawable.ic_tab_history);
        adapter.addFrag(new InfoFragment(), getString(R.string.tab_name_info),
            R.drawable.ic_tab_info);
        viewPager.setAdapter(adapter);
    }

    /**
     * Register all listeners that should react to item selection events from the spinner
     */
    public void registerOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // Registered listeners stay for the activity's lifetime; nothing here removes them.
        listeners.add(listener);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // tell all registered fragments that an item has been selected
        for (final AdapterView.OnItemSelectedListener currentListener : listeners) {
            // Listeners run before currentFilterSelection is updated, so during these calls
            // getCurrentFilterSelection still returns the previous filter and they should rely on
            // position.
            currentListener.onItemSelected(parent, view, position, id);
        }

        // store current selection, so it can be recovered with a recreation of the spinner
        currentFilterSelection = FilterType.values()[position];
    }

    public void onNothingSelected(AdapterView<?> parent) {
        for (final AdapterView.OnItemSelectedListener currentListener : listeners) {
            // Forwards the no-selection event to the same listeners.
            currentListener.onNothingSelected(parent);
        }
    }

    public FilterType getCurrentFilterSelection() {
        // Returns ALL until a filter is picked in the spinner.
        return currentFilterSelection;
    }

}
