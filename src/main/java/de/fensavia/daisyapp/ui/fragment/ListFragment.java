/*
 * Shows either the entries of a fee schedule or the children of a paragraph as one list with
 * section headers, depending on which object the fragment arguments carry. onCreateView chooses
 * the inner adapter and the header positions from that argument, then wraps the adapter in a
 * SectionedRecyclerViewAdapter. updateData later replaces the entries shown by the inner adapter.
 */
package de.fensavia.daisyapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.FeeSchedule;
import de.fensavia.daisyapp.model.FeeScheduleEntry;
import de.fensavia.daisyapp.model.Paragraph;
import de.fensavia.daisyapp.ui.adapter.RecyclerViewAdapter;
import de.fensavia.daisyapp.ui.adapter.RecyclerViewParagraphsAdapter;
import de.fensavia.daisyapp.ui.adapter.SectionedRecyclerViewAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends Fragment {

    private FeeSchedule mFeeSchedule;
    private Paragraph mParagraph;
    /**
     * Typed loosely because it holds a RecyclerViewAdapter or a RecyclerViewParagraphsAdapter,
     * depending on the arguments.
     */
    private RecyclerView.Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no arguments both objects stay null, and the final branch shows an empty list.
        if (getArguments() != null) {
            mFeeSchedule = getArguments().getParcelable("feeSchedule");
            mParagraph = getArguments().getParcelable("paragraph");
        }

        View rootView = inflater.inflate(R.layout.list_fragment_layout, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        if (getActivity() != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }

        SectionedRecyclerViewAdapter.Section dummy[];
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        int lastIndex = 0;

        // When both arguments are present, the fee schedule is used and the paragraph is ignored.
        if (mFeeSchedule != null) {
            mAdapter = new RecyclerViewAdapter(getActivity(), mFeeSchedule.getEntries(), mFeeSchedule.getParagraphs());

            // The single header goes at position 1 when the schedule has paragraphs and at 0
            // otherwise, since lastIndex is still 0 here.
            sections.add(new SectionedRecyclerViewAdapter.Section(
                    mFeeSchedule.getParagraphs() != null ? 1 : lastIndex, getString(R.string.fee_number)));
        } else if (mParagraph != null) {

            List<Paragraph> lastParagraphs = new ArrayList<>();

            // Flattens the paragraph one level. A child with sub-paragraphs adds a header with its
            // name followed by those sub-paragraphs, while a leaf child is added directly with no
            // header. For example, children A (leaf), B (two subs) and C (leaf) give rows A, B1,
            // B2 and C, with one header "B" at 1.
            for (Paragraph p : mParagraph.getContent()) {
                List<Paragraph> subParagraphs = p.getContent();

                if (subParagraphs != null && subParagraphs.size() > 0) {
                    sections.add(new SectionedRecyclerViewAdapter.Section(lastIndex, p.getName()));
                    lastParagraphs.addAll(p.getContent());
                    lastIndex += p.getContent().size();
                } else {
                    lastParagraphs.add(p);
                    lastIndex += 1;
                }
            }

            mAdapter = new RecyclerViewParagraphsAdapter(getActivity(), lastParagraphs);
        } else {
            // The empty fallback still uses a RecyclerViewAdapter, so updateData can fill it
            // later.
            mAdapter = new RecyclerViewAdapter(getActivity(), new ArrayList<FeeScheduleEntry>(), null);
        }

        dummy = new SectionedRecyclerViewAdapter.Section[sections.size()];

        SectionedRecyclerViewAdapter sectionedAdapter = new
                SectionedRecyclerViewAdapter(getActivity(), R.layout.recycler_view_section_header, R.id.section_header_text, mAdapter);
        sectionedAdapter.setSections(sections.toArray(dummy));

        //Apply this adapter to the RecyclerView
        recyclerView.setAdapter(sectionedAdapter);

        return rootView;
    }

    /**
     * Requires the inner adapter to be a RecyclerViewAdapter, which holds in the fee schedule and
     * empty cases but not in the paragraph case.
     */
    public void updateData(List<FeeScheduleEntry> entries) {
        ((RecyclerViewAdapter)mAdapter).clear();
        ((RecyclerViewAdapter)mAdapter).addAll(entries);
    }
}
