/*
 * Each constant ties an Android string resource id (contentType) to three strings, an action name,
 * a page name and a page group, plus a containLaunch flag that is true only for Splash. The
 * constructors only store these values, and equalType is the one behaviour, matching a constant by
 * resource id. Because ids are compared as ints, two constants built on the same id both match.
 * Constants are grouped by screen; within most groups the page group is shared while the page name
 * tells entries apart.
 */
package com.mivatra.main.value;

import com.mivatra.R;

public enum TrackActionType {
    /**
     * Splash is the only constant created through the five-argument constructor, so its
     * containLaunch is the only true one.
     */
    Splash(R.string.content_splash, "splash", "splash", "splash", true),
    /**
     * Header entries share the page group "header"; the page name tells which header control was
     * tapped.
     */
    HeaderOther(R.string.action_other, "tap", "other", "header"),
    HeaderEgb(R.string.content_header_egb, "tap", "EGB", "header"),
    HeaderLogin(R.string.content_header_login, "tap", "login", "header"),

    /**
     * Tab entries use action "tap" and the same string for page name and page group; the stadium
     * tab logs as "navi".
     */
    TabHome(R.string.content_tab_home, "tap", "home", "home"),
    TabPlayer(R.string.content_tab_player, "tap", "player", "player"),
    TabStadium(R.string.content_tab_stadium, "tap", "navi", "navi"),
    TabPlan(R.string.content_tab_plan, "tap", "plan", "plan"),
    TabMyPage(R.string.content_tab_my_page, "tap", "mypage", "mypage"),

    /**
     * These header tabs log under group "header" rather than their own tab group, with page names
     * prefixed header_.
     */
    TabHeaderFC(R.string.content_tab_header_fc, "tap", "header_fc", "header"),
    TabHeaderMission(R.string.content_tab_header_mission, "tap", "header_mission", "header"),
    TabHeaderTicket(R.string.content_tab_header_ticket, "tap", "header_ticket", "header"),

    /**
     * Mission entries share group "mission"; the page names mission, mission_action and
     * mission_detail tell them apart.
     */
    ToMission(R.string.content_to_mission, "tap", "mission", "mission"),
    ClickMissionBtn(R.string.content_click_mission_btn, "tap", "mission_action", "mission"),
    ClickMissionDetail(R.string.content_click_mission_detail, "tap", "mission_detail", "mission"),

    /**
     * SNS taps all fall in group "other", with the service name as page name.
     */
    SnsTwitter(R.string.content_sns_twitter, "tap", "twitter", "other"),
    SnsInstagram(R.string.content_sns_instagram, "tap", "instagram", "other"),
    SnsYouTube(R.string.content_sns_you_tube, "tap", "youtube", "other"),
    SnsViber(R.string.content_sns_viber, "tap", "viber", "other"),
    SnsTikTok(R.string.content_sns_tik_tok, "tap", "tiktok", "other"),

    /**
     * Notification-setting entries are the only ones with action "change"; page names identify
     * each setting under group "notification".
     */
    NotificationAll(R.string.content_notification_all, "change", "allow", "notification"),
    NotificationStarter(R.string.content_notification_starter, "change", "starter", "notification"),
    NotificationBegin(R.string.content_notification_begin, "change", "begin", "notification"),
    NotificationRound5(R.string.content_notification_round5, "change", "round5", "notification"),
    NotificationResult(R.string.content_notification_result, "change", "result", "notification"),
    NotificationHomerun(R.string.content_notification_homerun, "change", "homerun", "notification"),
    NotificationGameCancelled(R.string.content_notification_game_cancelled, "change", "cancel", "notification"),
    NotificationBoatrace(R.string.content_notification_boatrace, "change", "boatrace", "notification"),
    NotificationTeamPlayer(R.string.content_notification_team_player, "change", "teamplayer", "notification"),
    NotificationGoods(R.string.content_notification_goods, "change", "goods", "notification"),
    NotificationCampaign(R.string.content_notification_campaign, "change", "campaign", "notification"),

