/*
 * Binds TeamCarouselData items to carousel cells. onCreateViewHolder inflates a cell, and each
 * ViewHolder registers itself as the click handler of the cell's root child. onBindViewHolder
 * fills in the thumbnail, movie mark, title and date for a position. A tap looks up the holder's
 * current position through getItem and passes the tapped view and that item to the Listener. The
 * list passed to the constructor is stored as given and read at each bind and count.
 */
package com.mivatra.main.content.top.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class TeamCarouselViewAdapter extends RecyclerView.Adapter<TeamCarouselViewAdapter.ViewHolder>  {

    private Context context = null;
    private ArrayList<TeamCarouselData> arrayList = null;
    private Listener listener = null;

    /**
     * クリックイベントリスナー
     */
    public interface Listener{
        void onClicked(View sender, TeamCarouselData data);
    }

    /**
     * コンストラクタ
     */
    TeamCarouselViewAdapter(Context context, ArrayList<TeamCarouselData> arrayList, Listener listener){
        this.context = context;
        this.listener = listener;
        this.arrayList = arrayList;
    }

    /**
     * ViewHolderの初期化
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.content_top_team_carousel, parent, false);

        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    /**
     * Adapterに登録した各アイテムに対しての処理
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Unlike getItem, this and getItemCount do not check for null, so the list must be
        // non-null when RecyclerView starts binding.
        TeamCarouselData teamCarouselData = arrayList.get(position);

        // サムネイル
        if(teamCarouselData.thumbnail != null && !"".equals(teamCarouselData.thumbnail)){
            Picasso.get()
                    .load(teamCarouselData.thumbnail)
                    .placeholder(R.drawable.loading)
                    .fit()
                    .centerInside()
                    .into(holder.imageThumbnail, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
        else{
            // Holders are recycled, so a load started for an earlier item could still finish into
            // this view and replace the placeholder; cancelling prevents that.
            Picasso.get().cancelRequest(holder.imageThumbnail);
            holder.imageThumbnail.setImageResource(R.drawable.loading);
        }

        // Both branches set the visibility, because a recycled holder may still show the mark from
        // its previous item.
        if(teamCarouselData.isMovie){
            holder.imageMovieIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.imageMovieIcon.setVisibility(View.INVISIBLE);
        }

        holder.textTitle.setText(teamCarouselData.title);
        holder.textDate.setText(teamCarouselData.date);
    }

    /**
     * アイテムの登録数
     */
    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * 配列からオブジェクトを取得
     * @param  position 取得する位置
     * @return          取得されたオブジェクト
     */
    public TeamCarouselData getItem(int position){

        if(arrayList == null){
            return null;
        }

        // Out-of-range positions give null; for example, RecyclerView.NO_POSITION (-1) from a tap
        // during a change returns null here.
        if(position < 0 || position >= arrayList.size()){
            return null;
        }

        return arrayList.get(position);
    }

    /**
     * ViewHolder
     * アイテムを格納する器
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewGroup parent = null;

        ImageView imageThumbnail = null;
        ImageView imageMovieIcon = null;
        TextView textTitle = null;
        TextView textDate = null;

        /**
         * コンストラクタ
         */
        ViewHolder(View view) {

            super(view);

            this.parent = view.findViewById(R.id.parent);
            this.imageThumbnail = view.findViewById(R.id.imageThumbnail);
            this.imageMovieIcon = view.findViewById(R.id.imageMovieIcon);
            this.textTitle = view.findViewById(R.id.textTitle);
            this.textDate = view.findViewById(R.id.textDate);

            // Only the cell's root child is tappable, and one holder object serves as the handler
            // for the whole time the cell is reused.
            parent.setOnClickListener(this);
        }

        /**
         * Adapter指定のviewのクリックイベントリスナー
         * ItemViewに配置されている子ViewのThisを返す。
         */
        @Override
        public void onClick(View view) {

            if(listener != null){
                // The position is read at tap time, so the item matches what the cell currently
                // shows; the listener can receive null when no position is available.
                listener.onClicked(view, getItem(this.getAdapterPosition()));
            }
        }
    }
}
