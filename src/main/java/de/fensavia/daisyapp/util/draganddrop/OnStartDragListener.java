package de.fensavia.daisyapp.util.draganddrop;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the user touches a row's drag handle.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