    /**
     * AccountPush logs a tap on page "notification" but in group "other", not in the notification
     * group.
     */
    AccountPush(R.string.content_account_push, "tap", "notification", "other"),
    AccountLogin(R.string.content_account_login, "tap", "other_login", "login"),
    AccountLogout(R.string.content_account_logout, "tap", "other_logout", "login"),

    /**
     * Schedule, Config and Policy use a screen-specific action name rather than "tap".
     */
    Schedule(R.string.content_schedule, "schedule", "schedule", "schedule"),
    SaveToCalendar(R.string.content_save_to_calendar, "tap", "calendar", "plan"),
    /**
     * This entry reuses the string id and page name of its SNS counterpart above, so equalType
     * with that id is true for both; they differ only in page group, "plan" versus "other".
     */
    ScheduleViber(R.string.content_sns_viber, "tap", "viber", "plan"),

    Config(R.string.content_config, "config", "config", "config"),
    Policy(R.string.main_content_term, "policy", "policy", "other"),

    /**
     * These two share action and group and differ only by page name suffix, _view versus _play.
     */
    EagleCh(R.string.main_content_broadcast, "eaglesch", "eaglesch_view", "eaglesch"),
    EagleChPlay(R.string.content_eagle_ch_play, "eaglesch", "eaglesch_play", "eaglesch"),

    /**
     * These two are keyed by main_url_ string ids rather than content_ ids, with one lowercase
     * name used as action, page and group.
     */
    RPay(R.string.main_url_rakuten_pay, "rpay", "rpay", "rpay"),
    REdy(R.string.main_url_rakuten_edy, "edy", "edy", "edy"),

    /**
     * SelectLogin is keyed by R.string.log_regester, the same id IntentUtil sends as an event for
     * visitors, so equalType(R.string.log_regester) is true here.
     */
    SelectLogin(R.string.log_regester, "login", "before_login", "login"),
    TicketMyPage(R.string.content_ticket_my_page, "ticket", "ticket", "ticket"),
    /**
     * From TicketMyPage through ReadSuccess the action name equals the page name, and the group
     * tells the ticket area.
     */
    TicketItem(R.string.content_ticket_item, "each_my_ticket", "each_my_ticket", "ticket_list"),
    ReadPaperTicketList(R.string.content_read_paper_ticket_list, "read_paperticket_list", "read_paperticket_list", "ticket_list"),
    ReadPaperTicketDetails(R.string.content_read_paper_ticket_details, "read_paperticket_details", "read_paperticket_details", "my_ticket"),
    Transfer(R.string.content_transfer, "transfer", "transfer", "my_ticket"),
    TransferCancel(R.string.content_transfer_cancel, "transfer_cancel", "transfer_cancel", "my_ticket"),
    Resale(R.string.content_resale, "resale", "resale", "my_ticket"),
    MyTicketList(R.string.content_my_ticket_list, "my_ticket_list", "my_ticket_list", "my_ticket"),
    ReceiveRefuse(R.string.content_receive_refuse, "receive_refuse", "receive_refuse", "ticket_receive"),
    ReceiveAccept(R.string.content_receive_accept, "receive_accept", "receive_accept", "ticket_receive"),
    ReceiveSuccess(R.string.content_receive_success, "receive_success", "receive_success", "ticket_receive"),
    /**
     * The seven ReceiveER60x entries differ only by the code 601 to 607 in their id and names, all
     * under group "ticket_receive".
     */
    ReceiveER601(R.string.content_receive_er601, "receive_ER601", "receive_ER601", "ticket_receive"),
    ReceiveER602(R.string.content_receive_er602, "receive_ER602", "receive_ER602", "ticket_receive"),
    ReceiveER603(R.string.content_receive_er603, "receive_ER603", "receive_ER603", "ticket_receive"),
    ReceiveER604(R.string.content_receive_er604, "receive_ER604", "receive_ER604", "ticket_receive"),
    ReceiveER605(R.string.content_receive_er605, "receive_ER605", "receive_ER605", "ticket_receive"),
    ReceiveER606(R.string.content_receive_er606, "receive_ER606", "receive_ER606", "ticket_receive"),
    ReceiveER607(R.string.content_receive_er607, "receive_ER607", "receive_ER607", "ticket_receive"),
    ReadCancel(R.string.content_read_cancel, "read_cancel", "read_cancel", "ticket_read"),
    ReadRead(R.string.content_read_read, "read_read", "read_read", "ticket_read"),
    ReadSuccess(R.string.content_read_success, "read_success", "read_success", "ticket_read"),

