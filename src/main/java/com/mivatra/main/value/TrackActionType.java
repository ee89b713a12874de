package com.mivatra.main.value;

/**
 * A tracking entry is a contentType value plus action, page and page-group names. Declaration
 * order sets the values() order.
 */
public enum TrackActionType {
    /**
     * The only entry built with containLaunch set to true. Every other entry uses the
     * four-argument constructor.
     */
    Splash(2131886353, "splash", "splash", "splash", true),
    HeaderOther(2131886318, "tap", "other", "header"),
    HeaderEgb(2131886246, "tap", "EGB", "header"),
    HeaderLogin(2131886133, "tap", "login", "header"),

    TabHome(2131886132, "tap", "home", "home"),
    TabPlayer(2131886138, "tap", "player", "player"),
    TabStadium(2131886137, "tap", "navi", "navi"),
    TabPlan(2131886135, "tap", "plan", "plan"),
    TabMyPage(2131886134, "tap", "mypage", "mypage"),

    TabHeaderFC(2131886243, "tap", "header_fc", "header"),
    TabHeaderMission(2131886244, "tap", "header_mission", "header"),
    TabHeaderTicket(2131886245, "tap", "header_ticket", "header"),

    ToMission(2131886468, "tap", "mission", "mission"),
    ClickMissionBtn(2131886469, "tap", "mission_action", "mission"),
    ClickMissionDetail(2131886470, "tap", "mission_detail", "mission"),

    SnsTwitter(2131886697, "tap", "twitter", "other"),
    SnsInstagram(2131886695, "tap", "instagram", "other"),
    SnsYouTube(2131886699, "tap", "youtube", "other"),
    SnsViber(2131886698, "tap", "viber", "other"),
    SnsTikTok(2131886696, "tap", "tiktok", "other"),

    /**
     * The notification-setting entries use the action "change" rather than "tap".
     */
    NotificationAll(2131886568, "change", "allow", "notification"),
    NotificationStarter(2131886702, "change", "starter", "notification"),
    NotificationBegin(2131886235, "change", "begin", "notification"),
    NotificationRound5(2131886231, "change", "round5", "notification"),
    NotificationResult(2131886234, "change", "result", "notification"),
    NotificationHomerun(2131886251, "change", "homerun", "notification"),
    NotificationGameCancelled(2131886233, "change", "cancel", "notification"),
    NotificationBoatrace(2131886129, "change", "boatrace", "notification"),
    NotificationTeamPlayer(2131886704, "change", "teamplayer", "notification"),
    NotificationGoods(2131886706, "change", "goods", "notification"),
    NotificationCampaign(2131886255, "change", "campaign", "notification"),

    AccountPush(2131886476, "tap", "notification", "other"),
    AccountLogin(2131886474, "tap", "other_login", "login"),
    AccountLogout(2131886475, "tap", "other_logout", "login"),

    Schedule(2131886346, "schedule", "schedule", "schedule"),
    SaveToCalendar(2131886620, "tap", "calendar", "plan"),
    /**
     * Has the same contentType as SnsViber, so equalType matches both. A search of values()
     * reaches SnsViber first.
     */
    ScheduleViber(2131886698, "tap", "viber", "plan"),

    Config(2131886283, "config", "config", "config"),
    Policy(2131886315, "policy", "policy", "other"),

    /**
     * EagleCh and EagleChPlay share action and group, differing only in contentType and page name.
     */
    EagleCh(2131886280, "eaglesch", "eaglesch_view", "eaglesch"),
    EagleChPlay(2131886281, "eaglesch", "eaglesch_play", "eaglesch"),

    RPay(2131886426, "rpay", "rpay", "rpay"),
    REdy(2131886425, "edy", "edy", "edy"),

