/*
 * Adds 4 dp to both the left and right of every item, so neighbouring items end up 8 dp apart; top
 * and bottom offsets stay as the superclass leaves them.
 */
package com.mivatra.main.content.stadium.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.main.util.DisplayUtils;

public class WatchingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = DisplayUtils.dpToPx(4.0F);
        outRect.right = DisplayUtils.dpToPx(4.0F);
    }
}
