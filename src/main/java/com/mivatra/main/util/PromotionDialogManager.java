/*
 * Shows a reused bottom-sheet promotion dialog for a requested action key, using two JSON maps in
 * the promotion_data preferences: promotion_action maps keys to Action entries, and
 * promotion_modal maps modal names to their content. show() checks that the entry is enabled,
 * settles clashes with a dialog already on screen by priority, and applies install-age and
 * repeat-interval date rules. It then binds the title, button, subtitle, close button and image,
 * and displays the dialog. A shared instance keeps the dialog, its views, the latest activity and
 * the last shown Action between calls. Click handlers navigate through ContentNavigator, and most
 * also dismiss the dialog and restore text sizes.
 */
package com.mivatra.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivatra.MivaTraApplication;
import com.mivatra.main.content.view.AutoSizeTextView;
import com.mivatra.main.model.promotion_modal.Action;
import com.mivatra.main.model.promotion_modal.Modal;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.value.TrackActionType;
import com.bumptech.glide.Glide;
import com.cj.coroutines.CoKt;
import com.cj.coroutines.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import com.mivatra.R;

public class PromotionDialogManager {
    public static String planWebViewAction = "PLAN_PLAN_WEBVIEW";
    public static String boatRaceNaviAction = "NAVI_BOATRACE";

    public static  String gameResultMoviesAction = "HOME_GAME_RESULT_MOVIES";
    public static  String articleWebViewAction = "HOME_ARTICLE_WEBVIEW";
    public static  String lotteryAction = "HOME_LOTTERY";
    public static  String myMemoryListAction = "MYPAGE_MYMEMORY_LIST";

    /**
     * Key of the long-use entry in the action map. Requesting its modal switches the analytics
     * flag off, and closing the dialog re-requests this key while that flag is still on.
     */
    public static String appLongUseAction = "APP_LONG_USE";

    /**
     * Built in show() for one activity and reused until that activity is finishing or destroyed;
     * null before the first show.
     */
    private BottomSheetDialog dialog;
    private ImageView closeButton, backgroundImage, subtitleArrow;
    private AutoSizeTextView titleView, subtitleView, buttonView;
    /**
     * Activity passed to the latest show call. It is used to detect a dead owner, to send
     * analytics and to read preferences in showModalDelayed.
     */
    private Context context;

    // Entry point used by PromotionButtonClickListener for the main button.
    public static void handleButtonClick(PromotionDialogManager manager, Activity activity, String selector, String url, String pageTitle, String modal, View v) {
        manager.navigateAndDismiss(activity, selector, url, pageTitle, modal, v);
    }

    private static PromotionDialogManager instance;

    /**
     * Set only after every check in show() passes. currentAction is what a later request is
     * compared with while the dialog is still visible.
     */
    private Modal currentModal;
    private Action currentAction;

    /**
     * The first construction registers itself, so later getInstance calls return that object and
     * share its dialog and state.
     */
    private PromotionDialogManager() {
        if (instance == null) {
            instance = this;
        }
    }

    public static PromotionDialogManager getInstance() {
        return instance == null ? new PromotionDialogManager() : instance;
    }



    /**
     * Returns null if the modal was never shown, or an empty string after clearLastShownDate;
     * isDateRequirementMet treats both as never shown.
     */
    private String getLastShownDate(Activity activity, String modal) {
        SharedPreferences prefs = activity.getSharedPreferences("promotion_data", Context.MODE_PRIVATE);
        return prefs.getString(modal + "_LAST_SHOWN_DATE", null);
    }

    /**
     * Read from a separate preferences file; the empty default cannot be parsed, so
     * isDateRequirementMet returns false and no dialog appears until this date is stored.
     */
    private String getFeatureUpdatedDate(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
        return preferences.getString("feature_promotion_modal_updated_date", "");
    }

    private void clearLastShownDate(Activity activity, String modal) {
        // Writes an empty string instead of removing the key, which the date check reads as
        // 1970/01/01, so the repeat interval no longer blocks this modal.
        saveLastShownDate(activity, modal, "");
    }

    /**
     * Main-button path: navigates, records a button tap for modal, then dismisses and resets text
     * sizes.
     */
    private void navigateAndDismiss(Activity activity, String selector, String url, String pageTitle, String modal, View v) {
        ContentNavigator.getInstance()
            .selectContent(activity, selector, url, pageTitle);
        trackAppealModal(false, modal);
        dialog.dismiss();
        resetTextSizes();
    }

