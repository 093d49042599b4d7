/*
 * Lists the browsing history under date headings for today, yesterday, last week and older.
 * onCreateView prepares the RecyclerView and a RecyclerViewHistoryAdapter over HistoryManager's
 * items, but it does not attach that adapter directly. Instead, every filterList call first
 * applies the filter. updateSections then sorts the displayed items into four date buckets and
 * installs a new SectionedRecyclerViewAdapter that wraps the history adapter with headers.
 * HistoryManager notifications run refreshList and the MainActivity dropdown calls filterList, so
 * both paths end in a rebuilt set of sections.
 */
package de.fensavia.daisyapp.ui.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.FilterType;
import de.fensavia.daisyapp.model.HistoryItem;
import de.fensavia.daisyapp.ui.activity.MainActivity;
import de.fensavia.daisyapp.ui.adapter.RecyclerViewHistoryAdapter;
import de.fensavia.daisyapp.ui.adapter.SectionedRecyclerViewAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import de.fensavia.daisyapp.ui.view.EmptyRecyclerView;
import de.fensavia.daisyapp.util.HistoryManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class HistoryFragment extends Fragment implements HistoryManager.OnHistoryChangedListener {

    private RecyclerViewHistoryAdapter mAdapter;
    /**
     * Kept as a field because updateSections replaces its adapter on every filter change, not only
     * during onCreateView.
     */
    private EmptyRecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history_fragment_layout, container, false);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // Without an attached activity there is no context for the divider, so the list is shown
        // without one.
        if (getActivity() != null) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }


        TextView emptyView = rootView.findViewById(R.id.no_items_message);
        emptyView.setText(getString(R.string.no_history_message));
        mRecyclerView.setEmptyView(emptyView);

        //register listener for dropdown navigation
        ((MainActivity) getActivity()).registerOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Dropdown positions map 0 to ALL, 1 to GKV and 2 to PKV; any other position
                // leaves the current filter and sections as they are.
                switch (position) {
                    case 0:
                        filterList(FilterType.ALL);
                        break;
                    case 1:
                        filterList(FilterType.GKV);
                        break;
                    case 2:
                        filterList(FilterType.PKV);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        List<HistoryItem> historyList = HistoryManager.getHistory();

        // This is the inner adapter. The RecyclerView only ever receives it wrapped in a
        // SectionedRecyclerViewAdapter created by updateSections.
        mAdapter = new RecyclerViewHistoryAdapter(getActivity(), historyList);
        HistoryManager.registerOnHistoryChangedListener(this);

        //filter the list once so the view is up to date
        FilterType filterType = ((MainActivity) getActivity()).getCurrentFilterSelection();
        // Besides applying the current filter, this call is what first puts an adapter on the
        // RecyclerView, through updateSections.
        filterList(filterType);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HistoryManager.removeOnHistoryChangedListener(this);
    }

    /**
     * Reloads the adapter from HistoryManager, then rebuilds the headers through filterList. While
     * no activity is attached, the items are reloaded but the filter and sections are not updated.
     */
    private void refreshList() {
        mAdapter.clear();
        List<HistoryItem> history = HistoryManager.getHistory();
        mAdapter.addAll(history);

        if (getActivity() != null) {
            FilterType filterType = ((MainActivity) getActivity()).getCurrentFilterSelection();
            filterList(filterType);
        }
    }

    /**
     * True for dates after midnight seven days before today that are neither today nor yesterday.
     * For example, on a Wednesday the cutoff is the previous Wednesday at 00:00:00.000, so that
     * Wednesday at 09:00 counts, while the Tuesday before it does not.
     */
    private boolean isLastWeek(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        Calendar daysAgo = Calendar.getInstance();
        // Zeroing every field below the day puts the boundary exactly at midnight before the day
        // offset is subtracted.
        daysAgo.set(Calendar.HOUR_OF_DAY, 0);
        daysAgo.set(Calendar.MINUTE, 0);
        daysAgo.set(Calendar.SECOND, 0);
        daysAgo.set(Calendar.MILLISECOND, 0);
        daysAgo.add(Calendar.DATE, -7);

        return calendar.after(daysAgo) && !isYesterday(date) && !DateUtils.isToday(date.getTime());
    }

    /**
     * True for dates after yesterday's midnight that are not today, so any time during yesterday
     * matches. The midnight instant itself does not match, since after is strict.
     */
    private boolean isYesterday(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        Calendar yesterday = Calendar.getInstance();
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        yesterday.add(Calendar.DATE, -1);

        return calendar.after(yesterday) && !DateUtils.isToday(date.getTime());
    }

    /**
     * Which items remain after the filter decides the bucket sizes, so the sections are rebuilt
     * after every filter change.
     */
    public void filterList(FilterType type) {
        mAdapter.applyFilter(type);
        updateSections();
    }

    private void updateSections() {
        List<HistoryItem> filteredList = mAdapter.getDisplayedData();
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();

        List<HistoryItem> orderedList = new ArrayList<>();
        List<HistoryItem> todayList = new ArrayList<>();
        List<HistoryItem> yesterdayList = new ArrayList<>();
        List<HistoryItem> lastWeekList = new ArrayList<>();
        List<HistoryItem> olderList = new ArrayList<>();

        // Each item lands in exactly one bucket, the first of today, yesterday, last week and
        // older that matches.
        for(HistoryItem historyItem : filteredList) {
            if (DateUtils.isToday(historyItem.getDate().getTime())) {
                todayList.add(historyItem);
            } else if (isYesterday(historyItem.getDate())) {
                yesterdayList.add(historyItem);
            } else if (isLastWeek(historyItem.getDate())) {
                lastWeekList.add(historyItem);
            } else {
                olderList.add(historyItem);
            }
        }

        // Each header starts where the non-empty buckets before it end, and an empty bucket gets
        // no header. For example, 2 today, 0 yesterday, 3 last week and 1 older give headers at 0,
        // 2 and 5.
        int lastIndex = 0;
        if (todayList.size() > 0) {
            sections.add(new SectionedRecyclerViewAdapter.Section(lastIndex, getString(R.string.history_section_title_today)));
            lastIndex += todayList.size();
            orderedList.addAll(todayList);
        }
        if (yesterdayList.size() > 0) {
            sections.add(new SectionedRecyclerViewAdapter.Section(lastIndex, getString(R.string.history_section_title_yesterday)));
            lastIndex += yesterdayList.size();
            orderedList.addAll(yesterdayList);
        }
        if (lastWeekList.size() > 0) {
            sections.add(new SectionedRecyclerViewAdapter.Section(lastIndex, getString(R.string.history_section_title_last_week)));
            lastIndex += lastWeekList.size();
            orderedList.addAll(lastWeekList);
        }
        if (olderList.size() > 0) {
            sections.add(new SectionedRecyclerViewAdapter.Section(lastIndex, getString(R.string.history_section_title_older)));
            orderedList.addAll(olderList);
        }

        // The sectioned adapter needs the activity as context, so without one the previously
        // installed adapter stays in place.
        if (getActivity() != null) {
            // Sized to the list so toArray fills this array instead of allocating a new one.
            SectionedRecyclerViewAdapter.Section[] dummy = new SectionedRecyclerViewAdapter.Section[sections.size()];
            SectionedRecyclerViewAdapter sectionedAdapter = new SectionedRecyclerViewAdapter(getActivity(), R.layout.recycler_view_section_header, R.id.section_header_text, mAdapter);
            sectionedAdapter.setSections(sections.toArray(dummy));

            //Apply this adapter to the RecyclerView
            mRecyclerView.setAdapter(sectionedAdapter);
        }
    }

    @Override
    public void onHistoryChanged() {
        refreshList();
    }
}