    /**
     * Its contentType equals the event that IntentUtil.showContent sends for its early-return
     * login type.
     */
    SelectLogin(2131886349, "login", "before_login", "login"),
    TicketMyPage(2131886362, "ticket", "ticket", "ticket"),
    TicketItem(2131886361, "each_my_ticket", "each_my_ticket", "ticket_list"),
    ReadPaperTicketList(2131886331, "read_paperticket_list", "read_paperticket_list", "ticket_list"),
    ReadPaperTicketDetails(2131886330, "read_paperticket_details", "read_paperticket_details", "my_ticket"),
    Transfer(2131886365, "transfer", "transfer", "my_ticket"),
    TransferCancel(2131886366, "transfer_cancel", "transfer_cancel", "my_ticket"),
    Resale(2131886345, "resale", "resale", "my_ticket"),
    MyTicketList(2131886319, "my_ticket_list", "my_ticket_list", "my_ticket"),
    ReceiveRefuse(2131886342, "receive_refuse", "receive_refuse", "ticket_receive"),
    ReceiveAccept(2131886334, "receive_accept", "receive_accept", "ticket_receive"),
    ReceiveSuccess(2131886343, "receive_success", "receive_success", "ticket_receive"),
    /**
     * ER601 to ER607 keep the upper-case code in both the action and the page name.
     */
    ReceiveER601(2131886335, "receive_ER601", "receive_ER601", "ticket_receive"),
    ReceiveER602(2131886336, "receive_ER602", "receive_ER602", "ticket_receive"),
    ReceiveER603(2131886337, "receive_ER603", "receive_ER603", "ticket_receive"),
    ReceiveER604(2131886338, "receive_ER604", "receive_ER604", "ticket_receive"),
    ReceiveER605(2131886339, "receive_ER605", "receive_ER605", "ticket_receive"),
    ReceiveER606(2131886340, "receive_ER606", "receive_ER606", "ticket_receive"),
    ReceiveER607(2131886341, "receive_ER607", "receive_ER607", "ticket_receive"),
    ReadCancel(2131886329, "read_cancel", "read_cancel", "ticket_read"),
    ReadRead(2131886332, "read_read", "read_read", "ticket_read"),
    ReadSuccess(2131886333, "read_success", "read_success", "ticket_read"),

    RService(2131886326, "Rservice", "Rservice", "Rservice"),
    RemindSelectLogin(2131886344, "login", "remind_before_login", "login"),

    /**
     * In this block and those below, the page name and page group are the same string.
     */
    MyPageMembershipInformation(2131886597, "tap", "mypage_memberinformation", "mypage_memberinformation"),
    MyPageNotice(2131886604, "tap", "mypage_notice", "mypage_notice"),
    MyPageMyHero(2131886599, "tap", "mypage_myhero", "mypage_myhero"),
    MyPageMembersCardButton(2131886598, "tap", "mypage_memberscard_button", "mypage_memberscard_button"),
    MyPageCouponButton(2131886588, "tap", "mypage_coupon_button", "mypage_coupon_button"),
    MyPageRPayButton(2131886605, "tap", "mypage_rpay_button", "mypage_rpay_button"),
    MyPageTopBanner1(2131886606, "tap", "mypage_topbanner1", "mypage_topbanner1"),
    MyPageTopBanner2(2131886607, "tap", "mypage_topbanner2", "mypage_topbanner2"),
    MyPageCouponShowList(2131886592, "tap", "mypage_coupon_showlist", "mypage_coupon_showlist"),
    MyPageCouponTicketPlus(2131886594, "tap", "mypage_coupon_ticket_plus", "mypage_coupon_ticket_plus"),
    MyPageCouponGoodsPlus(2131886590, "tap", "mypage_coupon_goods_plus", "mypage_coupon_goods_plus"),
    MyPageCouponGourmetPlus(2131886591, "tap", "mypage_coupon_gourmet_plus", "mypage_coupon_gourmet_plus"),
    MyPageCouponSpecialPlus(2131886593, "tap", "mypage_coupon_special_plus", "mypage_coupon_special_plus"),
    MyPageCouponDetail(2131886589, "tap", "mypage_coupon_detail", "mypage_coupon_detail"),
    MyPageNextBonusMoreDetail(2131886603, "tap", "mypage_nextbonus_moredetail", "mypage_nextbonus_moredetail"),
    MyPageNextBonusDetail(2131886602, "tap", "mypage_nextbonus_detail", "mypage_nextbonus_detail"),
    MyPageAttendanceResultsShowList(2131886587, "tap", "mypage_attendanceresults_showlist", "mypage_attendanceresults_showlist"),
    MyPageMyMemoryShowList(2131886601, "tap", "mypage_mymemory_showlist", "mypage_mymemory_showlist"),
    MyPageMyMemoryPlan(2131886600, "tap", "mypage_mymemory_plan", "mypage_mymemory_plan"),
    MyPageEventShowList(2131886596, "tap", "mypage_event_showlist", "mypage_event_showlist"),
    MyPageEventDetail(2131886595, "tap", "mypage_event_detail", "mypage_event_detail"),

