package com.mivatra.main.content.mypage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mivatra.main.util.DisplayUtils

/**
 * アイテム間のスペースを設けるクラス
 * getItemOffsets()メソッドをオーバーライドすることでアイテムのレイアウト調整を行う
 */
class SpacingItemDecoration :
    RecyclerView.ItemDecoration() {
    /**
     * Thus, decorations can affect the position of their item views but they can
     * also add "extra" information to the overall request processing.
     *
     * @param outRect Rect to receive the output.
     * @param view The child view to decorate
     * @param parent RecyclerView this ItemDecoration is decorating
     * @param state The current state of RecyclerView.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Resets outRect to zero so only the offsets set below apply.
        super.getItemOffsets(outRect, view, parent, state)

        //View（アイテム）の位置を取得
        val position = parent.getChildAdapterPosition(view)

        // Index 0 is tested first, so a single-item list gets only the 12dp left inset. With more
        // items, the first gets 12dp left, middle items 6dp left, and the last 6dp left and 12dp
        // right.
        when (position) {
            0 -> {
                //起点のアイテムの左間隔を調整
                outRect.left = DisplayUtils.dpToPx(12f)
            }
            parent.adapter?.itemCount?.minus(1) -> {
                //終点のアイテムの両端間隔を調整
                outRect.apply {
                    left = DisplayUtils.dpToPx(6f)
                    right = DisplayUtils.dpToPx(12f)
                }
            }
            else -> {
                //それ以外
                outRect.left = DisplayUtils.dpToPx(6f)
            }
        }
    }
}
