/*
 * Binds coupon cards for one RecyclerView: each non-null AssignedCoupons shows its name and its
 * image loaded by Glide, and a null slot with isMore set becomes a card whose click opens the
 * coupon list through ContentNavigator.selectContent. The adapter reads the list it is given and
 * does not change it.
 */
package com.mivatra.main.content.mypage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mivatra.R
import com.mivatra.databinding.ViewMypageCouponItemBinding
import com.mivatra.main.NewMainActivity
import com.mivatra.main.model.mypage.AssignedCoupons
import com.mivatra.main.navigation.ContentNavigator

/**
 * Coupon cards of one coupon type. When isMore is true the list ends with a null entry, shown as
 * the "more" card that opens the coupon list page.
 */
class CouponAdapter(
    private val coupons: MutableList<AssignedCoupons?>,
    private val isMore: Boolean,
) : RecyclerView.Adapter<CouponAdapter.CouponHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponHolder {
        return CouponHolder(
            ViewMypageCouponItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: CouponHolder, position: Int) {
        val coupon = coupons[position]
        // A null entry becomes the more card only when isMore is true; otherwise the holder is
        // left as it was last bound.
        if (coupon == null && isMore) holder.bindMore() else if (coupon != null) holder.bind(coupon)
    }

    override fun getItemCount(): Int = coupons.size

    class CouponHolder(private val binding: ViewMypageCouponItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AssignedCoupons) {
            // Restores the image that bindMore may have hidden on this recycled holder.
            binding.couponImage.visibility = View.VISIBLE
            binding.couponTitle.text = item.coupon.name
            Glide.with(binding.couponImage).load(item.coupon.imageUrl).into(binding.couponImage)
            // Clears the more card's click listener that a recycled holder may still carry.
            binding.root.setOnClickListener(null)
        }

        fun bindMore() {
            binding.couponImage.visibility = View.GONE
            binding.couponTitle.text = "もっと見る"
            binding.root.setOnClickListener {
                val context = binding.root.context
                // The cast requires the card to be inflated in a NewMainActivity context; any
                // other context throws ClassCastException on click.
                ContentNavigator.getInstance().selectContent(
                    context as NewMainActivity,
                    context.getString(R.string.menu_item_coupon),
                    "https://fanclub.example/mypage/login/appRidLoginResult?redirectTo=mypage/coupon/couponList",
                    "クーポン一覧"
                )
            }
        }
    }
}