    MyTicketEvent(2131886608, "tap", "myticket_event", "myticket_event"),

    HomePlayerPosition(2131886584, "tap", "home_positionlp", "home_positionlp"),

    AppealModalShowArticle(2131886578, "tap", "appealmodal_article", "appealmodal_article"),
    AppealModalShowTicket(2131886582, "tap", "appealmodal_ticket", "appealmodal_ticket"),
    AppealModalShowAppKuji(2131886576, "tap", "appealmodal_appkuji", "appealmodal_appkuji"),
    AppealModalShowMyHero(2131886580, "tap", "appealmodal_myhero", "appealmodal_myhero"),

    AppealModalButtonArticle(2131886579, "tap", "appealmodal_article_button", "appealmodal_article_button"),
    AppealModalButtonTicket(2131886583, "tap", "appealmodal_ticket_button", "appealmodal_ticket_button"),
    AppealModalButtonAppKuji(2131886577, "tap", "appealmodal_appkuji_button", "appealmodal_appkuji_button"),
    AppealModalButtonMyHero(2131886581, "tap", "appealmodal_myhero_button", "appealmodal_myhero_button"),

    HomePollMoreThanFiveOptionsOptionTap(2131886586, "tap", "home_pollselect", "home_pollselect"),
    HomePollMoreThanFiveOptionsPollButtonTap(2131886585, "tap", "home_pollbutton", "home_pollbutton"),

    /**
     * Push-tap entries use "tap" with a "push_" prefix for both the page name and the group.
     */
    NotificationPushHome(2131886612, "tap", "push_home", "push_home"),
    NotificationPushNavi(2131886618, "tap", "push_navi", "push_navi"),
    NotificationPushPlan(2131886619, "tap", "push_plan", "push_plan"),
    NotificationPushMyPage(2131886617, "tap", "push_mypage", "push_mypage"),
    NotificationPushMyMemoryMore(2131886616, "tap", "push_mymemorymore", "push_mymemorymore"),
    NotificationPushMission(2131886614, "tap", "push_mission", "push_mission"),
    NotificationPushBoatrace(2131886609, "tap", "push_boatrace", "push_boatrace"),
    NotificationPushCouponList(2131886610, "tap", "push_couponlist", "push_couponlist"),
    NotificationPushInfoList(2131886613, "tap", "push_infolist", "push_infolist"),
    NotificationPushMyHeroRegister(2131886615, "tap", "push_myheroregister", "push_myheroregister"),
    NotificationPushEventList(2131886611, "tap", "push_eventlist", "push_eventlist"),
    ;

    /**
     * These fields are public and not final, so a write changes the shared constant for the whole
     * process.
     */
    public String actionName;
    public String pageName;
    public String pageGroup;
    public int contentType;
    public boolean containLaunch;
    /**
     * Shortcut that sets containLaunch to false.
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
     * Compares only contentType, so names, group and containLaunch play no part.
     */
    public boolean equalType(int contentType) {
        return this.contentType == contentType;
    }
}
