/*
 * Feeds a RecyclerView one flat list of region headings and prefecture radio buttons, built from a
 * string-array resource whose entries are a region name, a colon, then comma-separated
 * prefectures. The selected prefecture starts from the value passed to the constructor, changes on
 * each click on an unchecked button, and is read back through getPrefecture. A click also calls
 * the listener and unchecks the previously checked button. Because rows are recycled, binding
 * keeps the checked-button reference in step with the row that button now shows.
 */
package com.mivatra.main.ticket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PrefectureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REGION = 0;
    private static final int TYPE_PREFECTURE = 1;

    private static class PrefectureViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        @SuppressLint("InflateParams")
        public PrefectureViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_prefecture, parent, false));
            radioButton = (RadioButton) super.itemView;
        }
    }

    private static class RegionViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        @SuppressLint("InflateParams")
        public RegionViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_region, parent, false));
            textView = itemView.findViewById(R.id.textView);
        }
    }

    private static class Region {
        String name;

        public Region(String name) {
            this.name = name;
        }
    }

    interface Listener {
        void onSelected(String value);
    }

    private final List<Object> items = new ArrayList<>();

    private Listener listener;

    private String prefecture;

    /**
     * The button now showing the checked row, or null when that row is not bound; a click unchecks
     * it directly instead of rebinding rows.
     */
    private RadioButton currentCheckedButton;

    public PrefectureAdapter(Context context, String prefecture) {
        String[] array = context.getResources().getStringArray(R.array.prefectures);
        for (String str : array) {
            // An entry "A:x,y" adds Region("A") then "x" and "y"; every entry needs a colon, since
            // data[1] is read.
            String[] data = str.split(":");
            items.add(new Region(data[0]));
            items.addAll(Arrays.asList(data[1].split(",")));
        }
        this.prefecture = prefecture;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getPrefecture() {
        return prefecture;
    }

    @Override
    public int getItemViewType(int position) {
        // Region objects are headings; every other item is a prefecture string.
        return items.get(position) instanceof Region ? TYPE_REGION : TYPE_PREFECTURE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_REGION) {
            return new RegionViewHolder(parent);
        } else {
            return new PrefectureViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_REGION) {
            Region item = (Region) items.get(position);
            RegionViewHolder viewHolder = (RegionViewHolder) holder;
            viewHolder.textView.setText(item.name);

        } else {
            PrefectureViewHolder viewHolder = (PrefectureViewHolder) holder;
            RadioButton radioButton = viewHolder.radioButton;
            String item = (String) items.get(position);
            radioButton.setText(item);
            if (item.equals(prefecture)) {
                radioButton.setChecked(true);
                currentCheckedButton = radioButton;
            } else {
                radioButton.setChecked(false);
                // This recycled button held the checked row but now shows another prefecture, so
                // it must stop counting as the checked one.
                if (currentCheckedButton == radioButton) {
                    currentCheckedButton = null;
                }
            }
            // Set again on each bind so the lambda captures this row's button and item.
            radioButton.setOnClickListener((View v) -> {
                if (radioButton == currentCheckedButton) {
                    return;
                }
                prefecture = item;
                // setListener must have been called before any click, as listener is used without
                // a null check.
                listener.onSelected(item);
                // The buttons share no group, so the old one is unchecked here by hand.
                if (currentCheckedButton != null) {
                    currentCheckedButton.setChecked(false);
                }
                currentCheckedButton = radioButton;
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