    /**
     * Same steps as navigateAndDismiss; used by the main button for selectors that need no URL.
     */
    private void navigateAndDismissTracked(Activity activity, String selector, String url, String pageTitle, String modal, View v) {
        ContentNavigator.getInstance()
            .selectContent(activity, selector, url, pageTitle);
        trackAppealModal(false, modal);
        dialog.dismiss();
        resetTextSizes();
    }

    /**
     * Subtitle path for the update and perform-action selectors: navigates but leaves the dialog
     * open and records nothing.
     */
    private static void navigateOnly(Activity activity, String selector, String url, String pageTitleV, View v) {
        ContentNavigator.getInstance()
            .selectContent(activity, selector, url, pageTitleV);
    }

    /**
     * Subtitle path for in-app selectors: dismisses without recording a tap.
     */
    private void navigateAndDismissSimple(Activity activity, String selector, String url, String pageTitle, View v) {
        ContentNavigator.getInstance()
            .selectContent(activity, selector, url, pageTitle);
        dialog.dismiss();
        resetTextSizes();
    }

    /**
     * While the analytics flag is on, closing requests the long-use dialog; showing that dialog
     * turns the flag off, so it is requested only once per enabled period.
     */
    private void onCloseClicked(Activity activity, View v) {
        dialog.dismiss();
        if (MivaTraApplication.isAnalyticsEnabled()) {
            getInstance().show(activity, appLongUseAction);
        }
        resetTextSizes();
    }
    
    /**
     * Both rules must hold. With daysAfterInstalled 3, the dialog is allowed from midnight three
     * days after the stored update date. With daysInterval 7 and a last display on day D, it is
     * allowed again from the start of day D+8. Dates parse to local midnight, and the current
     * instant must be at or after each boundary.
     */
    private boolean isDateRequirementMet(int daysAfterInstalled, int daysInterval, String dateUpdateFirstOpen, String dateLastTimeDisplayed) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
            // A missing or cleared date becomes the epoch, so the interval rule always passes.
            dateLastTimeDisplayed = dateLastTimeDisplayed == null || dateLastTimeDisplayed.isEmpty() ? "1970/01/01" : dateLastTimeDisplayed;

            EventTracker.getInstance().logEvent(
                "664, check requirements of promotion dialog, daysAfterInstalled:"
                    + daysAfterInstalled + ", daysInterval:"
                    + daysInterval + ", dateUpdateFirstOpen:"
                    + dateUpdateFirstOpen + ", dateLastTimeDisplayed:"
                    + dateLastTimeDisplayed
            );

            Date firstInstalledDate = dateFormat.parse(dateUpdateFirstOpen);
            Date lastTimeDisplayedDate  = dateFormat.parse(dateLastTimeDisplayed);
            Date currentTime = new Date();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(firstInstalledDate);
            calendar.add(Calendar.DAY_OF_YEAR, daysAfterInstalled);
            Date afterInstallDate = calendar.getTime();
            boolean isDateMeetRequirementForAfterInstallDate = currentTime.after(afterInstallDate) || currentTime.equals(afterInstallDate);

            calendar.setTime(lastTimeDisplayedDate);
            calendar.add(Calendar.DAY_OF_YEAR, daysInterval + 1);
            Date displayedPlusIntervalDate = calendar.getTime();
            boolean isDateMeetRequirementForDisplayWithIntervalDate = currentTime.after(displayedPlusIntervalDate) || currentTime.equals(displayedPlusIntervalDate);

