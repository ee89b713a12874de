/*
 * Fills a vertical list with post cards: setData adds up to 20 SnsContent views to the layout's
 * parent container. If the list is null or empty, it adds one SnsContentNoData view instead. Two
 * inner adapters pass card taps and no-data taps on to a single outer Listener, which is read at
 * tap time, so it may be set after setData.
 */
package com.mivatra.main.content.top.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivatra.R;
import com.mivatra.main.model.snslist.SnsData;

import java.util.ArrayList;

public class SnsContentListView extends LinearLayout {

    Context context;

    ViewGroup parent;

    private Listener listener = null;

    /**
     * One instance is shared by every card, and it passes the tapped post to the outer listener.
     */
    private SnsContent.Listener snsContentListener = new SnsContent.Listener() {
        @Override
        public void onClick(SnsData data) {

            if(listener != null){
                listener.onContentClick(data);
            }
        }
    };

    private SnsContentNoData.Listener snsContentNoDataListener = new SnsContentNoData.Listener() {
        @Override
        public void onClick() {
            if(listener != null){
                listener.onNoDataClick();
            }
        }
    };

    public interface Listener {
        void onContentClick(SnsData data);
        void onNoDataClick();
    }

    public SnsContentListView(Context context) {
        super(context);
        init(context);
    }

    public SnsContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnsContentListView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.view_top_sns_contents_list, this);

        parent = view.findViewById(R.id.parent);
    }

    /**
     * リスナー登録
     * @param  listener セット対象のリスナー
     * @return          自身の参照
     */
    SnsContentListView setListener(Listener listener){

        this.listener = listener;
        return this;
    }

    /**
     * コンテンツの一覧設定
     * @param  snsList セット対象のSnsData配列
     * @return         自身の参照
     */
    SnsContentListView setData(ArrayList snsList){

        // A null list and an empty list are handled the same way: both show the no-data view.
        if(snsList != null && snsList.size() != 0){

            int length = snsList.size();

            // Caps the number of rows: for a 35-item list, the loop adds only items 0 to 19.
            final int maxLength = 20;

            if(length > maxLength){
                length = maxLength;
            }

            for(int i = 0; i < length; i++){

                // The list is untyped, so each element must be an SnsData, or this cast throws
                // ClassCastException.
                SnsData data = (SnsData) snsList.get(i);

                SnsContent snsContent = new SnsContent(context)
                        .setListener(snsContentListener)
                        .setData(data);

                // Views are added and nothing is removed first, so calling setData twice on one
                // instance stacks both sets of rows.
                parent.addView(snsContent);
            }
        }
        else{

            // 取得データが0件の時の表示
            SnsContentNoData snsContentNoData = new SnsContentNoData(context)
                    .setListener(snsContentNoDataListener);

            parent.addView(snsContentNoData);
        }

        return this;
    }
}
