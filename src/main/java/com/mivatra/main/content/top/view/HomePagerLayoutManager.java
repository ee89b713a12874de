package com.mivatra.main.content.top.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager of the score-board pager. It opens at initialPosition (set before it is made),
 * and while isLayoutPending is true each new layout (pages grow as their web content loads) puts
 * that page back in view; selecting a page clears the flag.
 */
public class HomePagerLayoutManager extends LinearLayoutManager {
    public static int initialPosition = 0;
    public static boolean isLayoutPending = false;

    public HomePagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        isLayoutPending = true;
        scrollToPosition(initialPosition);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (isLayoutPending && initialPosition < state.getItemCount()) {
            scrollToPosition(initialPosition);
        }
        super.onLayoutChildren(recycler, state);
    }
}
