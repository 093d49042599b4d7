/*
 * Builds the start tab as one list of all fee schedules, the GKV schedules first and the PKV ones
 * after them, each group under a header named after its type. FeeSchedulesAdapter binds the
 * combined schedule list as base rows, and SectionedRecyclerViewAdapter inserts the two headers in
 * front of them. Tapping a row starts ListActivity with the tapped schedule as its "feeSchedule"
 * extra.
 */
package de.fensavia.daisyapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.DataManager;
import de.fensavia.daisyapp.model.FeeSchedule;
import de.fensavia.daisyapp.ui.activity.ListActivity;
import de.fensavia.daisyapp.ui.adapter.RecyclerViewHistoryAdapter;
import de.fensavia.daisyapp.ui.adapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The first tab: the GKV schedules, then the PKV ones, each under its header. A tap opens the
 * schedule's list.
 */
public class StartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.list_fragment_layout, container, false);
        final RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // The order here fixes the header positions set below. The PKV header's first position is
        // the GKV count, so this list must hold the GKV schedules first.
        final List<FeeSchedule> feeSchedules = new ArrayList<>(DataManager.getGkvFeeSchedules());
        feeSchedules.addAll(DataManager.getPkvFeeSchedules());

        final SectionedRecyclerViewAdapter sectionedAdapter = new SectionedRecyclerViewAdapter(getActivity(),
            R.layout.recycler_view_section_header, R.id.section_header_text, new FeeSchedulesAdapter(feeSchedules));
        // With 3 GKV schedules, the headers come before base rows 0 and 3, which gives a header, 3
        // rows, a header and then the PKV rows. With no GKV schedules, both headers sit at the
        // top, one after the other.
        sectionedAdapter.setSections(new SectionedRecyclerViewAdapter.Section[]{
            new SectionedRecyclerViewAdapter.Section(0, FeeSchedule.FeeScheduleType.GKV.name()),
            new SectionedRecyclerViewAdapter.Section(DataManager.getGkvFeeSchedules().size(), FeeSchedule.FeeScheduleType.PKV.name())});
        recyclerView.setAdapter(sectionedAdapter);

        return rootView;
    }

    /**
     * An inner class, so it can use the fragment's getLayoutInflater, getActivity and
     * startActivity. The positions it receives are base positions, already translated by the
     * sectioned adapter.
     */
    private class FeeSchedulesAdapter extends RecyclerView.Adapter<RecyclerViewHistoryAdapter.SimpleViewHolder> {

        private final List<FeeSchedule> mFeeSchedules;

        FeeSchedulesAdapter(List<FeeSchedule> feeSchedules) {
            mFeeSchedules = feeSchedules;
        }

        @NonNull
        @Override
        public RecyclerViewHistoryAdapter.SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerViewHistoryAdapter.SimpleViewHolder(
                getLayoutInflater().inflate(R.layout.recycler_view_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHistoryAdapter.SimpleViewHolder holder, int position) {
            final FeeSchedule feeSchedule = mFeeSchedules.get(position);
            holder.title.setText(feeSchedule.getShortName());
            holder.subtitle.setText(feeSchedule.getName());
            // The listener is set again on every bind, so a recycled row opens the schedule it now
            // shows.
            holder.linearLayout.setOnClickListener(view -> startActivity(
                new Intent(getActivity(), ListActivity.class).putExtra("feeSchedule", feeSchedule)));
        }

        @Override
        public int getItemCount() {
            return mFeeSchedules.size();
        }
    }
}
