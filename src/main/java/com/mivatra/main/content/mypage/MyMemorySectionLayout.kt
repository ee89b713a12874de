/*
 * Shows the my-page memory section: a card with the user's ticket for a game this year, with date,
 * teams, scores and seat details, or a no-ticket layout otherwise. On construction
 * refreshTicketState picks a source: the TicketInfo passed in, a ticket fetch with the stored
 * token, or an OpenID login followed by that fetch. fetchTicket2 chains three asynchronous calls
 * (ticket, day game, ticket detail), and every branch ends in updateTicketView or in the no-ticket
 * layout directly. The card can be opened in a full-screen zoomable dialog and saved as an image,
 * with storage permission requested through the owning MyPageFragment. Several paths cast the
 * context to NewMainActivity, so the view only works when hosted in that activity.
 */
package com.mivatra.main.content.mypage

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast
import com.android.volley.NetworkError
import com.android.volley.VolleyError
import com.mivatra.MivaTraApplication
import com.mivatra.R
import com.mivatra.databinding.ViewMypageMymemoryBinding
import com.mivatra.main.NewMainActivity
import com.mivatra.main.content.schedule.OpenIdLoginHelper
import com.mivatra.main.model.schedule.ScheduleModel
import com.mivatra.main.model.ticket.TicketInfo
import com.mivatra.main.model.ticket.TicketModel
import com.mivatra.main.model.user.UserModel
import com.mivatra.main.navigation.NavigationState
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.util.ApiEndpoints
import com.mivatra.main.util.DateFormats
import com.mivatra.main.util.DisplayUtils
import com.mivatra.main.util.ErrorDialogs
import com.mivatra.main.util.PromotionDialogManager
import com.mivatra.main.util.Team
import com.mivatra.main.util.TicketImageSaver
import com.mivatra.main.util.TouchImageView
import com.mivatra.main.value.TrackActionType
import com.squareup.picasso.Picasso
import java.util.Calendar
import jp.co.valvilio.sdtd.user.LoginManager

class MyMemorySectionLayout : LinearLayout {
    /**
     * Inflated in initViews, which the constructor calls, so it is set before any other method
     * runs.
     */
    private lateinit var binding: ViewMypageMymemoryBinding
    /**
     * Owner used only to request storage permissions when the save button finds them missing.
     */
    private val fragment: MyPageFragment
    /**
     * When true, the first successful updateTicketView clicks the more button so the list opens
     * straight away.
     */
    private val isToList: Boolean
    /**
     * Starts as the constructor argument; fetchTicket2 replaces it with a newly built TicketInfo
     * once ticket, game and detail have all arrived.
     */
    private var ticketInfo: TicketInfo? = null

    /**
     * The context comes from the fragment, so the fragment must be attached when this view is
     * built; the ticket state is resolved right away in initViews.
     */
    constructor(fragment: MyPageFragment, isToList: Boolean, ticketInfo: TicketInfo?) : super(fragment.requireContext()) {
        this.fragment = fragment
        this.isToList = isToList
        this.ticketInfo = ticketInfo
        initViews(getContext())
    }

    private fun initViews(context: Context) {
        // attachToParent true puts the inflated views inside this LinearLayout.
        binding = ViewMypageMymemoryBinding.inflate(LayoutInflater.from(context), this, true)
        setSectionTitle("マイメモリー", "一覧を見る")
        binding.myMemoryLayout.setOnClickListener { view -> showPhotoDialog(context, view) }
        binding.sectionTitle.moreButton.setOnClickListener { view -> openMyMemoriesList(context, view) }
        binding.planButton.setOnClickListener { view -> openPlanPage(context, view) }
        // Runs last, after the listeners are set, because it may show the ticket and
        // programmatically click the more button.
        refreshTicketState()
    }

