package com.mivatra.main.content.mypage.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.mivatra.databinding.ViewMypageApiFailedHintBinding

/**
 * Widget for displaying the API failed hint on the my page while a failure scenario.
 */
class ViewAPIFailedHint : LinearLayout {

    private lateinit var binding: ViewMypageApiFailedHintBinding

    constructor(context: Context) : super(context) {
        initBinding(context)
    }

    // The layout is already inflated by the delegated constructor
    constructor(context: Context, attrs: AttributeSet) : this(context)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context)

    private fun initBinding(context: Context) {
        // Inflating with attachToRoot true adds the layout as a child of this view. Every
        // constructor delegates to the one-argument constructor, so binding is always set before
        // setHintText runs.
        binding = ViewMypageApiFailedHintBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setHintText(hintText: String) {
        binding.hintText.text = hintText
    }

}
