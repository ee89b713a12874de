/*
 * Team top screen. It loads a ranking web page, and its singleton model callbacks fill the menu,
 * VOD carousel, topics carousel, middle banner and top banner. Each of the menu, VOD, topics and
 * banner callbacks sets its own flag and then calls onLoadFinish. That method acts only once all
 * four flags are set: it dismisses the loading dialog and calls noticeLoadFinish. onCreateView
 * starts the menu, VOD and topics loads, and onViewCreated starts the banner load. onRefresh
 * clears the flags and restarts every load, and onDestroyView detaches the model listeners and
 * clears the flags.
 */
package com.mivatra.main.content.top.team;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivatra.R;
import com.mivatra.main.content.top.TopContentFragment;
import com.mivatra.main.content.top.view.RankingWebView;
import com.mivatra.main.content.view.AspectRatioImageView;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.display.WebViewFragment;
import com.mivatra.main.model.banner.BannerData;
import com.mivatra.main.model.banner.BannerModel;
import com.mivatra.main.model.menu.MenuData;
import com.mivatra.main.model.menu.MenuModel;
import com.mivatra.main.model.topics.TopicsTeamData;
import com.mivatra.main.model.topics.TopicsTeamModel;
import com.mivatra.main.model.vod.VodData;
import com.mivatra.main.model.vod.VodModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.navigation.Navigator;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.DateUtils;
import com.mivatra.main.util.ImageViewUtil;

import java.util.ArrayList;
import java.util.Date;

public class TopTeamFragment extends TopContentFragment
{

    /**
     * Loaded in onCreateView and reloaded on every refresh.
     */
    private RankingWebView webViewRank = null;
    private AspectRatioImageView imageBanner = null;

    /**
     * These four flags gate onLoadFinish. They are cleared together in onRefresh and
     * onDestroyView, so the finish notice always waits for a fresh result from all four loads.
     */
    private boolean loadedFinishMenu = false;// Menuのロードが完了したかどうか
    private boolean loadedFinishVod = false; // VODのロードが完了したかどうか
    private boolean loadedFinishTopics = false; // チームTopicsのロードが完了したかどうか
    private boolean loadedBanner = false; // BAnnerのロードが完了したかどうか

    /**
     * Each update method clears its own container before refilling it, so repeated loads replace
     * content instead of stacking it.
     */
    private ViewGroup vodPosition = null;
    private ViewGroup topicsPosition = null;
    private ViewGroup menuPosition = null;
    private ViewGroup middleBannerPosition = null;

    /**
     * The fields already default to false. Clearing them here keeps a new instance waiting for all
     * four loads.
     */
    public TopTeamFragment()
    {
        Log("TopTeamFragment", "TopTeamFragment()");
        loadedFinishMenu = false;
        loadedFinishVod = false;
        loadedFinishTopics = false;
        loadedBanner = false;

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        Log("TopTeamFragment", "onCreateView()");
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_top_team, container, false);

        webViewRank = root.findViewById(R.id.webViewRank);
        webViewRank.loadUrl(ApiEndpoints.getRanksUrl());

        //---ランキングWebView
        View startRanking = root.findViewById(R.id.rankingStart);
        // Opens the standings screen through the shared Navigator, passing a new
        // WebViewFragment.BundleData.
        startRanking.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // ページ遷移
                WebViewFragment.BundleData bundleData = new WebViewFragment.BundleData();
                Navigator.getInstance().to(R.string.main_content_standing, bundleData);