    private fun refreshTicketState() {
        val isLoggedIn = LoginManager.getInstance().isLoggedIn
        val loginType = UserModel.getInstance().getLoginType(context)
        // The ticket is shown only when LoginManager reports a login and the login type is the
        // member (sso) type. Any other state shows the no-ticket layout.
        if (isLoggedIn && loginType == R.string.login_type_sso) {
            // A passed-in TicketInfo is used as is and no network call is made; one without a
            // ticketItem shows the no-ticket layout and leaves the activity's ticket untouched.
            val ticket = this.ticketInfo
            if (ticket != null) {
                if (ticket.ticketItem != null) {
                    updateTicketView(true)
                } else {
                    binding.noTicketLayout.setVisibility(VISIBLE)
                    binding.myMemoryLayout.setVisibility(GONE)
                    binding.sectionTitle.moreButton.setVisibility(GONE)
                }
            } else if (TicketModel.getInstance().hasToken()) {
                fetchTicket2()
            } else {
                fetchTicketWithLogin()
            }
        } else {
            binding.noTicketLayout.setVisibility(VISIBLE)
            binding.myMemoryLayout.setVisibility(GONE)
            binding.sectionTitle.moreButton.setVisibility(GONE)
        }
    }

    /**
     * Obtains an access token and then fetches the ticket. A NetworkError offers a retry that
     * reruns this whole method; declining the retry, or any other error, shows the no-ticket
     * layout.
     */
    private fun fetchTicketWithLogin() {
        OpenIdLoginHelper(context, object : OpenIdLoginHelper.LoginCallback {
            override fun onSuccess() {
                fetchTicket2()
            }

            override fun onFailure(error: VolleyError) {
                if (error is NetworkError) {
                    ErrorDialogs.showErrorWithRetry(context, error, {
                        fetchTicketWithLogin()
                    }, {
                        updateTicketView(false)
                    })
                } else {
                    updateTicketView(false)
                }
            }
        }).fetchAccessToken()
    }

