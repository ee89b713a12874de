/*
 * Shows one coupon category as a tappable row with a detail area below it, which holds a
 * horizontal coupon list whose height is animated open or shut. bindTransferCoupon fills the row
 * from a TransferCoupon, picking the coupon list, an empty badge or a failure frame, and then
 * applies the requested expanded state. A tap on the arrow or the info row flips the `expanded`
 * flag, animates toward the new state and asks every sibling CouponExpansionView in the same
 * parent to collapse. Each expand also sends open events to analytics, chosen from the stored
 * usage type.
 */
package com.mivatra.main.content.mypage

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatra.R
import com.mivatra.databinding.ViewMypageCouponExpansionViewBinding
import com.mivatra.main.model.mypage.AssignedCoupons
import com.mivatra.main.model.mypage.TransferCoupon
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.value.TrackActionType
import com.mivatra.main.util.DisplayUtils

class CouponExpansionView : LinearLayout {

    /**
     * Target state read by animateExpansion, so every caller sets it before animating.
     */
    private var expanded = false
    /**
     * Stored by bindTransferCoupon and handed to trackCouponType on each expand; when null or
     * blank, nothing is tracked.
     */
    private var usageType: String? = null

    private var _binding: ViewMypageCouponExpansionViewBinding? = null
    /**
     * Throws if read before initViews, which all three constructors call, so it is set once
     * construction ends.
     */
    private val binding get() = _binding!!

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
    ) : super(context, attrs) {
        initViews(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private fun onImageClick(view: View) {
        toggleExpansion()
    }

    private fun onRowClick(view: View) {
        toggleExpansion()
    }

    /**
     * Uses `expanded` as the target: true grows the detail layout from 0 and false shrinks it from
     * its current measured height to 0, over 500 ms, with the arrow drawable switched to match.
     */
    private fun animateExpansion() {
        val (startHeight, endHeight) = if (expanded) {
            val fullHeight = DisplayUtils.dpToPx(Int.MIN_VALUE.toFloat())
            if (!usageType.isNullOrBlank()) {
                trackCouponType(usageType)
            }
            0 to fullHeight
        } else {
            // Collapse starts from the detail layout's current measured height, already in
            // pixels.
            binding.detailLayout.measuredHeight to 0
        }

        binding.arrowIcon.setImageResource(if (expanded) R.drawable.img_arrow_up_gray else R.drawable.img_arrow_down_gray)

        val animator = ValueAnimator.ofInt(startHeight, endHeight).apply {
            duration = 500
        }
        animator.start()

        // Writing layoutParams.height alone does not remeasure the view, so each frame also calls
        // requestLayout to show the new height.
        animator.addUpdateListener { animation ->
            val height = animation.animatedValue as Int
            binding.detailLayout.layoutParams.height = height
            binding.detailLayout.requestLayout()
        }
    }

    /**
     * The parent must be a LinearLayout, or the cast throws. Siblings are told apart by index, and
     * setExpansion(false) returns early for rows that are already collapsed, so only open siblings
     * animate shut.
     */
    private fun toggleExpansion() {
        expanded = !expanded
        animateExpansion()
        val parentViewGroup = parent as LinearLayout
        val parentPosition = parentViewGroup.indexOfChild(this)
        // Collapse every other expansion view in the same parent
        for (childView in parentViewGroup.children) {
            if (childView is CouponExpansionView) {
                val currentPosition = parentViewGroup.indexOfChild(childView)
                if (currentPosition != parentPosition) {
                    childView.setExpansion(false)
                }
            }
        }
    }

    /**
     * Matching is by substring, so one value can fire several events. For example, "Ticket,Food"
     * sends the TicketPlus and GourmetPlus opens, each followed by resetActionType. "Gourmet" and
     * "Food" share one event, as do "Special" and "Others".
     */
    private fun trackCouponType(usageTypes: String?) {
        if (!usageTypes.isNullOrBlank()) {
            if (usageTypes.contains("Ticket")) {
                AnalyticsUtil.getInstance().trackOpen(context, TrackActionType.MyPageCouponTicketPlus.contentType)
                AnalyticsUtil.getInstance().resetActionType()
            }
            if (usageTypes.contains("Goods")) {
                AnalyticsUtil.getInstance().trackOpen(context, TrackActionType.MyPageCouponGoodsPlus.contentType)
                AnalyticsUtil.getInstance().resetActionType()
            }
            if (usageTypes.contains("Gourmet") || usageTypes.contains("Food")) {
                AnalyticsUtil.getInstance().trackOpen(context, TrackActionType.MyPageCouponGourmetPlus.contentType)
                AnalyticsUtil.getInstance().resetActionType()
            }
            if (usageTypes.contains("Special") || usageTypes.contains("Others")) {
                AnalyticsUtil.getInstance().trackOpen(context, TrackActionType.MyPageCouponSpecialPlus.contentType)
                AnalyticsUtil.getInstance().resetActionType()
            }
        }
    }

    fun initViews(context: Context) {
        // Attaches the inflated layout directly to this view, and both click targets lead to the
        // same toggle.
        _binding = ViewMypageCouponExpansionViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.arrowIcon.setOnClickListener { onImageClick(it) }
        binding.infoLayout.setOnClickListener { onRowClick(it) }
    }

    fun bindTransferCoupon(transferCoupon: TransferCoupon, expanded: Boolean) {
        usageType = transferCoupon.couponType.usageTypes
        binding.titleText.text = transferCoupon.couponType.title
        // A failed API call shows only the failure frame and hides the list, badge and close icon.
        if (transferCoupon.isAPISucceed) {
            if (transferCoupon.coupons.isNullOrEmpty()) {
                binding.recyclerView.visibility = GONE
                binding.badgeFrame.visibility = VISIBLE
                binding.closeIcon.visibility = GONE
            } else {
                var couponList: MutableList<AssignedCoupons?> = transferCoupon.coupons.toMutableList()
                // Sorting happens only when a top coupon id is set. sortedWith is stable, so
                // coupons other than the top one keep their original order.
                transferCoupon.couponType.topCouponId?.let {
                    couponList = couponList.sortedWith(TopCouponComparator(transferCoupon)).toMutableList()
                }
                // Example: with limit 3 and 5 coupons, the list is cut to 3 plus a trailing null
                // and isMore stays true. With 3 or fewer coupons the list is kept whole and isMore
                // becomes false. With no limit, isMore is false from the start.
                var isMore = transferCoupon.couponType.limit != null
                transferCoupon.couponType.limit?.let { limit ->
                    if (couponList.size <= limit) {
                        isMore = false
                    } else if (limit >= 0) {
                        couponList = couponList.take(limit).toMutableList()
                        couponList.add(null)
                    }
                }
                // Every bind builds a new adapter and layout manager, so binding again replaces
                // the previous list entirely.
                val couponAdapter = CouponAdapter(couponList, isMore)
                binding.recyclerView.apply {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    adapter = couponAdapter
                }
                binding.recyclerView.visibility = VISIBLE
                binding.badgeFrame.visibility = GONE
                binding.closeIcon.visibility = VISIBLE
                binding.frame.visibility = GONE
            }
        } else {
            binding.recyclerView.visibility = GONE
            binding.badgeFrame.visibility = GONE
            binding.closeIcon.visibility = GONE
            binding.frame.visibility = VISIBLE
        }
        // Unlike setExpansion, this always animates, even when the state is unchanged.
        this.expanded = expanded
        animateExpansion()
    }

    fun setExpansion(expanded: Boolean) {
        // Returns early when nothing changes, so collapsing an already collapsed row does not
        // restart an animation.
        if (this.expanded == expanded) return
        this.expanded = expanded
        animateExpansion()
    }

    // Orders the coupon whose id matches the top coupon id first
    class TopCouponComparator(private val transferCoupon: TransferCoupon) :
        Comparator<AssignedCoupons?> {
        /**
         * false sorts before true, so the coupon matching the top id comes first. Example: with
         * top id 7, ids [3, 7, 5] become [7, 3, 5]. Null entries count as non-matching.
         */
        override fun compare(o1: AssignedCoupons?, o2: AssignedCoupons?): Int {
            return (o1?.coupon?.id != transferCoupon.couponType.topCouponId)
                .compareTo(o2?.coupon?.id != transferCoupon.couponType.topCouponId)
        }
    }
}
