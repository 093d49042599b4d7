/*
 * Shows notes in a filterable, reorderable list backed by NoteManager. onCreateView wraps a copy
 * of NoteManager's entries in a RecyclerViewSortedItemsAdapter with open-note mode switched on. It
 * attaches an ItemTouchHelper whose drags start through onStartDrag, and it watches the adapter so
 * that dropping a row only blanks that entry's note. NoteManager change notifications run
 * refreshList, which reloads the adapter and reapplies MainActivity's current filter. The dropdown
 * calls filterList, which also records the chosen FilterType.
 */
package de.fensavia.daisyapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.FilterType;
import de.fensavia.daisyapp.model.NoteItem;
import de.fensavia.daisyapp.ui.activity.MainActivity;
import de.fensavia.daisyapp.ui.adapter.RecyclerViewSortedItemsAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import de.fensavia.daisyapp.ui.view.EmptyRecyclerView;
import de.fensavia.daisyapp.util.NoteManager;
import de.fensavia.daisyapp.util.draganddrop.OnStartDragListener;
import de.fensavia.daisyapp.util.draganddrop.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends Fragment implements OnStartDragListener, NoteManager.OnNotesChangedListener {

    private RecyclerViewSortedItemsAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Holds the last filter passed to filterList, and starts as ALL before the first call.
     */
    private FilterType filterType = FilterType.ALL;
    private EmptyRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notes_fragment_layout, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if (getActivity() != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }

        TextView emptyView = rootView.findViewById(R.id.no_items_message);
        emptyView.setText(getString(R.string.no_notes_message));
        recyclerView.setEmptyView(emptyView);

        //register listener for dropdown navigation
        ((MainActivity) getActivity()).registerOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Dropdown positions map 0 to ALL, 1 to GKV and 2 to PKV; any other position
                // leaves both the displayed filter and filterType unchanged.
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

        // The adapter gets its own list, so dragging rows reorders only that copy and not
        // NoteManager's order.
        List<NoteItem> notesList = new ArrayList<>(NoteManager.getEntries());

        mAdapter = new RecyclerViewSortedItemsAdapter(this, getActivity(), notesList);
        mAdapter.setOpenNote(true);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Removing a row clears the note on the entry the adapter no longer holds instead
                // of deleting the entry. A drag reorders only the adapter's rows, so positions
                // need not line up with NoteManager's order.
                List<NoteItem> entries = NoteManager.getEntries();
                // removeAll compares items with equals, so every entry equal to an item still in
                // the adapter is dropped. What remains are the entries whose rows are gone. For
                // example, with three notes and two rows left, one entry remains.
                entries.removeAll(mAdapter.getItems());

                // Only the note text is cleared, so the entry itself stays known to NoteManager.
                for (NoteItem entry : entries)
                    entry.setNote(null);
            }
        });
        recyclerView.setAdapter(mAdapter);

        // The callback receives touch gestures on rows and turns them into calls on mAdapter; row
        // removals then reach the observer above.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Registered after mAdapter exists, so onNotesChanged always has an adapter to reload;
        // onDestroyView removes it again.
        NoteManager.registerOnNotesChangedListener(this);

        //filter the list once so the view is up to date
        FilterType currentFilter = ((MainActivity) getActivity()).getCurrentFilterSelection();
        filterList(currentFilter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops change notifications once the view is gone, so refreshList no longer touches the
        // destroyed list.
        NoteManager.removeOnNotesChangedListener(this);
    }

    /**
     * Empties the adapter and refills it from a fresh copy of NoteManager's entries. The filter is
     * reapplied only while an activity is attached, since the selection comes from MainActivity.
     */
    private void refreshList() {
        mAdapter.clear();

        List<NoteItem> noteList = new ArrayList<>(NoteManager.getEntries());
        mAdapter.addAll(noteList);

        if (getActivity() != null) {
            FilterType currentFilter = ((MainActivity) getActivity()).getCurrentFilterSelection();
            filterList(currentFilter);
        }
    }

    public void filterList(FilterType type) {
        mAdapter.applyFilter(type);
        // Recorded after the adapter is filtered, so filterType always names the filter currently
        // shown.
        this.filterType = type;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onNotesChanged() {
        refreshList();
    }
}