    /**
     * Finishes a save that waited for storage permission: when granted it captures the ticket
     * layout as drawn at that moment and saves it through the activity's fragment manager; when
     * denied only a short toast is shown.
     */
    fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            val newMainActivity = context as NewMainActivity
            TicketImageSaver.saveTicketImage(
                newMainActivity.getSupportFragmentManager(),
                newMainActivity,
                TicketImageSaver.captureView(
                    binding.ticketView.ticketLayout
                )
            )
            return
        }
        Toast.makeText(context, "Please check the permission", Toast.LENGTH_SHORT).show()
    }

    /**
     * An empty title falls back to the fixed section title. An empty more text hides the more
     * button and leaves the previous moreText unchanged; otherwise the button is shown with the
     * new text.
     */
    fun setSectionTitle(title: String, moreButtonText: String) {
        if (title.length > 0) {
            binding.sectionTitle.titleText.text = title
        } else {
            binding.sectionTitle.titleText.text = "マイメモリー"
        }
        if (moreButtonText.isEmpty()) {
            binding.sectionTitle.moreButton.visibility = GONE
            return
        }
        binding.sectionTitle.moreButton.visibility = VISIBLE
        binding.sectionTitle.moreText.text = moreButtonText
    }

    /**
     * Renders the ticket card or the no-ticket layout. The card needs both hasTicket and a
     * non-null ticketInfo, so passing true with no ticketInfo still shows the no-ticket layout.
     * Either way the activity is given the current ticket, or null in the empty case.
     */
    fun updateTicketView(hasTicket: Boolean) {
        val mainActivity = binding.root.context as NewMainActivity?
        if (hasTicket && ticketInfo != null) {
            clickMoreIfRequested()
            binding.noTicketLayout.setVisibility(GONE)
            binding.myMemoryLayout.setVisibility(VISIBLE)
            binding.sectionTitle.moreButton.setVisibility(VISIBLE)
            // Either app flag auto-opens the list; openMyMemoriesList clears both flags, so this
            // auto-open stops once the list has been opened.
            if (MivaTraApplication.isInForeground || MivaTraApplication.isAppUpdated) {
                if (binding.sectionTitle.moreButton.getVisibility() == VISIBLE) {
                    binding.sectionTitle.moreButton.performClick()
                }
            }

            val displayMetrics = DisplayMetrics()
            mainActivity?.getWindowManager()?.getDefaultDisplay()?.getMetrics(displayMetrics)
            // The card width is the screen width less 16dp, and the height keeps a 1.85:1 ratio:
            // with widthPixels 1080 and dpToPx(16f) giving 48, the height is (1032 / 1.85).toInt()
            // = 557 pixels.
            val screenWidth = displayMetrics.widthPixels - DisplayUtils.dpToPx(16f)
            binding.ticketView.ticketLayout.layoutParams.height =
                (screenWidth / 1.85).toInt()

            val ticketDayBinding = binding.ticketView
            val startDate = ticketInfo?.ticketItem?.startDate

            ticketDayBinding.dayOfWeekText.text = DateFormats.formatDateEnglish(startDate, "EEEE")

            val year = DateFormats.formatDateEnglish(startDate, "-yyyy-")
            val month = DateFormats.formatDateEnglish(startDate, "MMM d")

            // trimIndent drops the blank first and last lines and the shared 16-space indent,
            // leaving two lines: the month and day, then the year between dashes.
            ticketDayBinding.dateText.text = ("\n"
                    + "                " + month + "\n"
                    + "                " + year + "\n"
                    + "                ").trimIndent()

            // The yyyyMMdd form of the start date selects the background image; the default
            // background is used while loading and on failure.
            val onlyDate =
                DateFormats.formatDateEnglish(ticketInfo?.ticketItem?.startDate, "yyyyMMdd")
            Picasso.get()
                .load(ApiEndpoints.getTicketImageUrl(onlyDate))
                .fit()
                .placeholder(R.drawable.default_bg)
                .error(R.drawable.default_bg)
                .into(ticketDayBinding.backgroundImage)

            // A missing gameResult leaves result null, which takes the default, non-winner
            // styling.
            var result: String? = null
            if (ticketInfo?.gameResult != null) {
                result = ticketInfo?.gameResult?.result
            }
            // "1" marks a won game
            if ("1" == result) {
                ticketDayBinding.ticketLayout.setBackgroundResource(R.drawable.bg_mypage_ticket_winner)
                ticketDayBinding.dayOfWeekText.setTextColor(binding.root.context.getColor(R.color.color_gold))
                ticketDayBinding.dateText.setTextColor(binding.root.context.getColor(R.color.color_gold))
            } else {
                ticketDayBinding.ticketLayout.setBackgroundResource(R.drawable.bg_mypage_ticket_default)
                ticketDayBinding.dayOfWeekText.setTextColor(binding.root.context.getColor(R.color.color_white))
                ticketDayBinding.dateText.setTextColor(binding.root.context.getColor(R.color.color_white))
            }

            Team.setTeamLogo(ticketDayBinding.homeTeamLogo, ticketInfo?.gameResult?.homeTeamID)
            Team.setTeamLogo(ticketDayBinding.visitorTeamLogo, ticketInfo?.gameResult?.visitorTeamID)

            val homeScore = ticketInfo?.gameResult?.homeScore
            // A null or empty score shows two spaces instead.
            ticketDayBinding.homeScoreText.text =
                if (TextUtils.isEmpty(homeScore)) "  " else homeScore
            val awayScore = ticketInfo?.gameResult?.visitorScore
            ticketDayBinding.visitorScoreText.text =
                if (TextUtils.isEmpty(awayScore)) "  " else awayScore

            // Null or empty detail fields become empty strings before they are shown.
            var productItemName = ticketInfo?.ticketDetail?.productItemName
            productItemName = if (TextUtils.isEmpty(productItemName)) "" else productItemName

            var gateName = ticketInfo?.ticketDetail?.gateName
            gateName = if (TextUtils.isEmpty(gateName)) "" else gateName

            var seatName = ticketInfo?.ticketDetail?.seatName
            seatName = if (TextUtils.isEmpty(seatName)) "" else seatName

            ticketDayBinding.productNameText.setMaxLines(2)
            ticketDayBinding.productNameText.text = productItemName
            ticketDayBinding.gateNameText.setMaxLines(1)
            ticketDayBinding.gateNameText.text = gateName
            ticketDayBinding.seatNameText.setMaxLines(1)
            ticketDayBinding.seatNameText.text = seatName
            // The activity keeps the ticket that is shown.
            mainActivity?.setTicketInfo(ticketInfo)
        } else {
            binding.noTicketLayout.setVisibility(VISIBLE)
            binding.myMemoryLayout.setVisibility(GONE)
            binding.sectionTitle.moreButton.setVisibility(GONE)
            mainActivity?.setTicketInfo(null as TicketInfo?)
        }
    }

    /**
     * Handles an outside request to open the list. It acts only when an app flag is set and the
     * more button is visible, records the open for analytics, then clicks the button.
     */
    fun triggerMoreAction() {
        if ((MivaTraApplication.isInForeground || MivaTraApplication.isAppUpdated) && binding.sectionTitle.moreButton.getVisibility() == VISIBLE) {
            AnalyticsUtil.getInstance().trackOpen(
                context,
                TrackActionType.NotificationPushMyMemoryMore.contentType
            )
            AnalyticsUtil.getInstance().resetActionType()
            binding.sectionTitle.moreButton.performClick()
        }
    }

    // Opens the list once when the section was created to go straight to it
    private fun clickMoreIfRequested() {
        if (this.isToList) {
            binding.sectionTitle.moreButton.performClick()
            // Clears the activity's request flag so the list is not reopened; if the host is not
            // NewMainActivity the cast fails, and that failure is only logged.
            try {
                (binding.root.context as NewMainActivity).myMemoryRequested = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fetches the ticket, and only for a game in the current calendar year goes on to fetch that
     * day's game and then the ticket detail for the ticket's venue and start date. A detail with
     * product, gate and seat all empty counts as no ticket. Each error callback and each null
     * result shows the no-ticket layout.
     */
    private fun fetchTicket2() {
        TicketModel.getInstance().fetchTicket(context, { ticketItem ->
            if (ticketItem != null) {
                val year = DateFormats.formatDateEnglish(
                    ticketItem.startDate,
                    "yyyy"
                )
                // Both sides are four-digit year strings; a ticket from any other year shows the
                // no-ticket layout.
                if (Calendar.getInstance().get(Calendar.YEAR).toString() == year) {
                    ScheduleModel.getInstance().fetchDayGame(
                        DateFormats.formatDateEnglish(
                            ticketItem.startDate,
                            "yyyyMMdd"
                        ), { gameResult ->
                            if (gameResult != null) {
                                TicketModel.getInstance().fetchTicketDetail(
                                    context,
                                    ticketItem.venueId,
                                    ticketItem.startDate, { ticketDetail ->
                                        if (ticketDetail != null) {
                                            if (TextUtils.isEmpty(ticketDetail.productItemName)
                                                && TextUtils.isEmpty(ticketDetail.gateName)
                                                && TextUtils.isEmpty(ticketDetail.seatName)
                                            ) {
                                                updateTicketView(false)
                                            } else {
                                                // The three results are kept together so later calls
                                                // to updateTicketView and the activity see the same
                                                // ticket.
                                                ticketInfo = TicketInfo()
                                                ticketInfo?.ticketItem = ticketItem
                                                ticketInfo?.gameResult = gameResult
                                                ticketInfo?.ticketDetail = ticketDetail
                                                updateTicketView(true)
                                            }
                                        } else {
                                            updateTicketView(false)
                                        }
                                    }, {
                                        updateTicketView(false)
                                    })
                            } else {
                                updateTicketView(false)
                            }
                        }, this::onDayGameError)
                } else {
                    // Unlike updateTicketView(false), these branches give the activity an empty
                    // TicketInfo rather than null.
                    binding.noTicketLayout.setVisibility(VISIBLE)
                    binding.myMemoryLayout.setVisibility(GONE)
                    binding.sectionTitle.moreButton.setVisibility(GONE)
                    val activity = binding.root.context as NewMainActivity?
                    activity?.setTicketInfo(TicketInfo())
                }
            } else {
                binding.noTicketLayout.setVisibility(VISIBLE)
                binding.myMemoryLayout.setVisibility(GONE)
                binding.sectionTitle.moreButton.setVisibility(GONE)
                val activity = binding.root.context as NewMainActivity?
                activity?.setTicketInfo(TicketInfo())
            }
        }, this::onTicketError)
    }

    /**
     * Both error handlers ignore the error details and show the no-ticket layout.
     */
    private fun onDayGameError(volleyError: VolleyError) {
        updateTicketView(false)
    }

    private fun onTicketError(volleyError: VolleyError) {
        updateTicketView(false)
    }

    /**
     * Records the tap, then asks navigation to switch to the schedule action.
     */
    private fun openPlanPage(context: Context, view: View) {
        AnalyticsUtil.getInstance().trackOpen(context, TrackActionType.MyPageMyMemoryPlan.contentType)
        AnalyticsUtil.getInstance().resetActionType()
        NavigationState.getInstance()
            .notifyEvent(R.string.action_schedule)
    }

    /**
     * Marks the user ready, sets the promotion action for the list, records the tap and starts
     * MyMemoriesActivity. Clearing both app flags afterwards stops updateTicketView and
     * triggerMoreAction from clicking the more button again.
     */
    private fun openMyMemoriesList(context: Context, view: View) {
        MivaTraApplication.setUserReady(true)
        MivaTraApplication.setPromotionAction(PromotionDialogManager.myMemoryListAction)
        AnalyticsUtil.getInstance().trackOpen(context, TrackActionType.MyPageMyMemoryShowList.contentType)
        AnalyticsUtil.getInstance().resetActionType()
        context.startActivity(
            Intent(
                context as NewMainActivity,
                MyMemoriesActivity::class.java
            )
        )
        MivaTraApplication.isInForeground = false
        MivaTraApplication.isAppUpdated = false
    }

    /**
     * Shows a full-screen dialog with a zoomable snapshot of the ticket card, captured when the
     * dialog opens. While the dialog is up, the activity's system bar drawing flag is cleared and
     * its status bar is recoloured; closePhotoDialog restores the flag.
     */
    private fun showPhotoDialog(context: Context, view: View) {
        val appCompatActivity = context as NewMainActivity
        val dialog2 = Dialog(context, R.style.MyTheme)
        dialog2.requestWindowFeature(1)
        appCompatActivity.window
            .clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val color54515 = context.getColor(R.color.color_54515)
        (context as NewMainActivity).window.setStatusBarColor(color54515)
        val inflate = View.inflate(context, R.layout.dialog_mypage_ticket, null)
        val imageView = inflate.findViewById<TouchImageView>(R.id.capture_image)
        imageView.setImageBitmap(TicketImageSaver.captureView(this.binding.ticketView.ticketLayout))
        dialog2.setContentView(inflate)
        // Tapping outside does not dismiss the dialog, so the close button is the way out that
        // restores the window.
        dialog2.setCanceledOnTouchOutside(false)
        val attributes = dialog2.window?.getAttributes()
        val displayMetrics = DisplayMetrics()
        appCompatActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Width and height are set to the full display size in pixels.
        if (attributes != null) {
            attributes.height = displayMetrics.heightPixels
        }
        if (attributes != null) {
            attributes.width = displayMetrics.widthPixels
        }
        dialog2.show()
        val findViewById = inflate.findViewById<View>(R.id.btnClose)
        val findViewById2 = inflate.findViewById<View>(R.id.dialog_fixed_confirm_yes)
        findViewById.setOnClickListener { view ->
            closePhotoDialog(
                dialog2,
                context,
                view
            )
        }
        findViewById2.setOnClickListener { view -> saveImageToStorage(context, view) }
        // While the image reports a change with true, the close and save controls are hidden;
        // false shows them again.
        imageView.setPhotoChangeListener { z -> setPhotoControlsVisible(findViewById, findViewById2, z) }
    }

    /**
     * Dismisses the dialog and then reverses the window changes made in showPhotoDialog.
     */
    private fun closePhotoDialog(dialog: Dialog, context: Context, view: View) {
        dialog.dismiss()
        (context as NewMainActivity).window
            .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val color30815 = context.getColor(R.color.color_30815)
        (context as NewMainActivity).window.setStatusBarColor(color30815)
    }

    /**
     * Picks the permission set by SDK level: from 33 the media-images permission replaces
     * external-storage read. If all are held, the current card is captured and saved now.
     * Otherwise the request goes to the fragment, and onPermissionResult does the same capture and
     * save when it is given a granted result.
     */
    private fun saveImageToStorage(context: Context, view: View) {
        val permissions: Array<String> = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.WRITE_EXTERNAL_STORAGE")
        } else {
            arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        }
        if (TicketImageSaver.hasPermissions(context, *permissions)) {
            TicketImageSaver.saveTicketImage(
                (context as NewMainActivity).supportFragmentManager,
                context,
                TicketImageSaver.captureView(this.binding.ticketView.ticketLayout)
            )
        } else {
            this.fragment.requestStoragePermissions()
        }
    }

    private fun setPhotoControlsVisible(closeView: View, confirmView: View, isHidden: Boolean) {
        if (isHidden) {
            closeView.visibility = GONE
            confirmView.visibility = GONE
            return
        }
        closeView.visibility = VISIBLE
        confirmView.visibility = VISIBLE
    }
}
