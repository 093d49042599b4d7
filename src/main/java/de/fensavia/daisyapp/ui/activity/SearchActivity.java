/*
 * Searches every entry of every loaded schedule as the user types and shows the matches in a
 * ListFragment. Each text change runs the whole search again and passes the new list to the
 * fragment, so no result is cached between keystrokes.
 */
package de.fensavia.daisyapp.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.DataManager;
import de.fensavia.daisyapp.model.FeeSchedule;
import de.fensavia.daisyapp.model.FeeScheduleEntry;
import de.fensavia.daisyapp.ui.fragment.ListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the entries of all schedules as the user types, and lists them in a ListFragment.
 */
public class SearchActivity extends ToolbarActivity {

    private ListFragment mListFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_search);
        // The title is hidden, so the toolbar shows the layout's search field rather than a screen
        // name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (savedInstanceState == null) {
            mListFragment = new ListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.list_frame, mListFragment).commit();
        } else {
            // After recreation the restored fragment is taken up again, so updateData reaches the
            // list that is on screen.
            mListFragment = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.list_frame);
        }

        final EditText searchField = findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Each edit replaces the shown list with the full result of the new query.
                mListFragment.updateData(search(s.toString()));
            }
        });
    }

    /**
     * The entries of all schedules whose number, displayed number or name contains the query, case ignored; none for
     * an empty query.
     */
    static @NonNull List<FeeScheduleEntry> search(@NonNull String query) {
        final List<FeeScheduleEntry> results = new ArrayList<>();
        // Lowercasing with a fixed locale makes matching the same on every device; for example "
        // GOÄ 01 " becomes "goä 01".
        final String lowerCaseQuery = query.trim().toLowerCase(Locale.GERMAN);
        // A query of only spaces trims to empty and gives an empty list rather than every entry.
        if (lowerCaseQuery.isEmpty()) {
            return results;
        }

        for (FeeSchedule feeSchedule : DataManager.getFeeSchedules()) {
            for (FeeScheduleEntry entry : feeSchedule.getEntries()) {
                // An entry is added once even when several fields match; results come in schedule
                // order, then in each schedule's entry order.
                if (entry.getNumber().toLowerCase(Locale.GERMAN).contains(lowerCaseQuery)
                    || entry.getDisplayNumber().toLowerCase(Locale.GERMAN).contains(lowerCaseQuery)
                    || entry.getName().toLowerCase(Locale.GERMAN).contains(lowerCaseQuery)) {
                    results.add(entry);
                }
            }
        }

        return results;
    }
}
