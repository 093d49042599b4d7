/*
 * Shows the saved favorites in a reorderable list that stays in step with FavoriteManager in both
 * directions. onCreateView builds the list and wraps a copy of the manager's favorites in a
 * RecyclerViewSortedItemsAdapter. It also attaches an ItemTouchHelper whose drags are started
 * through onStartDrag. Removals and moves reported by the adapter are written back to
 * FavoriteManager. Change notifications from the manager run refreshList, which reloads the
 * adapter and reapplies the filter currently selected in MainActivity, while the dropdown in
 * MainActivity calls filterList directly.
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
import de.fensavia.daisyapp.model.FavoriteItem;
import de.fensavia.daisyapp.model.FilterType;
import de.fensavia.daisyapp.ui.activity.MainActivity;
import de.fensavia.daisyapp.ui.adapter.RecyclerViewSortedItemsAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import de.fensavia.daisyapp.ui.view.EmptyRecyclerView;
import de.fensavia.daisyapp.util.FavoriteManager;
import de.fensavia.daisyapp.util.draganddrop.OnStartDragListener;
import de.fensavia.daisyapp.util.draganddrop.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment implements OnStartDragListener, FavoriteManager.OnFavoritesChangedListener {

    /**
     * Assigned in onCreateView before the manager listener is registered, so a change notification
     * always finds an adapter to refresh.
     */
    private RecyclerViewSortedItemsAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favorites_fragment_layout, container, false);

        EmptyRecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        TextView emptyView = rootView.findViewById(R.id.no_items_message);
        emptyView.setText(getString(R.string.no_favorites_message));
        recyclerView.setEmptyView(emptyView);

        //register listener for dropdown navigation
        ((MainActivity) getActivity()).registerOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Dropdown positions map 0 to ALL, 1 to GKV and 2 to PKV; any other position
                // leaves the current filter as it is.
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

        // The adapter gets its own list, so adding or dropping rows in it does not change the
        // manager's list by itself; changes reach the manager only through the observer below.
        List<FavoriteItem> favoritesList = new ArrayList<>(FavoriteManager.getFavorites());

        mAdapter = new RecyclerViewSortedItemsAdapter(this, getActivity(), favoritesList);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Adapter positions are looked up in FavoriteManager's list, so both lists must be
                // in the same order when a removal is reported. A copy is taken, since each
                // removal shortens the manager's list.
                List<FavoriteItem> favorites = new ArrayList<>(FavoriteManager.getFavorites());

                // Each removed position is read from the copy, not the shrinking live list. For
                // example, removing two rows at 3 removes the copy's items 3 and 4, even though
                // the live list's index 4 has already shifted after the first removal.
                for (int i = 0; i < itemCount; i++)
                    FavoriteManager.removeEntry(favorites.get(positionStart + i));
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Takes the entry at fromPosition in the manager's list, which must still be in
                // the adapter's previous order, and hands it to moveEntry together with
                // toPosition. For example, dragging row 0 to row 2 passes the manager's first
                // favorite and 2.
                FavoriteManager.moveEntry(FavoriteManager.getFavorites().get(fromPosition), toPosition);
            }
        });
        recyclerView.setAdapter(mAdapter);

        // The callback receives touch gestures on rows and turns them into calls on mAdapter,
        // which the observer above then reports back to FavoriteManager.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // It is removed again in onDestroyView, so the pair must stay balanced or a destroyed
        // fragment keeps receiving refresh calls.
        FavoriteManager.registerOnFavoritesChangedListener(this);

        //filter the list once so the view is up to date
        FilterType filterType = ((MainActivity) getActivity()).getCurrentFilterSelection();
        // Applies the filter already selected in MainActivity, so the first display matches the
        // dropdown without waiting for a selection event.
        filterList(filterType);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops change notifications once the view is gone, so refreshList no longer runs against
        // the destroyed list.
        FavoriteManager.removeOnFavoritesChangedListener(this);
    }

    /**
     * Empties the adapter and refills it from a fresh copy of the manager's favorites. The filter
     * is reapplied only while an activity is attached, because the current selection is read from
     * MainActivity.
     */
    private void refreshList() {
        mAdapter.clear();
        List<FavoriteItem> favoritesList = new ArrayList<>(FavoriteManager.getFavorites());
        mAdapter.addAll(favoritesList);

        if (getActivity() != null) {
            FilterType filterType = ((MainActivity) getActivity()).getCurrentFilterSelection();
            filterList(filterType);
        }
    }

    public void filterList(FilterType type) {
        // Only narrows what the adapter displays. The manager's favorites stay as they are, so
        // switching back to ALL shows every item again.
        mAdapter.applyFilter(type);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onFavoritesChanged() {
        refreshList();
    }
}
