/*
 * Builds one card for a social post: the constructors inflate the layout and look up the child
 * views, and setData fills the icon, service name, date, text and first thumbnail from an SnsData.
 * Taps on the card's root child are passed to the Listener together with the data last given to
 * setData. The listener field is read only when a tap happens, so setListener and setData may be
 * called in either order. Both setters return this, so a card can be built in one chain.
 */
package com.mivatra.main.content.top.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.emoji.widget.EmojiAppCompatTextView;

import com.mivatra.R;
import com.mivatra.main.content.view.AspectRatioImageView;
import com.mivatra.main.model.snslist.SnsData;
import com.mivatra.main.util.DateUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SnsContent extends LinearLayout {

    /**
     * Kept from init; no other shown member of this class reads it.
     */
    Context context;

    /**
     * The layout's root child; setData attaches the tap handler here rather than on this view
     * itself.
     */
    ViewGroup parent;

    private ImageView imageSnsIcon = null;
    private TextView textViewSnsName = null;
    private TextView textViewDate = null;
    private ViewGroup imageArea = null;
    private AspectRatioImageView imageThumbnail = null;
    private ImageView movieIcon = null;
    private ImageView multiIcon = null;
    private EmojiAppCompatTextView textViewText = null;

    /**
     * The post shown by this card, held so that a tap can return it to the listener.
     */
    private SnsData snsData = null;

    private Listener listener = null;

    /**
     * クリックイベントリスナー
     */
    public interface Listener{
        void onClick(SnsData data);
    };

    public SnsContent(Context context) {
        super(context);
        init(context);
    }

    public SnsContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnsContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初期化
     * @param context 親コンテキスト
     */
    void init(Context context){

        this.context = context;

        // レイアウト設定
        View view = LayoutInflater.from(context).inflate(R.layout.view_top_sns_content, this);

        parent = view.findViewById(R.id.parent);
        imageSnsIcon = view.findViewById(R.id.imageSnsIcon);
        textViewSnsName = view.findViewById(R.id.textViewSnsName);
        textViewDate = view.findViewById(R.id.textViewDate);
        imageArea = view.findViewById(R.id.imageArea);
        imageThumbnail = view.findViewById(R.id.imageThumbnail);
        movieIcon = view.findViewById(R.id.movieIcon);
        multiIcon = view.findViewById(R.id.multiIcon);
        textViewText = view.findViewById(R.id.textViewText);
    }

    /**
     * リスナー登録
     * @param  listener セット対象のリスナー
     * @return          自身の参照
     */
    SnsContent setListener(Listener listener){

        this.listener = listener;
        return this;
    }

    /**
     * コンテンツに内容を設定
     * @param  snsData セット対象のコンテンツ情報
     * @return         自身の参照
     */
    SnsContent setData(SnsData snsData){

        this.snsData = snsData;

        // A null Text shows as an empty string rather than passing null to setText.
        textViewText.setText(getSafeString(snsData.Text));

        {
            // Keeps the first 12 characters, so that the value fits the pattern yyyyMMddHHmm; a
            // 14-character value that ends in seconds loses its last two digits. A non-null Date
            // must be at least 12 characters long, or substring throws. A null Date passes an
            // empty string to the converter.
            String date = snsData.Date == null ? "" : snsData.Date.substring(0, 12);
            textViewDate.setText(DateUtils.convertDateFormat(date,"yyyyMMddHHmm","yyyy年M月d日 HH:mm"));
        }

        {
            // The match ignores case, so "Twitter" and "TWITTER" both select the Twitter icon. A
            // type that is neither service leaves the icon and name as the layout set them.
            String snsType = getSafeString(snsData.Type);

            if(snsType.toLowerCase().equals("facebook")){
                imageSnsIcon.setImageResource(R.drawable.icon_fb);
                textViewSnsName.setText("Facebook");
            }
            else if(snsType.toLowerCase().equals("twitter")){
                imageSnsIcon.setImageResource(R.drawable.icon_twitter);
                textViewSnsName.setText("Twitter");
            }
        }

        {
            // mediaList must not be null, or this line throws. Only the list's size and its first
            // entry are used.
            int mediaNum = snsData.mediaList.size();

            if(mediaNum > 0){

                SnsData.Media media = snsData.mediaList.get(0);

                // サムネイル
                if(media.Media_url != null && !"".equals(media.Media_url)){
                    // Picasso loads the image in the background; if the load fails, the callback
                    // puts the loading drawable in place of the thumbnail.
                    Picasso.get()
                            .load(media.Media_url)
                            .into(imageThumbnail, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {
                                    imageThumbnail.setImageResource(R.drawable.loading);
                                }
                            });
                }

                String mediaType = getSafeString(media.Type);

                // Unlike the service type, this match is case-sensitive: only the exact lowercase
                // words "movie" and "video" show the play mark.
                if(mediaType.equals("movie") || mediaType.equals("video")) {

                    // 動画アイコン表示
                    movieIcon.setVisibility(VISIBLE);
                }
                else{
                    // 動画マーク非表示
                    movieIcon.setVisibility(INVISIBLE);
                }

                // Two or more media show the multi mark; with exactly one the mark is hidden. For
                // example, three media show the first thumbnail with the multi mark.
                if(mediaNum > 1){

                    // 複数アイコン表示
                    multiIcon.setVisibility(VISIBLE);
                }
                else if(mediaNum == 1){

                    // 複数アイコン非表示
                    multiIcon.setVisibility(INVISIBLE);
                }
            }
            else{
                // With no media, the whole image area is removed from the layout, so the text
                // fills the card.
                imageArea.setVisibility(GONE);
            }
        }

        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // This is checked when the tap happens, so a listener set after setData still
                // receives the tap.
                if(listener != null){
                    listener.onClick(snsData);
                }
            }
        });

        return this;
    }

    /**
     * Turns null into an empty string, so that calls such as toLowerCase and equals on the result
     * cannot throw.
     */
    private String getSafeString(String str){
        return str == null ? "" : str;
    }
}