    RService(R.string.content_r_service, "Rservice", "Rservice", "Rservice"),
    /**
     * RemindSelectLogin shares SelectLogin's action "login" and group "login" but has its own id
     * and page name.
     */
    RemindSelectLogin(R.string.content_remind_select_login, "login", "remind_before_login", "login"),

    /**
     * MyPage entries log a tap with page name and page group set to the same mypage_ string, so
     * each forms its own group.
     */
    MyPageMembershipInformation(R.string.content_my_page_membership_information, "tap", "mypage_memberinformation", "mypage_memberinformation"),
    MyPageNotice(R.string.content_my_page_notice, "tap", "mypage_notice", "mypage_notice"),
    MyPageMyHero(R.string.content_my_page_my_hero, "tap", "mypage_myhero", "mypage_myhero"),
    MyPageMembersCardButton(R.string.content_my_page_members_card_button, "tap", "mypage_memberscard_button", "mypage_memberscard_button"),
    MyPageCouponButton(R.string.content_my_page_coupon_button, "tap", "mypage_coupon_button", "mypage_coupon_button"),
    MyPageRPayButton(R.string.content_my_page_r_pay_button, "tap", "mypage_rpay_button", "mypage_rpay_button"),
    MyPageTopBanner1(R.string.content_my_page_top_banner1, "tap", "mypage_topbanner1", "mypage_topbanner1"),
    MyPageTopBanner2(R.string.content_my_page_top_banner2, "tap", "mypage_topbanner2", "mypage_topbanner2"),
    MyPageCouponShowList(R.string.content_my_page_coupon_show_list, "tap", "mypage_coupon_showlist", "mypage_coupon_showlist"),
    MyPageCouponTicketPlus(R.string.content_my_page_coupon_ticket_plus, "tap", "mypage_coupon_ticket_plus", "mypage_coupon_ticket_plus"),
    MyPageCouponGoodsPlus(R.string.content_my_page_coupon_goods_plus, "tap", "mypage_coupon_goods_plus", "mypage_coupon_goods_plus"),
    MyPageCouponGourmetPlus(R.string.content_my_page_coupon_gourmet_plus, "tap", "mypage_coupon_gourmet_plus", "mypage_coupon_gourmet_plus"),
    MyPageCouponSpecialPlus(R.string.content_my_page_coupon_special_plus, "tap", "mypage_coupon_special_plus", "mypage_coupon_special_plus"),
    MyPageCouponDetail(R.string.content_my_page_coupon_detail, "tap", "mypage_coupon_detail", "mypage_coupon_detail"),
    MyPageNextBonusMoreDetail(R.string.content_my_page_next_bonus_more_detail, "tap", "mypage_nextbonus_moredetail", "mypage_nextbonus_moredetail"),
    MyPageNextBonusDetail(R.string.content_my_page_next_bonus_detail, "tap", "mypage_nextbonus_detail", "mypage_nextbonus_detail"),
    MyPageAttendanceResultsShowList(R.string.content_my_page_attendance_results_show_list, "tap", "mypage_attendanceresults_showlist", "mypage_attendanceresults_showlist"),
    MyPageMyMemoryShowList(R.string.content_my_page_my_memory_show_list, "tap", "mypage_mymemory_showlist", "mypage_mymemory_showlist"),
    MyPageMyMemoryPlan(R.string.content_my_page_my_memory_plan, "tap", "mypage_mymemory_plan", "mypage_mymemory_plan"),
    MyPageEventShowList(R.string.content_my_page_event_show_list, "tap", "mypage_event_showlist", "mypage_event_showlist"),
    MyPageEventDetail(R.string.content_my_page_event_detail, "tap", "mypage_event_detail", "mypage_event_detail"),

    MyTicketEvent(R.string.content_my_ticket_event, "tap", "myticket_event", "myticket_event"),

    HomePlayerPosition(R.string.content_home_player_position, "tap", "home_positionlp", "home_positionlp"),

