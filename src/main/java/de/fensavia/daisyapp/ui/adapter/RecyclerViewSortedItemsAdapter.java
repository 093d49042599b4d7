package de.fensavia.daisyapp.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.FeeSchedule;
import de.fensavia.daisyapp.model.FeeScheduleEntry;
import de.fensavia.daisyapp.model.FilterType;
import de.fensavia.daisyapp.model.Paragraph;
import de.fensavia.daisyapp.ui.activity.ParagraphWebViewActivity;
import de.fensavia.daisyapp.ui.activity.WebViewActivity;
import de.fensavia.daisyapp.util.draganddrop.OnStartDragListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites or the notes: entries and paragraphs in the user's order, filtered by schedule
 * type. A row's handle starts a drag, a swipe removes the row.
 */
public class RecyclerViewSortedItemsAdapter extends RecyclerView.Adapter<RecyclerViewHistoryAdapter.SimpleViewHolder> {

    private final OnStartDragListener mDragListener;
    private final Context mContext;
    /**
     * All items, in the order of the manager's list; mDisplayedItems holds those the filter shows.
     */
    private final List<Object> mItems;
    private List<Object> mDisplayedItems;
    private FilterType mFilter = FilterType.ALL;
    private boolean mOpenNote = false;

    public RecyclerViewSortedItemsAdapter(OnStartDragListener dragListener, Context context, List<?> items) {
        mDragListener = dragListener;
        mContext = context;
        mItems = new ArrayList<>(items);
        mDisplayedItems = new ArrayList<>(items);
    }

    public void setOpenNote(boolean openNote) {
        mOpenNote = openNote;
    }

    /**
     * All items, in the order on screen when unfiltered.
     */
    public List<Object> getItems() {
        return mItems;
    }

    public void applyFilter(FilterType filter) {
        mFilter = filter;
        mDisplayedItems = new ArrayList<>();
        for (Object item : mItems) {
            if (filter.shows(getFeeSchedule(item))) {
                mDisplayedItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reports no removal: the fragments read a removal as the user removing rows.
     */
    public void clear() {
        mItems.clear();
        mDisplayedItems.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<?> items) {
        mItems.addAll(items);
        applyFilter(mFilter);
    }

    /**
     * Only reached while all rows show: a drag starts only then, since a move among the filtered
     * rows has no place in the whole list.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        mItems.add(toPosition, mItems.remove(fromPosition));
        mDisplayedItems.add(toPosition, mDisplayedItems.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * FavoritesFragment looks the removed position up in the manager's list, so the position in
     * the whole list is reported; the manager's change then refreshes the rows.
     */
    public void onItemDismiss(int position) {
        final int itemPosition = mItems.indexOf(mDisplayedItems.remove(position));
        mItems.remove(itemPosition);
        notifyItemRemoved(itemPosition);
    }

    private static FeeSchedule getFeeSchedule(Object item) {
        return item instanceof Paragraph ? ((Paragraph) item).getFeeSchedule() : ((FeeScheduleEntry) item).getFeeSchedule();
    }

    @NonNull
    @Override
    public RecyclerViewHistoryAdapter.SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_sorted_list_item, parent, false);
        return new RecyclerViewHistoryAdapter.SimpleViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHistoryAdapter.SimpleViewHolder holder, int position) {
        final Object item = mDisplayedItems.get(position);
        final Intent intent;

        if (item instanceof Paragraph) {
            final Paragraph paragraph = (Paragraph) item;
            holder.title.setText(paragraph.getName());
            holder.subtitle.setText(paragraph.getFeeSchedule().getName());
            intent = new Intent(mContext, ParagraphWebViewActivity.class).putExtra("paragraph", paragraph);
        } else {
            final FeeScheduleEntry entry = (FeeScheduleEntry) item;
            holder.title.setText(entry.getDisplayNumber() + " " + entry.getFeeSchedule().getName());
            holder.subtitle.setText(entry.getName());
            intent = new Intent(mContext, WebViewActivity.class).putExtra("feeScheduleEntry", entry);
        }

        holder.linearLayout.setOnClickListener(view -> mContext.startActivity(intent.putExtra("shouldOpenNote", mOpenNote)));

        holder.itemView.findViewById(R.id.drag_handle).setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mFilter == FilterType.ALL) {
                mDragListener.onStartDrag(holder);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return mDisplayedItems.size();
    }
}
