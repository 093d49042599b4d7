/*
 * Presents a base RecyclerView adapter's rows with header rows inserted, translating each position
 * between the combined list and the base list. setSections sorts the headers and gives each one
 * its combined position. getItemViewType, onCreateViewHolder and onBindViewHolder then ask
 * getSectionAt whether a position is a header, and otherwise pass the base position from
 * getBasePosition on to the base adapter. An observer registered only while attached turns every
 * base change into a full refresh.
 */
package de.fensavia.daisyapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Wraps a base adapter and shows a header row before the base rows at each section's first
 * position. Any change of the base adapter redraws all rows.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header rows use this view type. The base adapter's own types must differ from it, because
     * onCreateViewHolder sends this value, and only this value, to the header layout.
     */
    private static final int SECTION_TYPE = Integer.MIN_VALUE;

    public static class Section {
        final int firstPosition;
        final CharSequence title;
        /**
         * The header's position in the combined list. setSections writes it, and it means nothing
         * until the section has passed through setSections.
         */
        int sectionedPosition;

        /**
         * @param firstPosition the base adapter position that the header stands before
         */
        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }

    private final Context mContext;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Kept sorted by firstPosition once setSections has run. While it is empty, the base rows pass
     * through unchanged.
     */
    private Section[] mSections = new Section[0];

    /**
     * Each kind of base change, even of a single row, is answered with a full notifyDataSetChanged
     * rather than with the range translated to combined positions.
     */
    private final RecyclerView.AdapterDataObserver mBaseObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public SectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
    }

    public void setSections(Section[] sections) {
        // Copying the array leaves the caller's array in its own order. The Section objects
        // themselves are shared, though, and their sectionedPosition is written here.
        mSections = sections.clone();
        Arrays.sort(mSections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));

        // Each header moves the ones after it down by one row.
        for (int i = 0; i < mSections.length; i++) {
            // Example: sections at base positions 0 and 3 get combined positions 0 and 4. Two
            // sections with the same firstPosition give two headers one after the other.
            mSections[i].sectionedPosition = mSections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    // The base adapter is followed only while this one is shown, so replaced wrappers are let go.
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mBaseAdapter.registerAdapterDataObserver(mBaseObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mBaseAdapter.unregisterAdapterDataObserver(mBaseObserver);
    }

    /**
     * A linear search over all sections that returns null for base rows.
     */
    private Section getSectionAt(int position) {
        for (Section section : mSections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }

        return null;
    }

    /**
     * Subtracts one for each header above the position. With headers at 0 and 4, position 5 maps
     * to base 3 and position 1 maps to base 0. Only positions that are not headers give a
     * meaningful result.
     */
    private int getBasePosition(int position) {
        int basePosition = position;
        for (Section section : mSections) {
            if (section.sectionedPosition < position) {
                basePosition--;
            }
        }

        return basePosition;
    }

    @Override
    public int getItemViewType(int position) {
        return getSectionAt(position) != null ? SECTION_TYPE : mBaseAdapter.getItemViewType(getBasePosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            final View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }

        return mBaseAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast below holds because a header position reported SECTION_TYPE and so received a
        // SectionViewHolder from onCreateViewHolder.
        final Section section = getSectionAt(position);
        if (section != null) {
            ((SectionViewHolder) holder).title.setText(section.title);
        } else {
            mBaseAdapter.onBindViewHolder(holder, getBasePosition(position));
        }
    }

    @Override
    public int getItemCount() {
        // Each section adds one row, so 5 base rows and 2 sections make 7 rows.
        return mBaseAdapter.getItemCount() + mSections.length;
    }
}