    /**
     * Each Show entry has a matching Button entry below whose page name and group add a _button
     * suffix.
     */
    AppealModalShowArticle(R.string.content_appeal_modal_show_article, "tap", "appealmodal_article", "appealmodal_article"),
    AppealModalShowTicket(R.string.content_appeal_modal_show_ticket, "tap", "appealmodal_ticket", "appealmodal_ticket"),
    AppealModalShowAppKuji(R.string.content_appeal_modal_show_app_kuji, "tap", "appealmodal_appkuji", "appealmodal_appkuji"),
    AppealModalShowMyHero(R.string.content_appeal_modal_show_my_hero, "tap", "appealmodal_myhero", "appealmodal_myhero"),

    AppealModalButtonArticle(R.string.content_appeal_modal_button_article, "tap", "appealmodal_article_button", "appealmodal_article_button"),
    AppealModalButtonTicket(R.string.content_appeal_modal_button_ticket, "tap", "appealmodal_ticket_button", "appealmodal_ticket_button"),
    AppealModalButtonAppKuji(R.string.content_appeal_modal_button_app_kuji, "tap", "appealmodal_appkuji_button", "appealmodal_appkuji_button"),
    AppealModalButtonMyHero(R.string.content_appeal_modal_button_my_hero, "tap", "appealmodal_myhero_button", "appealmodal_myhero_button"),

    /**
     * Option taps and the poll button log separately as home_pollselect and home_pollbutton.
     */
    HomePollMoreThanFiveOptionsOptionTap(R.string.content_home_poll_more_than_five_options_option_tap, "tap", "home_pollselect", "home_pollselect"),
    HomePollMoreThanFiveOptionsPollButtonTap(R.string.content_home_poll_more_than_five_options_poll_button_tap, "tap", "home_pollbutton", "home_pollbutton"),

    /**
     * Push-open entries log action "tap", with page name and group both set to one push_ string,
     * unlike the notification-setting entries that share group "notification".
     */
    NotificationPushHome(R.string.content_notification_push_home, "tap", "push_home", "push_home"),
    NotificationPushNavi(R.string.content_notification_push_navi, "tap", "push_navi", "push_navi"),
    NotificationPushPlan(R.string.content_notification_push_plan, "tap", "push_plan", "push_plan"),
    NotificationPushMyPage(R.string.content_notification_push_my_page, "tap", "push_mypage", "push_mypage"),
    NotificationPushMyMemoryMore(R.string.content_notification_push_my_memory_more, "tap", "push_mymemorymore", "push_mymemorymore"),
    NotificationPushMission(R.string.content_notification_push_mission, "tap", "push_mission", "push_mission"),
    NotificationPushBoatrace(R.string.content_notification_push_boatrace, "tap", "push_boatrace", "push_boatrace"),
    NotificationPushCouponList(R.string.content_notification_push_coupon_list, "tap", "push_couponlist", "push_couponlist"),
    NotificationPushInfoList(R.string.content_notification_push_info_list, "tap", "push_infolist", "push_infolist"),
    NotificationPushMyHeroRegister(R.string.content_notification_push_my_hero_register, "tap", "push_myheroregister", "push_myheroregister"),
    NotificationPushEventList(R.string.content_notification_push_event_list, "tap", "push_eventlist", "push_eventlist"),
    ;

    public String actionName;
    public String pageName;
    public String pageGroup;
    /**
     * Android string resource id used as the lookup key by equalType.
     */
    public int contentType;
    public boolean containLaunch;
    /**
     * Four-argument form used by every constant except Splash; it passes containLaunch as false.
     */
    TrackActionType(int contentType, String actionName, String pageName,
                    String pageGroup) {
        this(contentType, actionName, pageName, pageGroup, false);
    }
    TrackActionType(int contentType, String actionName, String pageName,
                    String pageGroup, boolean containLaunch) {
        this.contentType = contentType;
        this.actionName = actionName;
        this.pageName = pageName;
        this.pageGroup = pageGroup;
        this.containLaunch = containLaunch;

    }

    /**
     * Plain int comparison of the resource id; the three strings and containLaunch are not
     * consulted.
     */
    public boolean equalType(int contentType) {
        return this.contentType == contentType;
    }
}
