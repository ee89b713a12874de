/*
 * Binds a list of menu entries to image tiles, showing either the supplied bitmaps or, when every
 * bitmap is null, five bundled drawables. The constructor makes this choice once and stores it in
 * useFallback. Both binding and click handling read that flag. A tap reports the tile's position
 * and its menu's selector, page URL and title to the listener. In bitmap mode, a tile whose own
 * bitmap is null ignores taps.
 */
package com.mivatra.main.content.stadium.pager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.R;
import com.mivatra.databinding.ViewWatchingItemBinding;
import com.mivatra.main.model.menu.MenuData;
import com.mivatra.main.util.EventTracker;

import java.util.List;

public class WatchingAdapter extends RecyclerView.Adapter<WatchingAdapter.ItemViewHolder> {

    /**
     * Indexed by adapter position when binding and clicking, so the array needs at least as many
     * entries as menus has items.
     */
    private final Bitmap[] bitmaps;

    private boolean useFallback = true;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemSelected(int position, String selector, String page_url, String page_title);
    }

    public List<MenuData.Menu> menus;

    /**
     * Read by position in fallback mode, so only the first five positions have an image there; a
     * sixth item would index past the end.
     */
    final int[] fallbackImageIds = {
            R.drawable.img_home_main_title,
            R.drawable.img_special_menu_4,
            R.drawable.img_special_menu_3,
            R.drawable.img_special_menu_5,
            R.drawable.img_special_menu_1
    };

    @SuppressLint("NotifyDataSetChanged")
    public WatchingAdapter(Bitmap[] bitmaps, List<MenuData.Menu> menus, OnItemClickListener listener) {
        this.bitmaps = bitmaps;
        this.menus = menus;
        this.listener = listener;
        // Evaluated once, so filling the array later does not switch an adapter out of fallback
        // mode.
        this.useFallback = allBitmapsMissing();
        notifyDataSetChanged();
    }

    private boolean allBitmapsMissing() {

        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                return false;
            }
        }
        return true;
    }

    private void onItemClick(int position, View view) {
        if ((bitmaps[position] == null) && (!useFallback)) {
            return;
        }
        listener.onItemSelected(position, menus.get(position).selector, menus.get(position).page_url, menus.get(position).page_title);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ViewWatchingItemBinding binding = DataBindingUtil.getBinding(holder.itemView);

        if (binding == null) {
            return;
        }

        if (!useFallback) {
            EventTracker.getInstance().logEvent("load cache");
            binding.imageView.setImageBitmap(bitmaps[position]);

            Bitmap bitmap = bitmaps[position];
            if (bitmap != null) {
                binding.imageView.setImageBitmap(bitmap);
            } else {
                binding.imageView.setImageBitmap(bitmap);
            }
        } else {
            EventTracker.getInstance().logEvent("load fallback local");
            binding.imageView.setImageResource(fallbackImageIds[position]);
        }

        // The lambda keeps the position from this bind, and rebinding a recycled holder replaces
        // it with the new position.
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ViewWatchingItemBinding binding = ViewWatchingItemBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
        );

        return new ItemViewHolder(binding);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        // The item count comes from menus alone, not from the length of bitmaps.
        return menus.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(@NonNull ViewWatchingItemBinding binding) {
            super(binding.getRoot());
        }
    }
}
