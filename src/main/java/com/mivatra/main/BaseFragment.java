/*
 * Builds a five-tab footer inside a fragment and sends tab taps to NewMainActivity. _initFooter
 * paints every tab unselected, then highlights the tab whose content type equals the host
 * activity's "contentType" intent extra and removes that tab's click listener. When nothing
 * matches, the static selectedTab left by an earlier screen is highlighted instead. onTabClicked
 * restarts NewMainActivity with CLEAR_TOP and passes the chosen content on through
 * NavigationState. onAttach keeps a BaseActivity host so that its footerHidden flag can hide the
 * footer background.
 */
package com.mivatra.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mivatra.main.navigation.NavigationState;
import com.mivatra.main.util.LogUtil;

public class BaseFragment extends Fragment {

    /**
     * Index 0 to 4 into the tab arrays. It is static, so the highlight carries over to the next
     * fragment built, for example 2 after a screen that matched the stadium content type.
     */
    protected static int selectedTab;

    /** The footer highlights the home tab again, as after a tap on it. */
    public static void footerHightlightReset() {
        selectedTab = 0;
    }

    private ImageView[] tabIcons = new ImageView[5];
    private LinearLayout[] tabLayouts = new LinearLayout[5];

    /**
     * Stays null when the host is not a BaseActivity, and then the footer background is never
     * hidden.
     */
    private BaseActivity activity = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base, null);

        _initFooter(view);

        return view;
    }

    private void _initFooter(View v) {
        LogUtil.logInfoWithTag("DEBUG\u00a0BaseFragment", "_initFooter()");

        // Index i in this array, in both icon arrays and in the view arrays below all belongs to
        // the same tab, so their orders must stay aligned.
        int[] contentTypes = new int[] {
                R.string.content_tab_home,
                R.string.content_tab_player,
                R.string.content_tab_stadium,
                R.string.content_tab_plan,
                R.string.content_tab_my_page,
        };

        int[] resIconsUnselected = new int[] {
                R.drawable.icn_btmbar_home_selected,
                R.drawable.icn_btmbar_team_selected,
                R.drawable.icn_btmbar_stadium_selected,
                R.drawable.icn_btmbar_plan_selected,
                R.drawable.icn_btmbar_mypage_selected,
        };
        int[] resIconsSelected = new int[] {
                R.drawable.icn_btmbar_home_unselected,
                R.drawable.icn_btmbar_team_unselected,
                R.drawable.icn_btmbar_stadium_unselected,
                R.drawable.icn_btmbar_plan_unselected,
                R.drawable.icn_btmbar_mypage_unselected,
        };

        // 各フッターアイコンを取得
        tabIcons[0] = v.findViewById(R.id.iconHome);
        tabIcons[1] = v.findViewById(R.id.iconNews);
        tabIcons[2] = v.findViewById(R.id.iconSchedule);
        tabIcons[3] = v.findViewById(R.id.iconSearch);
        tabIcons[4] = v.findViewById(R.id.iconSettings);
        // 各フッターレイアウトを取得
        tabLayouts[0] = v.findViewById(R.id.tab_home);                    // ホームタブ
        tabLayouts[1] = v.findViewById(R.id.tab_news);                    // ニュースタブ
        tabLayouts[2] = v.findViewById(R.id.tab_schedule);      // スケジュールタブ
        tabLayouts[3] = v.findViewById(R.id.tab_search);                // 検索タブ
        tabLayouts[4] = v.findViewById(R.id.tab_settings);              // その他タブ

        // フッター文字
        TextView[] tabLabels = new TextView[5];
        tabLabels[0] = v.findViewById(R.id.tab_label_home);
        tabLabels[1] = v.findViewById(R.id.tab_label_news);
        tabLabels[2] = v.findViewById(R.id.tab_label_schedule);
        tabLabels[3] = v.findViewById(R.id.tab_label_search);
        tabLabels[4] = v.findViewById(R.id.tab_label_settings);

        boolean used = false;
        // 全てのタブでアイコン＆ラベルを初期化
        for (int i = 0; i < 5; i++) {
            tabIcons[i].setImageResource(resIconsUnselected[i]);
            tabLabels[i].setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.tab_label_unselected));

            // Every tab gets the listener first. A matched tab loses it again below, so tapping
            // the tab already shown does nothing.
            tabLayouts[i].setOnClickListener(view -> BaseFragment.this.onTabClicked(view));

            // Defaults to -1 when the extra is absent, so no tab matches and the fallback below
            // applies.
            int contentType = getActivity().getIntent().getIntExtra("contentType", -1);
            if (contentType == contentTypes[i]) {
                selectedTab = i;
                tabLayouts[i].setOnClickListener(null);
                tabIcons[i].setImageResource(resIconsSelected[i]);
                tabLabels[i].setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.tab_label_selected));

                used = true;
            }
        }

        // Fallback when no content type matched: for example, after footerHightlightReset sets 0,
        // the home tab is highlighted while all tabs keep their listeners.
        if (!used) {
            tabIcons[selectedTab].setImageResource(resIconsSelected[selectedTab]);
            ((TextView)v.findViewById(tabLabels[selectedTab].getId()))
                    .setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.tab_label_selected));
        }

        // onAttach runs before onCreateView, so activity is already set here when the host is a
        // BaseActivity.
        if (activity != null && activity.isFooterHidden()) {
            v.findViewById(R.id.footer_background).setVisibility(View.GONE);
        }
    }

    private void onTabClicked(View view) {
        Intent intent = new Intent(getActivity(), NewMainActivity.class);
        // Same extra that BaseActivity.onNewIntent and BaseFragmentActivity.onNewIntent read to
        // turn events off.
        intent.putExtra("ignoread", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int contentType;
        // Maps the tapped layout's ID to a content resource; an ID outside the five tabs gives 0.
        switch (view.getId()) {
            case R.id.tab_home:
                intent.putExtra("click_top", true);
                contentType = R.string.content_top;
                break;
            case R.id.tab_news:
                contentType = R.string.content_schedule;
                break;
            case R.id.tab_schedule:
                contentType = R.string.content_stadium;
                break;
            case R.id.tab_search:
                contentType = R.string.main_content_goods;
                break;
            case R.id.tab_settings:
                contentType = R.string.action_other;
                break;
            default:
                contentType = 0;
        }

        startActivity(intent);

        // Home only resets selectedTab to 0. Every other tab, including the 0 default, is
        // announced to NavigationState after the activity is started.
        if (contentType == R.string.content_top) {
            selectedTab = 0;
        } else {
            NavigationState.getInstance().notifyEvent(contentType);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
