/*
 * Backs a RecyclerView of history entries with two lists. mData holds every item in stored order,
 * and mDisplayedData holds the subset the current filter lets through; positions and getItemCount
 * refer to mDisplayedData. add, addAll, remove and clear edit both lists together and send the
 * matching notify call, while applyFilter rebuilds mDisplayedData from mData. Binding takes a
 * row's text from the browsing item's fee schedule entry, else its paragraph, else its path, and a
 * click starts the matching web view activity with that item.
 */
package de.fensavia.daisyapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.BrowsingItem;
import de.fensavia.daisyapp.model.FeeSchedule;
import de.fensavia.daisyapp.model.FeeScheduleEntry;
import de.fensavia.daisyapp.model.FilterType;
import de.fensavia.daisyapp.model.HistoryItem;
import de.fensavia.daisyapp.model.Paragraph;
import de.fensavia.daisyapp.ui.activity.ParagraphWebViewActivity;
import de.fensavia.daisyapp.ui.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewHistoryAdapter extends RecyclerView.Adapter<RecyclerViewHistoryAdapter.SimpleViewHolder> {

    /**
     * Looks up the row's views once per inflated layout; findViewById gives null for any id the
     * layout lacks, so binding checks subtitle and linearLayout before use.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;
        public final LinearLayout linearLayout;

        public SimpleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.list_item_title);
            subtitle = view.findViewById(R.id.list_item_subtitle);
            linearLayout = view.findViewById(R.id.list_item_linear_layout);
        }
    }

    private final Context mContext;
    /**
     * Every item in insertion order; filters read it but never change it.
     */
    private final List<HistoryItem> mData;
    /**
     * Items currently shown, replaced by a new list on each filter; adapter positions index into
     * this list, not mData.
     */
    private List<HistoryItem> mDisplayedData;
    /**
     * Read when a row is clicked, not when it is bound, so a change also applies to rows already
     * on screen.
     */
    private boolean openNote = false;

    /**
     * Both lists are new copies, so later changes to the caller's list don't reach the adapter;
     * null gives two empty lists.
     */
    public RecyclerViewHistoryAdapter(Context context, List<HistoryItem> historyItems) {
        mContext = context;

        if(historyItems != null){
            mData = new ArrayList<HistoryItem>(historyItems);
            mDisplayedData = new ArrayList<HistoryItem>(mData);
        }else{
            mData = new ArrayList<HistoryItem>();
            mDisplayedData = new ArrayList<HistoryItem>();
        }

    }

    /**
     * Position -1 means append. The item is shown at the given position, and goes into mData
     * before the item shown there, or at its end.
     */
    public void add(HistoryItem item, int position) {
        // -1 becomes the shown count, so the item lands after the last shown row.
        if (position == -1) {
            position = getItemCount();
        }

        // Maps the shown position to mData: with mData [A, B, C] and B, C shown, position 1 finds
        // C at index 2 and gives [A, B, X, C]. indexOf uses equals, so the first equal item wins.
        // Position must run from 0 to getItemCount(), or the list calls throw
        // IndexOutOfBoundsException.
        mData.add(position < getItemCount() ? mData.indexOf(mDisplayedData.get(position)) : mData.size(), item);
        mDisplayedData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Appends to both lists without checking the active filter, so the new items stay shown until
     * applyFilter runs again.
     */
    public void addAll(List<HistoryItem> items) {
        final int start = mDisplayedData.size();
        mData.addAll(items);
        mDisplayedData.addAll(items);
        // Notifies just the new items, after those already shown.
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Removes the item shown at the position from both lists.
     */
    public void remove(int position) {
        // Positions at or past the shown count are ignored; mData.remove(Object) then drops the
        // first element equal to the removed item.
        if(position < getItemCount()){
            mData.remove(mDisplayedData.remove(position));
            notifyItemRemoved(position);
        }
    }

    private void showAll() {
        // A fresh copy, so the shown list is never the same object as mData.
        mDisplayedData = new ArrayList<>(mData);
        notifyDataSetChanged();
    }

    private void showGKVOnly() {
        // Starts empty and keeps mData's order; each item needs a non-null browsing item, since it
        // is dereferenced.
        mDisplayedData = new ArrayList<>();

        for (HistoryItem item : mData) {
            FeeScheduleEntry entry = item.getBrowsingItem().getEntry();
            Paragraph paragraph = item.getBrowsingItem().getParagraph();

            // @formatter:off
            if ((entry != null && entry.getFeeSchedule().getType() == FeeSchedule.FeeScheduleType.GKV)
                    || (paragraph != null && paragraph.getFeeSchedule().getType() == FeeSchedule.FeeScheduleType.GKV)) {
                // @formatter:on
                mDisplayedData.add(item);
            }
        }
        notifyDataSetChanged();
    }

    private void showPKVOnly() {
        // Same test as showGKVOnly with type PKV.
        mDisplayedData = new ArrayList<>();

        for (HistoryItem item : mData) {
            FeeScheduleEntry entry = item.getBrowsingItem().getEntry();
            Paragraph paragraph = item.getBrowsingItem().getParagraph();
            // @formatter:off
            if ((entry != null && entry.getFeeSchedule().getType() == FeeSchedule.FeeScheduleType.PKV)
                    || (paragraph != null && paragraph.getFeeSchedule().getType() == FeeSchedule.FeeScheduleType.PKV)) {
                // @formatter:on
                mDisplayedData.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null filter throws NullPointerException at the switch; an enum value without a case leaves
     * the shown list as it is.
     */
    public void applyFilter(final FilterType filter) {
        switch (filter) {
            case ALL:
                showAll();
                break;
            case GKV:
                showGKVOnly();
                break;
            case PKV:
                showPKVOnly();
                break;
        }
    }

    /**
     * Returns the live list, not a copy; editing it skips the notify calls that the adapter's own
     * methods make.
     */
    public List<HistoryItem> getDisplayedData() {
        return mDisplayedData;
    }

    public void clear() {
        // Read before clearing, so the removal covers every row that was shown.
        final int size = mDisplayedData.size();
        mData.clear();
        mDisplayedData.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.recycler_view_list_item, parent, false);
        return new SimpleViewHolder(view);
    }

    public void setOpenNote(boolean openNote) {
        this.openNote = openNote;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        final BrowsingItem browsingItem = mDisplayedData.get(position).getBrowsingItem();
        final FeeScheduleEntry entry = browsingItem.getEntry();
        final Paragraph paragraph = browsingItem.getParagraph();

        String title = null;
        String subtitle = null;
        // An entry wins over a paragraph: entry number 5 in a schedule named S shows the title "5
        // S" and the entry's name below it.
        if (entry != null) {
            final String feeScheduleName = entry.getFeeSchedule().getName();
            title = entry.getDisplayNumber() + " " + feeScheduleName;
            subtitle = entry.getName();

        } else if (paragraph != null) {
            title = paragraph.getName();
            // A paragraph's subtitle is its parent's name, or its fee schedule's name when it has
            // no parent.
            if (paragraph.getParent() != null) {
                subtitle = paragraph.getParent().getName();
            } else {
                subtitle = paragraph.getFeeSchedule().getName();
            }
        } else {
            title = mContext.getString(R.string.title_text_page);
            subtitle = browsingItem.getPath();
        }

        holder.title.setText(title);
        // A null subtitle clears the recycled view's old text.
        if (holder.subtitle != null) {
            holder.subtitle.setText(subtitle);
        }

        // Falls back to the title when the layout has no list_item_linear_layout.
        final View itemClickElement = (holder.linearLayout != null) ? holder.linearLayout : holder.title;

        // Set on every bind, replacing the listener left from the row's previous item.
        itemClickElement.setOnClickListener(view -> {

            Intent intent;
            // Entries and plain pages both go to WebViewActivity; only paragraphs use
            // ParagraphWebViewActivity.
            if (entry != null) {
                intent = new Intent(mContext, WebViewActivity.class);
            } else if (paragraph != null) {
                intent = new Intent(mContext, ParagraphWebViewActivity.class);
            } else {
                intent = new Intent(mContext, WebViewActivity.class);
            }

            // Opens the item this row was bound to, the one it shows.
            intent.putExtra("browsingItem", browsingItem);

            // Added only when true, so otherwise the receiver finds no extra rather than false.
            if (openNote) {
                intent.putExtra("shouldOpenNote", true);
            }

            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // Counts shown rows only, so it changes with the filter.
        return mDisplayedData.size();
    }
}
