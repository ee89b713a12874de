/*
 * Supplies the pages of a RecyclerView, one TicketDetail per page. Each page is a full-size
 * FrameLayout with its own generated id that hosts a TicketDetailFragment. Binding waits for the
 * recycler's next layout change before adding the fragment, and recycling removes it.
 * onAttachedToRecyclerView must run before any bind, because binding uses the stored recycler.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.main.model.ticket.TicketDetail;

import java.util.List;

public class TicketPagerAdapter extends RecyclerView.Adapter<TicketPagerAdapter.TicketPageHolder> {
    final private FragmentManager fragmentManager;
    /**
     * Set directly by package code; a null list gives zero pages.
     */
    List<TicketDetail> items;

    public TicketPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBindViewHolder(@NonNull TicketPageHolder holder, int position) {
        // A new fragment is made on every bind, even when the same position is bound again.
        TicketDetailFragment fragment = new TicketDetailFragment(items.get(position));

        // attach the fragment on the next layout pass of the list
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first, so the listener fires once and later layouts don't add the
                // fragment again.
                v.removeOnLayoutChangeListener(this);
                int containerId = holder.container.getId();
                // Any fragment already in this container is removed in the same transaction that
                // adds the new one; commitNow applies both at once.
                Fragment old = fragmentManager.findFragmentById(containerId);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(containerId, fragment);
                if (old != null) {
                    transaction.remove(old);
                }
                transaction.commitNow();
            }
        });
    }

    @NonNull
    @Override
    public TicketPageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TicketPageHolder(parent.getContext());
    }

    @Override
    public void onViewRecycled(@NonNull TicketPageHolder holder) {
         super.onViewRecycled(holder);
         // clear fragment contained
        Fragment toClear = fragmentManager.findFragmentById(holder.container.getId());
        if (toClear != null) {
            fragmentManager.beginTransaction()
              .remove(toClear)
              .commitNow();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    private ViewGroup recyclerView;
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    static class TicketPageHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        public TicketPageHolder(Context context) {
            super(new FrameLayout(context));
            container = (FrameLayout) itemView;
            // A unique id per holder keeps the fragment lookups of different pages apart.
            container.setId(View.generateViewId());
            container.setLayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

}
