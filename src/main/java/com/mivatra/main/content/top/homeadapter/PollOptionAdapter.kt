/*
 * Shows one poll's options in a RecyclerView, each row with a name, a thumbnail, a vote-share bar
 * with a percentage, and either a radio button or a rank label. Tapping a radio either asks the
 * user to log in or posts the vote through PollRepository on the IO dispatcher. The returned poll
 * replaces the adapter's poll, is cached in the repository and rebinds every row. Failures go to
 * errorHandle, which picks a dialog by HTTP status and can retry the same vote. The context is
 * captured in onCreateViewHolder, so the dialog, loading and analytics calls need a holder to have
 * been created first.
 */
package com.mivatra.main.content.top.homeadapter

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkError
import com.mivatra.R
import com.mivatra.databinding.ViewHomeItemPollOptionBinding
import com.mivatra.main.content.top.homeentity.Option
import com.mivatra.main.content.top.homeentity.Poll
import com.mivatra.main.content.top.homeentity.PollApiErrorResponse
import com.mivatra.main.model.user.UserModel
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.navigation.NavigationState
import com.mivatra.main.network.home.PollRepository
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.util.ErrorDialogs
import com.mivatra.main.util.UiHelper
import com.mivatra.main.util.LogUtil
import com.mivatra.main.value.TrackActionType
import com.bumptech.glide.Glide
import com.squareup.moshi.Moshi
import jp.co.valvilio.sdtd.user.LoginManager
import json.AdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class PollOptionAdapter(poll: Poll, showOptionRadio: Boolean) :
    RecyclerView.Adapter<PollOptionAdapter.PollOptionHolder>() {
    /**
     * Overwritten with the parent's context each time a holder is created; read by the loading
     * view, dialogs, analytics and login type lookup.
     */
    private lateinit var context: Context
    /**
     * Read in bind only in rank mode (showOptionRadio false), so setItemClickAction must run
     * before such rows bind or the lateinit access throws.
     */
    private lateinit var itemClickAction: () -> Unit
    private var poll: Poll = poll
    private val showOptionRadio: Boolean = showOptionRadio
    /**
     * -1 stands for no selection. Only updateData changes it, taking the server's
     * selectedOptionID.
     */
    var selectedOptionId: Int = poll.selectedOptionID ?: -1
        private set
    private val pollRepository: PollRepository = PollRepository.getInstance()

    /**
     * Follows the current poll, which updateData can replace with a different option list.
     */
    override fun getItemCount(): Int = poll.options.size

    override fun onBindViewHolder(holder: PollOptionHolder, position: Int) {
        holder.bind(poll.options[position], showOptionRadio)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollOptionHolder {
        context = parent.context
        val binding = ViewHomeItemPollOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PollOptionHolder(binding)
    }

    fun setItemClickAction(action: () -> Unit) {
        itemClickAction = action
    }

    /**
     * Runs on Main because it is called from the IO coroutine's catch block. A 422 is checked for
     * an out-of-period reason. Any other status from 400 to 599 shows the maintenance dialog. Any
     * other status and all non-HTTP exceptions show a network error whose retry calls the given
     * lambda. The loading view is hidden a second later in every case.
     */
    private fun errorHandle(errorResponse: Exception, retry: () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {

            if (errorResponse is HttpException) { // 失敗
                LogUtil.logDebugWithTag("757 FATAL", "message: $errorResponse")
                val errResCode = errorResponse.code()
                when (errResCode) {
                    422 -> {
                        // 投票可能期間外
                        val err = errorResponse.response()?.errorBody()?.string() ?: ""

                        val moshi: Moshi = Moshi.Builder().add(AdapterFactory()).build()
                        val jsonAdapter = moshi.adapter(PollApiErrorResponse::class.java)
                        // A missing or unparsable body yields null here, so no out-of-period
                        // dialog is shown.
                        val errRes: PollApiErrorResponse? = try { jsonAdapter.fromJson(err) } catch (e: Exception) { null }

                        var hasOutsideVotePeriodError = false
                        errRes?.apply {
                            errors?.apply {
                                if (this.any{it.reasonCode == "Invalid period"}) {
                                    hasOutsideVotePeriodError = true
                                }
                            }

                        }

                        // A 422 without an "Invalid period" reason shows no dialog, only the
                        // delayed loading hide below.
                        if (hasOutsideVotePeriodError) {
                            ErrorDialogs.showOutOfVotingPeriodDialog(context)
                        }
                    }
                    in 400 until 422, in 423 until 600 -> { // メンテナンス、サーバエラー
                        ErrorDialogs.showMaintenanceDialog(context)
                    }
                    else -> {
                        val error = NetworkError()
                        // The retry lambda from updateSelectedOption resends the same option id
                        // and shows the loading view again.
                        ErrorDialogs.showError(context, error) {
                            retry.invoke()
                        }
                    }
                }
            } else {
                val error = NetworkError()
                ErrorDialogs.showError(context, error) {
                    retry.invoke()
                }
            }

            // Any exception from the delay or the hide is swallowed.
            try {
                delay(1000)
                UiHelper.getInstance().hideLoading()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    /**
     * Cancel does nothing; Login goes to onLoginConfirm.
     */
    private fun showLoginDialog() {
        AlertDialog.Builder(context)
            .setMessage("楽天IDでログインして投票に参加しよう！\n")
            .setNegativeButton("キャンセル") { dialog, which -> onLoginCancel(dialog, which) }
            .setPositiveButton("ログイン") { dialog, which -> onLoginConfirm(dialog, which) }
            .show()
    }

    private fun onLoginCancel(dialog: DialogInterface, which: Int) {
        // do nothing
    }

    private fun onLoginConfirm(dialog: DialogInterface, which: Int) {
        val loggedIn = LoginManager.getInstance().isLoggedIn()
        val loginType = UserModel.getInstance().getLoginType(context)
        // Opens the login flow when the user is logged out or logged in with another login type.
        // If the user is already logged in with that type, the tap does nothing.
        if (!loggedIn || loginType != R.string.global_login_login_type_SPEAR) {
            // launch the auth dialog
            val bundle = Bundle()
            bundle.putBoolean("skipFront", true)
            bundle.putBoolean("skipBack", true)
            NavigationState.getInstance().notifyEventWithData(R.string.log_regester, bundle)
        }
    }

    /**
     * Called on Main with the server's poll. It rebinds every row, because every row's percentage
     * and check state can change after one vote.
     */
    private fun updateData(newPoll: Poll) {
        poll = newPoll
        selectedOptionId = newPoll.selectedOptionID ?: -1
        // Caches the updated poll in the shared repository by its poll ID.
        PollRepository.getInstance().polls[newPoll.pollID]  = newPoll
        notifyDataSetChanged()
        try {
            //hide loading view
            CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                UiHelper.getInstance().hideLoading()
            }
        }catch (e: Exception){

        }
    }

    /**
     * Shows the loading view first. With a null id no request is sent.
     */
    fun updateSelectedOption(optionId: Int?) {
        UiHelper.getInstance().showLoading(context)

        optionId?.also {
            if (LoginManager.getInstance().isLoggedIn()){
                // The logged-in body carries only the ids, e.g. poll 12 and option 3 give
                // {"poll_id": 12, "option_id": 3}.
                val body = """{
  "poll_id": ${poll.pollID},
  "option_id": $optionId
}"""
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val response = pollRepository.postPollResults(body)
                        // A null response skips the update.
                        response?.also {
                            withContext(Dispatchers.Main) {
                                updateData(response.poll)
                            }
                        }
                    } catch (e: Exception) {
                        errorHandle(e) {
                            updateSelectedOption(optionId)
                        }
                    }
                }
            }else {
                // Guests also send the repository's userHash as poll_user_hash.
                val body = """{
  "poll_id": ${poll.pollID},
  "option_id": $optionId,
  "poll_user_hash": "${pollRepository.userHash}"
}"""

                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val response = pollRepository.postPollResults(body)
                        response?.also {
                            withContext(Dispatchers.Main) {
                                updateData(response.poll)
                            }
                        }
                    } catch (e: Exception) {
                        errorHandle(e) {
                            updateSelectedOption(optionId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner so it can read the adapter's current poll, selectedOptionId and itemClickAction during
     * bind.
     */
    inner class PollOptionHolder(private val binding: ViewHomeItemPollOptionBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Rank bars cycle through these by position, e.g. position 5 gives 5 % 4 = 1, the second
         * color.
         */
        private val barColors = listOf(
            Color.parseColor("#FFCA45"),
            Color.parseColor("#D8D8D8"),
            Color.parseColor("#BB9F5D"),
            Color.parseColor("#E6DCC5")
        )

        fun bind(option: Option, showOptionRadio: Boolean) {
            binding.subtitleText.text = option.name

            // set option image
            Glide.with(binding.firstImage)
                    .load(option.thumbnailUrl)
                    .placeholder(R.drawable.optional_field_background)
                    .error(R.drawable.optional_field_background)
                    .into(binding.firstImage)

            // set thumbnail open link event
            binding.firstImage.setOnClickListener { view:View -> openThumbnailLink(option, view) }

            // open url when second image click
            binding.secondImage.setOnClickListener { view:View -> openOptionLink(option, view) }

            binding.radioButton.setButtonDrawable(R.drawable.radio_button_selector)

            // show radio and rank
            if (showOptionRadio) {
                binding.radioButton.visibility = View.VISIBLE
                binding.titleText.visibility = View.GONE
            } else {
                binding.radioButton.visibility = View.GONE
                binding.titleText.visibility = View.VISIBLE
                // Ranks are one-based, so position 0 shows "1位".
                binding.titleText.text = (adapterPosition + 1).toString() + "位"
            }

            // set rank bar color
            if (!showOptionRadio) {
                binding.divider.setBackgroundColor(barColors[adapterPosition % barColors.size])
                // In rank mode a tap on the row logs an analytics event and then runs the action
                // set through setItemClickAction.
                itemClickAction.let { action ->
                    binding.optionLayout.setOnClickListener { view: View ->
                        trackMoreOptionsTap(this@PollOptionAdapter, action, view) }
                }
            }

            // set votes rate
            val rate = 1.0 * option.numberOfVotes / poll.totalVotes
            // The rate is a Double, e.g. 30 of 120 votes gives 0.25, a bar at a quarter and "25%".
            // toInt truncates, so 1 of 3 shows "33%".
            animateProgress(rate.toFloat())
            binding.labelText.text = (rate * 100).toInt().toString() + "%"

            // set option radio button status
            val radioButton = binding.radioButton
            // Only the row whose id matches the adapter's selection is checked. Every row is
            // rebound after updateData.
            radioButton.isChecked = option.id == selectedOptionId

            // set radio listener
            radioButton.setOnClickListener { view:View -> onRadioSelected(radioButton, option, this@PollOptionAdapter, view) }
        }

        // Event handler for thumbnail click
        private fun openThumbnailLink(option: Option, view: View) {
            openWebPage(option.transitionUrl, option.name)
        }

        // Event handler for option click
        private fun openOptionLink(option: Option, view: View) {
            openWebPage(option.transitionUrl, option.name)
        }

        // Event handler for option layout click
        private fun trackMoreOptionsTap(adapter: PollOptionAdapter, itemClickAction: () -> Unit, view: View) {
            // Track analytics event for option tap
            AnalyticsUtil.getInstance().trackOpen(adapter.context, TrackActionType.HomePollMoreThanFiveOptionsOptionTap.contentType)
            itemClickAction.invoke()
        }

        // Event handler for option selection
        private fun onRadioSelected(
            radioButton: RadioButton,
            option: Option,
            adapter: PollOptionAdapter,
            view: View
        ) {
            // Keep the check state in sync with the current selection
            radioButton.isChecked = option.id == adapter.selectedOptionId
            // A poll that needs a user ID and a logged-out user gets the login dialog. The tapped
            // option is stored per poll ID in the repository instead of being posted.
            if (adapter.poll.requireUserID && !LoginManager.getInstance().isLoggedIn()) {
                adapter.showLoginDialog()
                adapter.pollRepository.selectedOptions[adapter.poll.pollID] = option.id
            } else {
                adapter.updateSelectedOption(option.id)
            }
        }

        // Method to update the progress bar
        private fun animateProgress(rate: Float) {
            // Only values above 1 are clamped. Lower values pass through unchanged.
            var adjustRate = rate
            // Limit the progress rate to a maximum of 1.0
            if (rate >= 1.0f) {
                adjustRate = 1.0f
            }

            val params = binding.guideline.layoutParams as ConstraintLayout.LayoutParams
            // The bar grows from 0 to the rate over 450 ms each time the row binds.
            val animation = ValueAnimator.ofFloat(0f, adjustRate)
            animation.setDuration(450)
                .addUpdateListener { animator -> updateProgressBar(params, adjustRate, this, animator) }
            animation.start()
        }

        // Method to update the progress bar with the current animation value
        private fun updateProgressBar(params: ConstraintLayout.LayoutParams, rate: Float, holder: PollOptionHolder, animation: ValueAnimator) {
            // animatedFraction runs from 0 to 1, so a rate of 0.25 puts the guideline at 0.125
            // halfway through.
            params.guidePercent = animation.animatedFraction * rate
            // The same params object is mutated each frame and assigned back so the layout
            // updates.
            holder.binding.guideline.layoutParams = params
        }

        // Method to open the web page using ContentNavigator
        private fun openWebPage(url: String, title: String) {
            // Both the thumbnail and the second image open the option's transitionUrl. The row's
            // context must be an Activity for this cast.
            ContentNavigator.getInstance().selectContent(binding.root.context as Activity, "didTapWebButtonB:", url, title)
        }
    }
}
