/*
 * Shows a placeholder when there are no posts, and turns a tap on its root child into a call to
 * Listener.onClick with no arguments. The constructors inflate the layout and register this view
 * as that child's click handler; setListener can be called later because the field is read at tap
 * time.
 */
package com.mivatra.main.content.top.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivatra.R;

public class SnsContentNoData extends LinearLayout implements View.OnClickListener {

    Context context;

    ViewGroup parent = null;

    private Listener listener = null;

    public interface Listener {
        void onClick();
    }

    public SnsContentNoData(Context context) {
        super(context);
        init(context);
    }

    public SnsContentNoData(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnsContentNoData(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onClick(View view) {

        if(listener != null){
            listener.onClick();
        }
    }

    /**
     * 初期化
     * @param context 親コンテキスト
     */
    void init(Context context){

        this.context = context;

        // レイアウト設定
        View view = LayoutInflater.from(context).inflate(R.layout.view_top_sns_content_nodata, this);

        parent = view.findViewById(R.id.parent);
        // The handler goes on the inflated root child, not on this view itself, so taps outside
        // that child are not reported.
        parent.setOnClickListener(this);
    }

    /**
     * リスナー登録
     * @param  listener セット対象のリスナー
     * @return          自身の参照
     */
    public SnsContentNoData setListener(Listener listener){
        this.listener = listener;
        return this;
    }
}
