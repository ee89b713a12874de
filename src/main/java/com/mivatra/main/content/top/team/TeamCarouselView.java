/*
 * Wraps a titled header and a horizontal RecyclerView that snaps to items with
 * TeamCarouselSnapHelper. The constructors inflate the layout and set up the list. The caller then
 * sets the title, the arrow visibility and a TeamCarouselViewAdapter. Each setter returns quietly
 * if its child view is missing.
 */
package com.mivatra.main.content.top.team;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.mivatra.R;

public class TeamCarouselView extends LinearLayout {

    Context context;

    ViewGroup actionArea = null;
    TextView title = null;
    ImageView imageArrow = null;
    RecyclerView recyclerViewList = null;

    public TeamCarouselView(Context context) {
        super(context);
        init(context);
    }

    public TeamCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TeamCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context){

        this.context = context;

        // レイアウト設定
        View view = LayoutInflater.from(context).inflate(R.layout.view_top_team_topics, this);

        actionArea = view.findViewById(R.id.actionArea);
        title = view.findViewById(R.id.title);
        imageArrow = view.findViewById(R.id.imageArrow);
        recyclerViewList = view.findViewById(R.id.recyclerViewList);

        // リストの作成（横向き）
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Makes the list scroll sideways, so it acts as a carousel instead of a vertical list.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setAutoMeasureEnabled(true);

        // Turns off nested scrolling, so the list does not pass its scrolling on to an outer
        // scrolling parent.
        recyclerViewList.setNestedScrollingEnabled(false);
        // Tells RecyclerView that content changes will not change the list's own size, so it can
        // skip a full relayout when items change.
        recyclerViewList.setHasFixedSize(true);
        recyclerViewList.setLayoutManager(layoutManager);

        // スナップヘルパーの指定
        SnapHelper snapHelper = new TeamCarouselSnapHelper();
        // The snap helper stops each fling with an item aligned, in the way TeamCarouselSnapHelper
        // decides.
        snapHelper.attachToRecyclerView(recyclerViewList);
    }

    void setTitle(String title){

        if(this.title == null){
            return;
        }

        this.title.setText(title);
    }

    void showArrowIcon(boolean isShow){
        if(imageArrow == null){
            return;
        }

        if(isShow){
            imageArrow.setVisibility(VISIBLE);
        }
        else{
            // INVISIBLE, unlike GONE, keeps the arrow's space, so the header layout does not
            // shift.
            imageArrow.setVisibility(INVISIBLE);
        }
    }

    void setAdapter(TeamCarouselViewAdapter adapter){

        if(recyclerViewList == null){
            return;
        }

        recyclerViewList.setAdapter(adapter);
    }

    /**
     * Overridden so that a listener set on the whole view is attached only to actionArea; taps
     * elsewhere, including on the carousel items, do not trigger it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {

        if(actionArea == null){
            return;
        }

        actionArea.setOnClickListener(listener);
    }
}
