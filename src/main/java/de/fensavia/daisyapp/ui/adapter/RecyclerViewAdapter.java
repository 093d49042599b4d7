/*
 * Lists a schedule's entries, or search results, each row opening the entry's page in
 * WebViewActivity. When a root paragraph is given, an extra row comes first and opens ListActivity
 * for the paragraph tree, so each position after it is one higher than its entry's index. clear
 * and addAll change the rows in place and redraw the whole list.
 */
package de.fensavia.daisyapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.FeeScheduleEntry;
import de.fensavia.daisyapp.model.Paragraph;
import de.fensavia.daisyapp.ui.activity.ListActivity;
import de.fensavia.daisyapp.ui.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per entry (number and name) that opens its page. With a root paragraph, the first row
 * opens the paragraph list.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHistoryAdapter.SimpleViewHolder> {

    private final Context mContext;
    private final List<FeeScheduleEntry> mEntries;
    private final Paragraph mRootParagraph;

    public RecyclerViewAdapter(Context context, List<FeeScheduleEntry> entries, Paragraph rootParagraph) {
        mContext = context;
        // The list is copied, so clear and addAll leave the caller's list untouched.
        mEntries = new ArrayList<>(entries);
        mRootParagraph = rootParagraph;
    }

    public void clear() {
        mEntries.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<FeeScheduleEntry> entries) {
        mEntries.addAll(entries);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerViewHistoryAdapter.SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_list_item, parent, false);
        return new RecyclerViewHistoryAdapter.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHistoryAdapter.SimpleViewHolder holder, int position) {
        final Intent intent;

        // With a root paragraph the rows shift by one: with three entries there are four rows, and
        // row 2 shows entry index 1.
        if (mRootParagraph != null && position == 0) {
            holder.title.setText(mRootParagraph.getName());
            holder.subtitle.setText(mRootParagraph.getFeeSchedule().getName());
            intent = new Intent(mContext, ListActivity.class);
            intent.putExtra("paragraph", mRootParagraph);
        } else {
            final FeeScheduleEntry entry = mEntries.get(mRootParagraph != null ? position - 1 : position);
            holder.title.setText(entry.getDisplayNumber());
            holder.subtitle.setText(entry.getName());
            intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("feeScheduleEntry", entry);
        }

        // Each bind makes a new intent and click listener, so a recycled row opens the item it now
        // shows.
        holder.linearLayout.setOnClickListener(view -> mContext.startActivity(intent));
    }

    @Override
    public int getItemCount() {
        // One extra row is counted only when there is a root paragraph.
        return mEntries.size() + (mRootParagraph != null ? 1 : 0);
    }
}
