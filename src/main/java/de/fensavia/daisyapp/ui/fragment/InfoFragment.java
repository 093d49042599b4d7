/*
 * Builds the info tab as a vertical list with dividers, filled by a RecyclerViewInfoAdapter that
 * is given the host activity.
 */
package de.fensavia.daisyapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.ui.adapter.RecyclerViewInfoAdapter;

/**
 * The last tab: versions, imprint, info pages and settings.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.list_fragment_layout, container, false);
        final RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // A new adapter is made each time the view is created, so the list holds nothing over from
        // an earlier view of this fragment.
        recyclerView.setAdapter(new RecyclerViewInfoAdapter(getActivity()));
        return rootView;
    }
}
