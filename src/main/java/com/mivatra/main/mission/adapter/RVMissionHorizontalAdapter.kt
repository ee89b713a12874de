/*
 * Binds mission cards for a horizontal RecyclerView, drawing each card in one of three states:
 * completed, still running, or ended. The state comes from the mission's completed flag and from
 * comparing its end datetime with the current time. List-wide settings in info apply to every card
 * alike: the button text and target, the detail target and the progress unit. updateData swaps
 * both items and info but raises no change notification, so the caller has to refresh the adapter
 * afterwards. Button and card taps log an analytics event and then hand navigation to
 * ContentNavigator.
 */
package com.mivatra.main.mission.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mivatra.R
import com.mivatra.databinding.ItemMissionCellBinding
import com.mivatra.main.model.mission.MissionList
import com.mivatra.main.model.mission.Missions
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.util.DateUtils
import com.mivatra.main.value.TrackActionType

class RVMissionHorizontalAdapter(val activity: Activity) : RecyclerView.Adapter<RVMissionHorizontalAdapter.MissionHolder>() {

    /**
     * Read-only from outside; only updateData replaces it, so binding always reads from the most
     * recent list.
     */
    var items: List<Missions.Mission> = ArrayList()
        private set
    /**
     * Shared by all cards rather than held per mission, so one update changes every card's button
     * and detail target.
     */
    var info = MissionList.Item()
        private set
    override fun onBindViewHolder(holder: MissionHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionHolder {
        val binding = ItemMissionCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MissionHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }


    /**
     * toMutableList makes a new list, so later edits to the caller's list do not reach the
     * adapter.
     */
    fun updateData(data: List<Missions.Mission>, info: MissionList.Item) {
        this.items = data.toMutableList()
        this.info = info
    }

    inner class MissionHolder(private val binding: ItemMissionCellBinding) :
            RecyclerView.ViewHolder(binding.root) {
        /**
         * The layout's own drawable is kept when the holder is created, because the ended state
         * replaces it with flat gray and a reused holder must get it back.
         */
        private val contentBackground = binding.contentLayout.background

        fun bind(position: Int) {
            val data = items[position]
            // This uses the ISO-style pattern with a zone offset, the same one used for the start
            // and end dates below; only missions that are not completed look at this flag.
            val ended = DateUtils.isBeforeNow(data.missionEndDatetime, "yyyy-MM-dd'T'HH:mm:ssZ")
            // Holders are recycled, so the background and the selected/activated flags are reset
            // first; otherwise a card that last showed an ended or completed mission would keep
            // that look.
            binding.contentLayout.background = contentBackground
            binding.countView.isSelected = false
            binding.countView.isActivated = false
            binding.label.isSelected = false
            binding.label.isActivated = false
            binding.rowLayout.isSelected = false
            binding.rowLayout.isActivated = false
            binding.progressBar.isSelected = false
            binding.progressBar.isActivated = false
            // Completion is checked before the end date, so a completed mission whose period has
            // passed still shows as completed.
            if (data.completed) {
                // Only the first reward is checked, and having no reward at all shows the same
                // waiting message as a reward not yet granted.
                if (data.rewards.isNotEmpty()) {
                    val reward = data.rewards[0]
                    if (reward.granted) {
                        binding.label.text = "特典 獲得済"
                    } else {
                        binding.label.text = "特典付与をお待ちください"
                    }
                } else {
                    binding.label.text = "特典付与をお待ちください"
                }

                binding.dateView.isEnabled = true
                binding.root.isActivated = true
                binding.root.isSelected = false
                binding.countView.isActivated = true
                binding.label.isActivated = true
                binding.rowLayout.isActivated = true
                binding.progressBar.isActivated = true
                binding.badgeView.isEnabled = true
                binding.countView.isEnabled = true
                binding.percentLabel.isEnabled = true
                binding.subtitle.isEnabled = true
                binding.titleView.isEnabled = true
                binding.label.setOnClickListener(this::onCompletedClick)
            } else if (!ended) {
                // The button text comes from the shared info, so every running mission shows the
                // same label.
                binding.label.text = info.button?.text
                binding.root.isSelected = true
                binding.root.isActivated = false
                binding.countView.isSelected = true
                binding.label.isSelected = true
                binding.rowLayout.isSelected = true
                binding.progressBar.isSelected = true
                binding.badgeView.isEnabled = true
                binding.countView.isEnabled = true
                binding.percentLabel.isEnabled = true
                binding.subtitle.isEnabled = true
                binding.titleView.isEnabled = true
                binding.dateView.isEnabled = true

                binding.label.setOnClickListener(this::onButtonClick)
            } else {
                // Ended state: every text view is disabled and the label handler does nothing.
                binding.root.isSelected = false
                binding.root.isActivated = false
                binding.label.text = "開催期間が終了しました"
                binding.label.isSelected = false
                binding.badgeView.isEnabled = false
                binding.subtitle.isEnabled = false
                binding.titleView.isEnabled = false
                binding.countView.isEnabled = false
                binding.percentLabel.isEnabled = false
                binding.subtitle.isEnabled = false
                binding.titleView.isEnabled = false
                binding.dateView.isEnabled = false

                binding.label.setOnClickListener(this::onEndedClick)
                // The drawable is cleared before the solid color is set; bind restores it from
                // contentBackground the next time.
                binding.contentLayout.background = null
                binding.contentLayout.setBackgroundColor(Color.parseColor("#EDEDED"))
            }
            // Tapping the whole card opens the detail page in all three states.
            binding.root.setOnClickListener(this::onDetailClick)

            if (data.completed) {
                binding.progressBar.visibility = View.GONE
                binding.statusView.visibility = View.GONE
                binding.iconView.visibility = View.VISIBLE
                binding.lottieView.visibility = View.VISIBLE

            } else {
                // For example, progress 3, threshold 10 and unit "pt" give "3\n/10pt", with the
                // count on the first line.
                val statusString = "${data.progress}\n/${data.threshold}${info.progress?.unit}"
                binding.statusView.text = SpannableStringBuilder(statusString).apply {
                    // The span covers the count's digits only: for "3" that is 0 to 1, shown at
                    // double size.
                    setSpan(RelativeSizeSpan(2.0f), 0, data.progress.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Once ended, only the "/threshold unit" part is recolored light and the count
                    // keeps its default color; while running, the count uses the progress color
                    // and the rest uses the normal text color.
                    if (ended) {
                        setSpan(ForegroundColorSpan(
                                activity.getColor(R.color.textColorLight)
                        ),
                                data.progress.toString().length, statusString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        setSpan(ForegroundColorSpan(
                                activity.getColor(R.color.progressColor)
                        ),
                                0, data.progress.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(ForegroundColorSpan(
                                activity.getColor(R.color.textColor)
                        ),
                                data.progress.toString().length, statusString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // Bold is applied to the same range as the size span, so the count stands out
                    // in every non-completed state.
                    setSpan(StyleSpan(Typeface.BOLD), 0, data.progress.toString().length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
                binding.progressBar.visibility = View.VISIBLE
                binding.statusView.visibility = View.VISIBLE
                binding.lottieView.visibility = View.GONE
                binding.iconView.visibility = View.GONE
            }

            // The text is cleared when there is no reward, so a recycled holder does not show a
            // stale reward name.
            if (data.rewards.isNotEmpty()) {
                val reward = data.rewards[0]
                binding.percentLabel.text = reward.name
            } else {
                binding.percentLabel.text = ""
            }

            binding.badgeView.text = data.name
            // The name shrinks in 1 sp steps between 1 and 16 sp so that it fits the badge.
            binding.badgeView.setAutoSizeTextTypeUniformWithConfiguration(
                    1, 16, 1, TypedValue.COMPLEX_UNIT_SP
            )
            val startDate = DateUtils.convertDateFormat(data.missionStartDatetime, "yyyy-MM-dd'T'HH:mm:ssZ", "M/d")
            val endDate = DateUtils.convertDateFormat(data.missionEndDatetime, "yyyy-MM-dd'T'HH:mm:ssZ", "M/d")
            val date = activity.resources.getString(R.string.mission_during)
            // The mission_during string receives the start and end dates in M/d form, for example
            // "4/1" and "4/30".
            binding.titleView.text = java.lang.String.format(date, startDate, endDate)
            // Multiplying by 1.0 forces floating-point division: 3 of 10 gives 0.3 × 100 = 30,
            // whereas integer division would give 0. A threshold of 0 gives Infinity, or NaN if
            // progress is also 0, which toInt turns into Int.MAX_VALUE or 0.
            binding.progressBar.progress =
                    (data.progress * 1.0 / data.threshold * 100).toInt()
        }

        // The button does nothing once the mission has ended.
        private fun onEndedClick(view: View) {

        }

        // The button does nothing once the mission is completed.
        private fun onCompletedClick(view: View) {

        }

        /**
         * Logs the tap and clears the action type before navigating, so the event is recorded
         * before another screen opens.
         */
        private fun onButtonClick(view: View) {

            AnalyticsUtil.getInstance().trackOpen(activity, TrackActionType.ClickMissionBtn.contentType)
            AnalyticsUtil.getInstance().resetActionType()
            // The selector is compared with a string resource; a match opens quiz content with a
            // fixed parameter and title, and any other selector goes through the generic
            // selectContent path.
            if (info.button?.selector == activity.getString(R.string.selector_didTapQuiz)) {
                ContentNavigator.getInstance().startContentWithTitle(
                        activity,
                        R.string.selector_didTapQuiz, activity.getString(R.string.selector_didTapQuiz_param),
                        "クーポン一覧"
                )
            } else {
                ContentNavigator.getInstance()
                        .selectContent(
                                activity,
                                info.button?.selector,
                                info.button?.pageUrl,
                                info.button?.pageTitle
                        )
            }
            // The home selector also finishes this activity after navigation has been requested.
            if (info.button?.selector == "didTapHome:") {
                activity.finish()
            }
        }

        /**
         * Same analytics steps as the button, but the target comes from info.detail instead of
         * info.button.
         */
        private fun onDetailClick(v: View) {
            AnalyticsUtil.getInstance()
                    .trackOpen(activity, TrackActionType.ClickMissionDetail.contentType)
            AnalyticsUtil.getInstance().resetActionType()
            ContentNavigator.getInstance().selectContent(
                    activity,
                    info.detail?.selector,
                    info.detail?.pageUrl,
                    info.detail?.pageTitle
            )
        }

    }
}