                return;
            }
        });

        vodPosition = root.findViewById(R.id.vodPosition);
        topicsPosition = root.findViewById(R.id.topicsPosition);
        menuPosition = root.findViewById(R.id.menuPosition);
        middleBannerPosition = root.findViewById(R.id.middleBannerPosition);

        imageBanner = root.findViewById(R.id.imageBanner);

        // Captured once and handed to loadContents, whose callbacks use it to build the carousels.
        final Context context = getContext();

        //---DATA Load

        loadContents(context);

        return root;
    }


    /**
     * Only loads the banner. loadedBanner, and so the finish notice, depends on BannerModel
     * delivering data to the listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        loadBanner();
    }

    /**
     * One BannerData result rebuilds both the top banner and the middle-banner area, and only then
     * marks the banner as loaded. middleBannerPosition is cleared first, so a refresh replaces the
     * old TeamMiddleBannerView instead of adding a second one.
     */
    private void loadBanner()
    {
        // Banner
        BannerModel bannerModel = BannerModel.getInstance();
        bannerModel.loadData(new BannerModel.Listener()
        {
            @Override
            public void onLoadData(BannerData bannerData)
            {
                updateBannerView(bannerData);

                // Middle banner
                middleBannerPosition.removeAllViews();
                // setData runs before setContentClickListener. This is fine because
                // TeamMiddleBannerView looks up its content listener only when a banner is tapped.
                middleBannerPosition.addView(new TeamMiddleBannerView(getContext())
                        .setData(bannerData).setContentClickListener(new TeamMiddleBannerView.ContentClickListener()
                        {
                            @Override
                            public void onClick(BannerData.Banner banner)
                            {
                                // Null selector, page_url or page_title reach selectContent as
                                // empty strings.
                                ContentNavigator.getInstance().selectContent(
                                        getActivity(),
                                        banner.selector != null ? banner.selector : "",
                                        banner.page_url != null ? banner.page_url : "",
                                        banner.page_title != null ? banner.page_title : "");
                            }
                        }));

                loadedBanner = true;
                onLoadFinish();
            }
        });
    }

    /**
     * The casts on null select which setListener overload is called. Clearing the flags makes
     * loadContents, when the view is recreated, request every section again instead of skipping
     * sections loaded earlier.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Banner
        BannerModel bannerModel = BannerModel.getInstance();
        bannerModel.setListener(null);

        MenuModel.getInstance().setListener((MenuModel.TeamMenuListener) null);
        VodModel.getInstance().setListener((VodModel.OnVodModelListener) null);
        TopicsTeamModel.getInstance().setListener((TopicsTeamModel.OnTopicsTeamModelListener) null);

        loadedFinishMenu = false;
        loadedFinishVod = false;
        loadedFinishTopics = false;
        loadedBanner = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Log("TopTeamFragment", "onResume()");
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Log("TopTeamFragment", "onPause()");
    }

    /**
     * Starts each menu, VOD or topics load whose flag is still false. Each listener is set on the
     * model before its load starts. Each callback updates its area, sets its flag and calls
     * onLoadFinish, and the callbacks may arrive in any order.
     */
    private void loadContents(final Context context)
    {
        Log("TopTeamFragment", "loadContents()");

        // Menu
        if (!loadedFinishMenu)
        {
            MenuModel menuModel = MenuModel.getInstance();
            // Menu data arrives through this TeamMenuListener. The lambda passed to loadData
            // ignores its argument.
            menuModel.setListener(new MenuModel.TeamMenuListener()
            {
                @Override
                public void onLoadData(MenuData menuData)
                {
                    updateMenuViews(menuData);

                    loadedFinishMenu = true;
                    onLoadFinish();
                }
            }).loadData(homeJson -> {});
        }

        // VOD
        if (!loadedFinishVod)
        {
            VodModel vodModel = VodModel.getInstance();
            vodModel.setListener(new VodModel.OnVodModelListener()
            {
                @Override
                public void onLoadVod(ArrayList<VodData> vods)
                {
                    updateVideoView(context, vods);

                    loadedFinishVod = true;
                    onLoadFinish();
                }
            }).fetch(getContext(), "20180101");
        }
        //---Topics
        if (!loadedFinishTopics)
        {
            TopicsTeamModel teamModel = TopicsTeamModel.getInstance();
            // The topics list is untyped, so updateTeamTopicsView casts each element to
            // TopicsTeamData.
            teamModel.setListener(new TopicsTeamModel.OnTopicsTeamModelListener()
            {
                @Override
                public void onFetchTopics(ArrayList topicsList)
                {
                    updateTeamTopicsView(context, topicsList);

                    loadedFinishTopics = true;
                    onLoadFinish();
                }
            }).fetch();
        }
    } // void loadContents(final Context context) {

    // pull to refresh
    @Override
    public void onRefresh()
    {
        // The loading dialog appears only when this fragment is visible and resumed, so refreshing
        // an off-screen page loads silently. onLoadFinish dismisses the dialog once all four loads
        // report back.
        if (getUserVisibleHint() && isResumed())
        {
            LoadingDialog.show(getFragmentManager());
        }

        webViewRank.loadUrl(ApiEndpoints.getRanksUrl());

        // All four flags are cleared before restarting. loadContents then skips no section, and
        // onLoadFinish waits for every fresh result.
        loadedFinishVod = false;
        loadedFinishTopics = false;
        loadedFinishMenu = false;
        loadedBanner = false;

        loadContents(getContext());
        loadBanner();
    }

    /**
     * Returns early until all four flags are true. Example: if menu, VOD and banner have reported
     * but topics has not, the check stops at loadedFinishTopics, and nothing happens until the
     * topics callback sets it.
     */
    private void onLoadFinish()
    {
        if (!loadedFinishMenu || !loadedFinishVod || !loadedFinishTopics || !loadedBanner)
        {
            return;
        }

        Log("TopTeamFragment", "onLoadFinish()");

        LoadingDialog.dismissCurrent();

        // 読み込み完了を通知
        noticeLoadFinish();

    }

    // TEAM VIDEO
    private void updateVideoView(final Context context, ArrayList<VodData> data)
    {
        // parent
        vodPosition.removeAllViews();
        // The container is cleared before the null and empty checks, so a null or empty list
        // leaves the VOD area empty rather than showing stale items.
        if (data == null)
        {
            return;
        }

        Log("TopTeamFragment", "updateVideos()");

        int videoNumber = data.size();
        if (videoNumber == 0)
        {
            return;
        }

        TeamCarouselView carouselView = new TeamCarouselView(context);
        carouselView.setTitle("VIDEOS");
        carouselView.showArrowIcon(true);
        carouselView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Navigator.getInstance().to(R.string.main_content_vod_list);
            }
        });

        ArrayList<TeamCarouselData> carouselData = new ArrayList<>();
        // Every video becomes one carousel item. game_date is converted from yyyyMMdd to
        // yyyy.MM.dd, and the VodData itself is kept as the item's object for the click handler.
        for (int i = 0; i < videoNumber; i++)
        {
            VodData vodData = data.get(i);
            String date = DateUtils.convertDateFormat(vodData.game_date, "yyyyMMdd", "yyyy.MM.dd");
            TeamCarouselData d = new TeamCarouselData(vodData.title, date, vodData.thumburl, true, vodData);
            carouselData.add(d);
        }

        TeamCarouselViewAdapter adapter = new TeamCarouselViewAdapter(
                context, carouselData, new TeamCarouselViewAdapter.Listener()
        {
            @Override
            public void onClicked(View view, TeamCarouselData item)
            {
                if(item.getObject() instanceof VodData)
                {
                    VodData vodData = (VodData) item.getObject();
                    // Tracking runs only if starting the content did not throw. A RuntimeException
                    // from either call is caught and shown as a short toast instead of
                    // propagating.
                    try
                    {
                        ContentNavigator.getInstance().startContentWithTitle(
                                getActivity(), R.string.selector_webviewB, vodData.m3u8url, "VOD");

                        // スタッツ
                        AnalyticsUtil.getInstance().trackUrlState(vodData.m3u8url);
                    }
                    catch (RuntimeException e)
                    {
                        Toast.makeText(getContext(), "再生できません", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        carouselView.setAdapter(adapter);

        vodPosition.addView(carouselView);

    } // private void updateVideoView(final Context context, ArrayList<VodData> data) {


    // TEAM TOPICS
    private void updateTeamTopicsView(final Context context, ArrayList data)
    {
        // parent
        topicsPosition.removeAllViews();
        if (data == null)
        {
            return;
        }

        Log("TopTeamFragment", "updateTeamTopicsView()");

        int topicsNumber = data.size();
        if (topicsNumber == 0)
        {
            return;
        }

        // Example: a list of 14 topics is cut to 10, so the loop below uses indexes 0 to 9. A list
        // of 10 or fewer is shown in full.
        if(topicsNumber > 10)
        {
            topicsNumber = 10; // TeamTopicsは先頭10件とする
        }

        TeamCarouselView carouselView = new TeamCarouselView(context);
        carouselView.setTitle("TEAM TOPICS");
        carouselView.showArrowIcon(true);
        carouselView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Navigator.getInstance().to(R.string.main_content_team_topics_list);
            }
        });

        ArrayList<TeamCarouselData> carouselData = new ArrayList<>();
        for (int i = 0; i < topicsNumber; i++)
        {
            TopicsTeamData topicsData = (TopicsTeamData) data.get(i);
            // A non-null key must be at least eight characters long. Its first eight are read as
            // yyyyMMdd and shown as yyyy.MM.dd, and a null key gives an empty date.
            String date = (topicsData.key != null ? DateUtils.convertDateFormat(
                    topicsData.key.substring(0, 8), "yyyyMMdd", "yyyy.MM.dd") : "");
            TeamCarouselData d = new TeamCarouselData(
                    topicsData.title, date, topicsData.image, false, topicsData);
            carouselData.add(d);
        }

        TeamCarouselViewAdapter adapter = new TeamCarouselViewAdapter(
                context, carouselData, new TeamCarouselViewAdapter.Listener()
        {
            @Override
            public void onClicked(View view, TeamCarouselData item)
            {
                if(item.getObject() instanceof TopicsTeamData)
                {
                    TopicsTeamData topicsData = (TopicsTeamData) item.getObject();

                    // action が空または open_url なら WebView、open_view ならセレクタ遷移
                    String action = (!"".equals(topicsData.action) ) ? topicsData.action : null;
                    if(action == null || "open_url".equals(action))
                    {
                        ContentNavigator.getInstance()
                                .startContentWithTitle(
                                        getActivity(),
                                        R.string.selector_webviewB,
                                        topicsData.url, "TEAM TOPICS");
                    }
                    else if(topicsData.action.equals("open_view"))
                    {
                        ContentNavigator.getInstance()
                                .startContentByKey(getActivity(), topicsData.selector);
                    }

                }
            }
        });

        carouselView.setAdapter(adapter);

        topicsPosition.addView(carouselView);

    } // private void updateTeamTopicsView(final Context context, ArrayList data)

    // メニュー
    private void updateMenuViews(MenuData data)
    {
        Log("TopTeamFragment", "updateMenu()");

        // parent
        menuPosition.removeAllViews();
        if(data == null)
        {
            return;
        }

        // data.menuList must be non-null whenever data is. Every entry gets its own view, in list
        // order, with no limit.
        int menuNumber = data.menuList.size();
        for(int i = 0; i < menuNumber; i++)
        {
            MenuData.Menu menu = data.menuList.get(i);
            TopTeamMenuContent menuV = new TopTeamMenuContent(getContext())
                    .setMenuTitle(menu.talk_text != null ? menu.talk_text : "")
                    .setImageIcon1(menu.id);

            // The menu is stored as the view's tag and read back in the click handler, so each
            // handler navigates with its own menu entry.
            menuV.setTag(menu);
            menuV.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Object tag = view.getTag();
                    if(tag instanceof MenuData.Menu)
                    {
                        MenuData.Menu menu = (MenuData.Menu)tag;
                        ContentNavigator.getInstance().selectContent(
                                getActivity(), menu.selector, menu.page_url, menu.page_title);
                    }
                }
            });

            menuPosition.addView(menuV);
        } // for(int i = 0; i < menuNumber; i++) {

    } // private void updateMenuViews(MenuData data) {

    // TOPバナー
    private void updateBannerView(BannerData data)
    {
        // Returns if the image view has not been found yet. For null data, a missing top_banner,
        // or a banner outside its period, the image is set to GONE so it takes no space.
        if(imageBanner == null)
        {
            return;
        }

        if(data == null)
        {
            imageBanner.setVisibility(View.GONE);
            return;
        }

        final BannerData.Banner banner = data.top_banner;
        if(banner == null)
        {
            imageBanner.setVisibility(View.GONE);
            return;
        }

        // isEnable is checked against DateUtils.now() on each call, so a refresh can show or hide
        // the banner as its period starts or ends.
        Date today = DateUtils.now();

        // 期間内チェック
        boolean enabled = banner.isEnable(today);
        if(!enabled)
        {
            imageBanner.setVisibility(View.GONE);
            return;
        }

        // 表示
        imageBanner.setVisibility(View.VISIBLE);
        imageBanner.setVisibility(View.VISIBLE);

        imageBanner.setTag(banner);
        imageBanner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Object tag = imageBanner.getTag();
                if(tag instanceof BannerData.Banner)
                {
                    BannerData.Banner b = (BannerData.Banner) tag;
                    ContentNavigator.getInstance().selectContent(
                            getActivity(),
                            b.selector != null ? b.selector : "",
                            b.page_url != null ? b.page_url : "",
                            b.page_title != null ? b.page_title : "");
                }
            }
        });

        // A null or empty image_url loads nothing. The view is still made visible and clickable,
        // keeping whatever image it already shows.
        if(banner.image_url != null && !"".equals(banner.image_url))
        {
            ImageViewUtil.load(imageBanner, banner.image_url);
        }
    } // private void updateBannerView(BannerData data) {


} // public class TopTeamFragment extends TopContentFragment {
