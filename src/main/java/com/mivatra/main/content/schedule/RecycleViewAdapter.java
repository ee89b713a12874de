/*
 * Lists advertising events in a RecyclerView in one of two modes chosen by setEvents. In sponsor
 * mode every event is drawn as a highlighted sponsor row with a label image and text. Otherwise
 * events with a banner image link are moved to the front and drawn as banner images, and the rest
 * as plain sponsor rows. Each row loads its image with Glide, hides itself or its image when
 * loading fails, and opens the event's detail link through ContentNavigator when tapped.
 */
package com.mivatra.main.content.schedule;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.databinding.ItemBannerBinding;
import com.mivatra.databinding.ItemSponserBinding;
import com.mivatra.main.model.schedule.ADBean;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.EventTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<ADBean.Event> events;
    private boolean showSponsors;
    private final Activity activity;
    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder.
     */
    private final int bannerType = 0;
    private final int sponsorType = 1;

    public RecycleViewAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * If isShowSponsors is false and item without image link appears the
     * first, swap them to the last
     * @param events events list
     * @return sorted events
     */
    private List<ADBean.Event> sortBannersFirst(List<ADBean.Event> events){
        // Keeps the banners in their original relative order: [S1, B1, S2, B2] becomes [B1, B2,
        // S1, S2].
        List<ADBean.Event> bannerEvents = new ArrayList<>();

        for(ADBean.Event item : events){
                if(!item.getBannerImageLink().isEmpty()){
                    bannerEvents.add(item);
                }
                }
        try{
            for(ADBean.Event item : bannerEvents){
                // Reorders the caller's own list and returns that same list. If the list refuses
                // changes, the exception is logged as an event and the list is returned as it
                // stands.
                events.remove(item);
            }
            events.addAll(0,bannerEvents);
        }catch (Exception ex){
            EventTracker.getInstance().logEvent("Exceptions occurred when removing banners without image link");
        }


        return events;
    }
    public void setEvents(List<ADBean.Event> items, boolean isShowSponsors){
        this.showSponsors = isShowSponsors;
        // In sponsor mode the list is kept in the order given.
        if(isShowSponsors)
        {
            events = items;
        }
        else {
            events = sortBannersFirst(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // setEvents must run before the list is shown, since events has no list until then.
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Banner type needs both a non-empty image link and banner mode; in sponsor mode, events
        // with banner images are still sponsor rows.
        if (!events.get(position).getBannerImageLink().isEmpty() && !showSponsors) {
            return bannerType;
        }

        return sponsorType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof BannerViewHolder){
            ((BannerViewHolder) holder).bindBanner(events.get(position));
        }
        // highlighted is reset on every bind because a recycled holder may have been created under
        // the other mode.
        if(holder instanceof SponsorViewHolder){
            ((SponsorViewHolder) holder).highlighted = showSponsors;
            ((SponsorViewHolder) holder).bindSponsor(events.get(position));
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than bannerType gets a sponsor row.
        if(viewType == bannerType){
            return new BannerViewHolder(this.activity,ItemBannerBinding.inflate(LayoutInflater.from(parent.getContext()),parent,false));
        }

        return new SponsorViewHolder(this.activity,ItemSponserBinding.inflate(LayoutInflater.from(parent.getContext()),parent,false),showSponsors);

    }

    static class BannerViewHolder extends RecyclerView.ViewHolder{
        ItemBannerBinding binding;
        Activity activity;

        BannerViewHolder(Activity activity, @NonNull ItemBannerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.activity = activity;
        }

        private void bindBanner(ADBean.Event item){
            // The root view itself is the image target. Returning false from both callbacks lets
            // Glide set the image as usual. A failed load hides the whole row and a successful one
            // shows it again, which matters when a recycled row was hidden before.
            Glide.with(this.activity).load(item.getBannerImageLink())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            binding.getRoot().setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            binding.getRoot().setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(4))).into(binding.getRoot());

            // The click listener is cleared when there is no detail link, so a recycled row does
            // not keep the previous event's target.
            if(!item.getDetailLink().isEmpty()){
                binding.getRoot().setOnClickListener(view2 -> onBannerClick(item, view2));
            }else{
                binding.getRoot().setOnClickListener(null);
            }
        }

        private void onBannerClick(ADBean.Event item, View view){
            ContentNavigator.getInstance().selectContent(this.activity, item.getSelector(), item.getDetailLink(), item.getPageTitle());
        }
    }

    static class SponsorViewHolder extends RecyclerView.ViewHolder {
        ItemSponserBinding binding;
        Activity activity;
        boolean highlighted;

        SponsorViewHolder(Activity activity, @NonNull ItemSponserBinding binding,boolean highlighted) {
            super(binding.getRoot());
            this.binding = binding;
            this.activity = activity;
            this.highlighted = highlighted;
        }

        private void bindSponsor(ADBean.Event item) {
            // Only the label image hides when loading fails; the text stays visible.
            Glide.with(this.activity)
                    .load(item.getLabelImageLink())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            binding.imageView.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            binding.imageView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(binding.imageView);
            binding.contentText.setText(item.getText());

            // Sponsor mode draws the text in the sky_blue colour; otherwise the text is white.
            if(highlighted){
                binding.contentText.setTextColor(this.activity.getColor(R.color.sky_blue));
            }else{
                binding.contentText.setTextColor(Color.WHITE);
            }

        if(!item.getDetailLink().isEmpty()){
            binding.getRoot().setOnClickListener(view1 -> onSponsorClick(item, view1));
        }else{
            binding.getRoot().setOnClickListener(null);
        }
        }

        private void onSponsorClick(ADBean.Event item, View view){
            ContentNavigator.getInstance().selectContent(this.activity, item.getSelector(), item.getDetailLink(), item.getPageTitle());

            // In highlighted mode, tapping a sponsor also marks the user as ready on the
            // application.
            if (highlighted) {
                MivaTraApplication.setUserReady(true);
            }
        }
    }
}
