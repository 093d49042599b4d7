/*
 * Lists paragraphs, each row showing its name and its parent's name. A click opens a leaf, whose
 * content is null, in ParagraphWebViewActivity, and a paragraph with children in a new
 * ListActivity that lists them.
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
import de.fensavia.daisyapp.model.Paragraph;
import de.fensavia.daisyapp.ui.activity.ListActivity;
import de.fensavia.daisyapp.ui.activity.ParagraphWebViewActivity;

import java.util.List;

/**
 * A row per paragraph: a leaf opens its page, one with children opens its own list.
 */
public class RecyclerViewParagraphsAdapter extends RecyclerView.Adapter<RecyclerViewHistoryAdapter.SimpleViewHolder> {

    private final Context mContext;
    private final List<Paragraph> mParagraphs;

    public RecyclerViewParagraphsAdapter(Context context, List<Paragraph> paragraphs) {
        mContext = context;
        // The list is kept as passed in, not copied, and the adapter never changes it.
        mParagraphs = paragraphs;
    }

    @NonNull
    @Override
    public RecyclerViewHistoryAdapter.SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_list_item, parent, false);
        return new RecyclerViewHistoryAdapter.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHistoryAdapter.SimpleViewHolder holder, int position) {
        final Paragraph paragraph = mParagraphs.get(position);
        holder.title.setText(paragraph.getName());
        // A paragraph without a parent, the root, gets no subtitle.
        holder.subtitle.setText(paragraph.getParent() != null ? paragraph.getParent().getName() : null);

        holder.linearLayout.setOnClickListener(view -> {
            // A null content list marks a leaf; an empty list still counts as a group and opens a
            // list screen.
            final Class<?> activity = paragraph.getContent() == null ? ParagraphWebViewActivity.class : ListActivity.class;
            mContext.startActivity(new Intent(mContext, activity).putExtra("paragraph", paragraph));
        });
    }

    @Override
    public int getItemCount() {
        return mParagraphs.size();
    }
}
