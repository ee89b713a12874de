/*
 * Gives every item in a RecyclerView 4dp of space on its left and right and none above or below,
 * so neighbouring items sit 8dp apart (4 + 4).
 */
package com.mivatra.main.content.top.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.main.util.DisplayUtils;

public class HomePagerDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = DisplayUtils.dpToPx(4.0f);
        outRect.right = DisplayUtils.dpToPx(4.0f);
    }
}