            return isDateMeetRequirementForAfterInstallDate && isDateMeetRequirementForDisplayWithIntervalDate;
        } catch (Exception e) {
            EventTracker.getInstance().logEvent("664, exception occurred when checking promotion dialog date valid. error:");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each failed check returns quietly, and every exception is logged and swallowed, so callers
     * learn nothing about the outcome.
     */
    public void show(Activity activity, String modal) {
        if (modal == null) {
            return;
        }
        try {
            EventTracker.getInstance().logEvent("===============\n664, showing dialog of:" + modal);
            // True only when the views belong to a different activity that is finishing or
            // destroyed; a dialog built by another live activity is kept and reused.
            boolean ownerGone = context instanceof Activity && context != activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
            this.context = activity;
            // The dialog and its views are built once and reused until the activity that built
            // them is gone. Every other call only rebinds texts and listeners.
            if (dialog == null || ownerGone) {
                dialog = new BottomSheetDialog(activity);
                View contentView = View.inflate(activity, R.layout.dialog_promotion, null);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(contentView);

                // The framework's sheet container is cleared so only the inflated layout draws a
                // background.
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    bottomSheet.setBackgroundResource(android.R.color.transparent);
                }

                closeButton = contentView.findViewById(R.id.close_button);
                backgroundImage = contentView.findViewById(R.id.background_image);
                titleView = contentView.findViewById(R.id.title_view);
                buttonView = contentView.findViewById(R.id.button_view);
                subtitleView = contentView.findViewById(R.id.subtitle_view);
                subtitleArrow = contentView.findViewById(R.id.subtitle_arrow);

                // Every dismissal path later calls resetTextSizes to put back sizes 22, 15 and 12
                // on these reused views.
                titleView.setMaxLine(1);
                buttonView.setMaxLine(1);
                subtitleView.setMaxLine(1);
            }

            MivaTraApplication.setPromotionAction(null);
            SharedPreferences prefs = activity.getSharedPreferences("promotion_data", Context.MODE_PRIVATE);
            String currentDate = CalendarUtils.formatSlashDate(new Date());
            // A missing or empty action map means no promotion can be shown.
            String promotionActions = prefs.getString("promotion_action", null);
            if (promotionActions == null || promotionActions.isEmpty()) return;

            Gson gson = new Gson();
            Type typeAction = new TypeToken<Map<String, Action>>() {}.getType();
            Map<String, Action> actionMap = gson.fromJson(promotionActions, typeAction);
            Action action = actionMap.get(modal);
            if (action == null) return;

            EventTracker.getInstance().logEvent("664, check requirements of promotion dialog, isEnabled:" + action.isEnabled);

            if (!action.isEnabled) return;

            // Looked up separately because whether a request targets the long-use modal changes
            // both the analytics flag and the priority handling below.
            Action actionAppLongUse = actionMap.get(appLongUseAction);

            long currentTimeStamp = System.currentTimeMillis();

            EventTracker.getInstance().logEvent("664, check requirements of promotion dialog, currentAction:" + currentAction);

            if (dialog.isShowing()) {
                // Defaults to now, so without a stored time the difference is at most zero and the
                // request goes on to the priority check.
                long lastTimeDisplayDialog = prefs.getLong("promotion_dialog_show_time", System.currentTimeMillis());
                long timeDiffFromLastPvDialog = currentTimeStamp - lastTimeDisplayDialog;
                // Only requests arriving within 750 ms of the visible dialog compete with it. A
                // request at +500 ms is compared by priority, while one at +1000 ms is dropped.
                if (timeDiffFromLastPvDialog > 750) {
                    EventTracker.getInstance().logEvent("664, current dialog showing, interval greater than 750ms, latter dialog should not be shown");
                    return;
                }

                String postponeModal = actionAppLongUse != null ? actionAppLongUse.modal : null;

                if (currentAction != null) {
                    EventTracker.getInstance().logEvent("664, check requirements of promotion dialog, currentAction priority:" + currentAction.getPriority() + ", action Priority:" + action.getPriority());

                    // A smaller priority number wins, so here the visible dialog stays. If the
                    // losing request is the long-use modal, the flag is switched off and today is
                    // saved as its last-shown date, which starts its interval as if it had been
                    // shown.
                    if (currentAction.getPriority() < action.getPriority()) {
                        if (actionAppLongUse != null && Objects.equals(actionAppLongUse.getModal(), action.getModal())) {
                            MivaTraApplication.setAnalyticsEnabled(false);
                            saveLastShownDate(activity, postponeModal, currentDate);
                        }
                        return;
                    } else if(currentAction.getPriority() == action.getPriority()) {
                        if (actionAppLongUse != null && Objects.equals(actionAppLongUse.getModal(), currentAction.getModal())) {
                            return;
                        }
                        showModalDelayed(activity, currentAction);
                    } else {
                        // When the new request has a smaller number it replaces the visible one.
                        // The long-use modal keeps its saved date, while any other replaced modal
                        // has its date cleared.
                        if (actionAppLongUse != null && Objects.equals(actionAppLongUse.getModal(), currentAction.getModal())) {
                            //show now
                        } else {
                            showModalDelayed(activity, currentAction);
                        }
                    }
                }
            }
            SharedPreferences.Editor promotionDataEditor = prefs.edit();
            // Written ahead of the modal and date checks below; this time opens the 750 ms window
            // for the next request.
            promotionDataEditor.putLong("promotion_dialog_show_time", currentTimeStamp).apply();

            // Turned off even if later checks stop this request, so closing a dialog will not
            // re-request the long-use modal.
            if (actionAppLongUse != null && Objects.equals(actionAppLongUse.getModal(), action.getModal())) {
                MivaTraApplication.setAnalyticsEnabled(false);
            }

            String modals = prefs.getString("promotion_modal", null);
            if (modals == null || modals.isEmpty()) return;

            Type modalType = new TypeToken<Map<String, Modal>>() {}.getType();
            // Action.modal names an entry in this second map, and the date and content rules come
            // from that entry.
            Map<String, Modal> modalMap = gson.fromJson(modals, modalType);

            String fetchModal = action.getModal();
            Modal modalData = modalMap.get(fetchModal);
            if (modalData == null) return;

            String updatedFeaturePromotionModalDate = getFeatureUpdatedDate(activity);
            // Keyed by the modal name rather than the action key, so actions sharing a modal share
            // one interval.
            String lastTimeDisplayed = getLastShownDate(activity, fetchModal);
            int daysAfterInstalled = action.getDaysAfterInstalled();
            int daysInterval = modalData.getDaysInterval();
            boolean isDateMeetRequirement = isDateRequirementMet(daysAfterInstalled, daysInterval, updatedFeaturePromotionModalDate, lastTimeDisplayed);

            EventTracker.getInstance().logEvent("664, check requirements of promotion dialog, isDateMeetRequirement:" + isDateMeetRequirement);

            if (!isDateMeetRequirement) return;

            // Incomplete modal data also dismisses whatever the dialog currently shows.
            if (modalData.getTitle() == null || modalData.getTitle().isEmpty()) {
                dialog.dismiss();
                resetTextSizes();
                return;
            }

            titleView.setText(modalData.getTitle());

            Modal.Button button = modalData.getButton();
            if (button == null) {
                dialog.dismiss();
                resetTextSizes();
                return;
            }

            String buttonTitle = button.buttonTitle;
            String selector = button.selector;
            String pageTitle = button.getPageTitle();
            String validUrl = button.url;

            // A button needs both a title and a selector; a null or empty URL is allowed only for
            // in-app selectors.
            if (buttonTitle == null || selector == null || buttonTitle.isEmpty() || selector.isEmpty()) {
                dialog.dismiss();
                resetTextSizes();
                return;
            }

            // The update and perform-action selectors require a valid URL and go through
            // PromotionButtonClickListener.
            if (selector.equals(activity.getString(R.string.promotion_selector_update) ) || selector.equals(activity.getString(R.string.promotion_selector_perform_action))) {
                if (validUrl == null || !URLUtil.isValidUrl(validUrl)) {
                    dialog.dismiss();
                    resetTextSizes();
                    return;
                }

                buttonView.setText(buttonTitle);
                buttonView.setOnClickListener(new PromotionButtonClickListener(this, activity, selector, validUrl, pageTitle, fetchModal));
            } else {
                if (pageTitle == null || pageTitle.isEmpty()) {
                    // Only the game-result-movies selector gets a default title; any other
                    // selector keeps its null or empty one.
                    pageTitle = selector.equals(activity.getString(R.string.promotion_selector_game_result_movies))
                        ? activity.getString(R.string.promotion_ss_recent_result_list)
                        : pageTitle;
                }

                // A final copy is needed because the lambda cannot capture pageTitle after it has
                // been reassigned.
                final String finalPageTitle = pageTitle;
                buttonView.setText(buttonTitle);
                buttonView.setOnClickListener(v -> navigateAndDismissTracked(activity, selector, validUrl, finalPageTitle, fetchModal, v));
            }

            Modal.Button subtitle = modalData.getSubtitle();

            // Every branch sets visibility itself, because the reused views still carry the
            // previous modal's state; INVISIBLE keeps the layout's space.
            if (subtitle == null) {
                subtitleView.setVisibility(View.INVISIBLE);
                subtitleArrow.setVisibility(View.INVISIBLE);
            } else {
                String subtitleButtonTitle = subtitle.buttonTitle;
                String subtitleSelector = subtitle.selector;
                String subtitlePageTitle = subtitle.getPageTitle();
                String subtitleUrl = subtitle.url;

                if (subtitleButtonTitle == null || subtitleSelector == null || subtitleButtonTitle.isEmpty() || subtitleSelector.isEmpty()) {
                    subtitleView.setVisibility(View.INVISIBLE);
                    subtitleArrow.setVisibility(View.INVISIBLE);
                } else {
                    if (!subtitleSelector.equals(activity.getString(R.string.promotion_selector_update)) && !subtitleSelector.equals(activity.getString(R.string.promotion_selector_perform_action))) {
                        // Same title fallback as the main button; the other subtitle branch passes
                        // the raw subtitlePageTitle.
                        final String subtitleFinalPageTitle = subtitlePageTitle != null && !subtitlePageTitle.isEmpty()
                                ? subtitlePageTitle
                                : (subtitleSelector.equals(activity.getString(R.string.promotion_selector_game_result_movies))
                                    ? activity.getString(R.string.promotion_ss_recent_result_list)
                                    : subtitlePageTitle);

                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleArrow.setVisibility(View.VISIBLE);
                        subtitleView.setText(subtitleButtonTitle);
                        subtitleView.setOnClickListener(v -> navigateAndDismissSimple(activity, subtitleSelector, subtitleUrl, subtitleFinalPageTitle, v));
                    } else {
                        if (subtitleUrl == null || !URLUtil.isValidUrl(subtitleUrl)) {
                            subtitleView.setVisibility(View.INVISIBLE);
                            subtitleArrow.setVisibility(View.INVISIBLE);
                        } else {
                            subtitleView.setVisibility(View.VISIBLE);
                            subtitleArrow.setVisibility(View.VISIBLE);
                            subtitleView.setText(subtitleButtonTitle);
                            subtitleView.setOnClickListener(v -> navigateOnly(activity, subtitleSelector, subtitleUrl, subtitlePageTitle, v));
                        }
                    }
                }
            }

            // Rebound on every show so the handler uses the current activity.
            closeButton.setOnClickListener(v -> onCloseClicked(activity, v));
            // Saved before display, so the repeat interval starts even if dialog.show throws.
            saveLastShownDate(activity, fetchModal, currentDate);

            String imageUrl = modalData.getBackgroundImageURL();
            Glide.with(backgroundImage).load(imageUrl).into(backgroundImage);

            // Recorded only after all checks pass, for the priority comparison on the next
            // request.
            currentAction = action;
            currentModal = modalData;

            // A failing show is only printed, and it skips the display tracking.
            try {
                dialog.show();
                trackAppealModal(true, fetchModal);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            EventTracker.getInstance().logEvent("664, Exception occurred showing promotion dialog, error:\n");
            e.printStackTrace();
        }
    }

    /**
     * Shows nothing itself: if any modal data is stored, it schedules clearing the given action's
     * last-shown date after 350 ms through CoKt.launchDelayed.
     */
    private void showModalDelayed(Activity activity, Action action) {
        final int delayInMillisecond = 350;
        SharedPreferences prefs = context.getSharedPreferences("promotion_data", Context.MODE_PRIVATE);
        String modals = prefs.getString("promotion_modal", null);

        if (modals == null || modals.isEmpty()) return;

        String modalToClear = action.getModal();
        Task clearLastShownDate = () -> clearLastShownDate(activity, modalToClear);

        CoKt.launchDelayed(clearLastShownDate, delayInMillisecond, true);
    }

    private void saveLastShownDate(Activity activity, String modal, String currentDate) {
        SharedPreferences prefs = activity.getSharedPreferences("promotion_data", Context.MODE_PRIVATE);
        // Key is the modal name plus _LAST_SHOWN_DATE, the same key that getLastShownDate reads.
        prefs.edit().putString(modal + "_LAST_SHOWN_DATE", currentDate).apply();
    }

    private void resetTextSizes() {
        // Null checks allow calls before any view has been built.
        if (titleView != null) {
            titleView.setTextSize(22);
        }
        if (buttonView != null) {
            buttonView.setTextSize(15);
        }
        if (subtitleView != null) {
            subtitleView.setTextSize(12);
        }
    }

    private void trackAppealModal(boolean isShow, String modal) {
        // Only four modal names map to an event, with isShow choosing between the display and tap
        // variants; any other name sends nothing.
        int action = -1;
        switch (modal) {
            case "APPEAL_ARTICLES":
                action = isShow ? TrackActionType.AppealModalShowArticle.contentType : TrackActionType.AppealModalButtonArticle.contentType;
                break;
            case "APPEAL_TICKET":
                action = isShow ? TrackActionType.AppealModalShowTicket.contentType : TrackActionType.AppealModalButtonTicket.contentType;
                break;
            case "APPEAL_EAGLES_LOTTERY":
                action = isShow ? TrackActionType.AppealModalShowAppKuji.contentType : TrackActionType.AppealModalButtonAppKuji.contentType;
                break;
            case "MYHERO_REGISTRATION":
                action = isShow ? TrackActionType.AppealModalShowMyHero.contentType : TrackActionType.AppealModalButtonMyHero.contentType;
                break;
        }
        if (action != -1) {
            // Uses context, which is the activity from the latest show call.
            AnalyticsUtil.getInstance().trackOpen(context, action);
        }
    }
}
