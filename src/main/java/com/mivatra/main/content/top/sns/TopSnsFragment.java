/*
 * Runs the top screen's social section: on create and on every refresh, it reloads the Viber logo,
 * asks SnsModel for posts and rebuilds the post list inside snsListPosition. Both a loaded result
 * and an error go through updateSnsListView; an error passes null, which shows the no-data view. A
 * tap on a post opens a titled web view for the post's Facebook or Twitter address. A tap on the
 * Viber area opens its own screen by id. A loading dialog shown on refresh is dismissed when the
 * list is rebuilt.
 */
package com.mivatra.main.content.top.sns;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivatra.R;
import com.mivatra.main.content.top.TopContentFragment;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.snslist.SnsData;
import com.mivatra.main.model.snslist.SnsModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.ApiEndpoints;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TopSnsFragment extends TopContentFragment {

    ViewGroup viberArea = null;
    ViewGroup snsListPosition = null;
    private ImageView viberImage = null;

    private SnsContentListView.Listener snsContentListViewListener = new SnsContentListView.Listener() {
        @Override
        public void onContentClick(SnsData data) {

            String url = "";
            String title = "";

            // Only the Facebook and Twitter types lead to a page; any other type returns here
            // without navigating.
            switch (data.getSnsType()){

                case FACEBOOK:
                    url = ApiEndpoints.getFacebookUrl(data.ID);
                    title = "Facebook";
                    break;

                case TWITTER:
                    url = ApiEndpoints.getTwitterUrl(data.ID);
                    title = "Twitter";
                    break;

                default:
                    return;
            }

            ContentNavigator.getInstance().startContentWithTitle(getActivity(),R.string.selector_webviewA,url,title);
        }

        // A tap on the no-data placeholder does nothing.
        @Override
        public void onNoDataClick() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_top_sns, container, false);

        viberArea = view.findViewById(R.id.viberArea);
        viberArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ContentNavigator.getInstance().startContentById(getActivity(),R.string.selector_sns_viber);
            }
        });

        snsListPosition = view.findViewById(R.id.snsListPosition);

        viberImage = view.findViewById(R.id.imageViber);

        // SNSリストの更新
        updateSnsList(getContext());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The dialog is shown only when the fragment is visible and resumed; updateSnsListView
        // dismisses it once the data or an error arrives.
        if (getUserVisibleHint() && isResumed()) {
            LoadingDialog.show(getFragmentManager());
        }

        updateSnsList(getContext());
    }

    /**
     * SNSの一覧を更新
     */
    void updateSnsList(Context context){

        // viberのアイコン
        Picasso.get()
                .load("https://assets.example/top_menu/r_logo/viber.png")
                .networkPolicy(NetworkPolicy.NO_STORE)
                .into(viberImage);

        // Snsの取得
        SnsModel.getInstance()
                .setListener(new SnsModel.SnsModelListener() {
                    @Override
                    public void onLoadSns(ArrayList<SnsData> snsList) {
                        // The callback keeps the context that was passed to updateSnsList and uses
                        // it to build the new views.
                        updateSnsListView(context, snsList);
                    }

                    @Override
                    public void onErrorSns(Object errorResponse) {
                        // Passing null leads SnsContentListView to show its no-data view in place
                        // of the posts.
                        updateSnsListView(context, null);
                    }
                })
                .fetch();
    }

    /**
     * SNSの一覧を作成
     * @param context　画面のコンテキスト
     * @param snsList　SNSのデータ配列
     */
    void updateSnsListView(Context context, ArrayList snsList){

        if(snsListPosition != null){

            // Clears the previous list first, so a refresh replaces the rows instead of adding a
            // second copy.
            snsListPosition.removeAllViews();

            // setData comes before setListener here; this works because the list reads its
            // listener only when a tap happens.
            SnsContentListView snsContentListView = new SnsContentListView(context)
                    .setData(snsList)
                    .setListener(snsContentListViewListener);

            snsListPosition.addView(snsContentListView);
        }

        // Runs even when snsListPosition is null, so the dialog is closed on every result.
        LoadingDialog.dismissCurrent();
    }
}
