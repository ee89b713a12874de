/*
 * Adds an 8dp gap below each poll option row except the last, converting through DisplayUtils so
 * the gap follows screen density.
 */
package com.mivatra.main.content.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.main.util.DisplayUtils;

/**
 * Spacing of PollView's option rows: 8dp below every row but the last.
 */
public class PollViewDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // With 4 items, positions 0 to 2 get the gap and position 3 does not. A view with no
        // adapter position, such as one being removed, keeps the zero offsets set by super.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.bottom = DisplayUtils.dpToPx(8.0f);
        }
    }
}
