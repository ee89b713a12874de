/*
 * Shows a hint that invites the user to enroll in the E GOOD bonus, with two buttons and an
 * optional login dialog. All constructors inflate the layout and wire the buttons. The enroll
 * button, the fan club button and the dialog's login button each set MivaTraApplication.statusFlag
 * to true and then open a web page through ContentNavigator in the hosting NewMainActivity. The
 * owner calls setEnrolledState to swap the enroll button for the fan club entry button, and calls
 * showEnrollDialog to show a modal that reuses the same login path.
 */
package com.mivatra.main.content.mypage.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeViewModelStoreOwner

import com.mivatra.MivaTraApplication
import com.mivatra.R
import com.mivatra.databinding.ViewMypageEnrollEgoodBonusHintBinding
import com.mivatra.main.NewMainActivity
import com.mivatra.main.content.mypage.MyPageViewModel
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.util.ApiEndpoints
import com.mivatra.main.util.DisplayUtils
import com.bumptech.glide.Glide

/**
 * E GOOD ボーナスへの登録を案内するWidget
 */
class ViewEgoodBonusEnrollHint : LinearLayout {

    private lateinit var binding: ViewMypageEnrollEgoodBonusHintBinding

    // 共通のViewModelインスタンス
    private val myPageViewModel by lazy {
        ViewModelProvider(ViewTreeViewModelStoreOwner.get(this)!!).get(MyPageViewModel::class.java)
    }


    /**
     * Holds the dialog that is currently shown, so a later showEnrollDialog call can dismiss it
     * and the dialog buttons can close it.
     */
    private var dialog: AlertDialog? = null

    constructor(context: Context) : super(context) {
        setupViews(context)
    }

    // The views are already set up by the delegated constructor
    constructor(context: Context, attrs: AttributeSet) : this(context)

    /**
     * Every constructor delegates to the one-argument form, so attrs and defStyleAttr are not used
     * and XML attributes are not read here.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context)

    private fun setupViews(context: Context) {
        // Passing true for attachToRoot adds the inflated layout as children of this LinearLayout.
        binding = ViewMypageEnrollEgoodBonusHintBinding.inflate(LayoutInflater.from(context), this, true)

        binding.firstButton.setOnClickListener { onEnrollClicked(context) }
        binding.secondButton.setOnClickListener { onFanclubEntryClicked(context) }
    }


    private fun onEnrollClicked(context: Context) {
        // Sets the shared flag before navigating, as the other two entry paths also do.
        MivaTraApplication.statusFlag = true
        openBonusLogin()
    }

    private fun onFanclubEntryClicked(context: Context) {
        MivaTraApplication.statusFlag = true
        // The cast requires the widget to be created with a NewMainActivity as its context; any
        // other context throws ClassCastException here.
        ContentNavigator.getInstance().selectContent(context as NewMainActivity,
            context.getString(R.string.web_page), "https://www.team-site.example/fanclub/entry/", "MEMBERS CLUB")
    }

    private fun openBonusLogin() {
        ContentNavigator.getInstance().selectContent(getContext() as NewMainActivity,
            context.getString(R.string.location_fanclub), "https://members.example/mypage/login/appRidLoginResult", "E GOOD ボーナス")
    }

    /**
     * Switches to the enrolled layout by hiding the enroll button and showing the fan club button;
     * nothing in this class switches it back.
     */
    fun setEnrolledState() {
        binding.firstButton.visibility = View.GONE
        binding.secondButton.visibility = View.VISIBLE
    }

    fun showEnrollDialog() {
        val builder = AlertDialog.Builder(context)
        // Dismisses a dialog that is still showing before a new one is built, so at most one
        // enroll dialog is open at a time.
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }

        dialog = builder.create()
        // Back presses and outside touches cannot close the dialog, so only the close and login
        // buttons dismiss it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        val customView = View.inflate(context, R.layout.dialog_custom_layout, null)

        val btnLogin = customView.findViewById<TextView>(R.id.dialog_login)
        val imageView = customView.findViewById<ImageView>(R.id.imagePopup)
        val btnClose = customView.findViewById<ImageView>(R.id.dialog_close)

        // Loads the modal image from the endpoint URL and shows the placeholder drawable if the
        // load fails.
        Glide.with(imageView).load(ApiEndpoints.getModalImageUrl())
            .error(R.drawable.non_img_eagle)
            .into(imageView)


        btnLogin.setOnClickListener { onDialogLoginClicked(it) }

        btnClose.setOnClickListener { onDialogCloseClicked(it) }

        // The padding is 15dp left, 0 top, 15dp right and 55dp bottom around the custom layout.
        dialog?.setView(
            customView,
            DisplayUtils.dpToPx(15f),
            0,
            DisplayUtils.dpToPx(15f),
            DisplayUtils.dpToPx(55f)
        )

        // A transparent window background lets only the custom layout's own shape and background
        // show.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.show()
    }

    private fun onDialogLoginClicked(view: View) {
        MivaTraApplication.statusFlag = true
        openBonusLogin()
        // The dialog is dismissed after navigation starts.
        dialog?.dismiss()
    }

    private fun onDialogCloseClicked(view: View) {
        dialog?.dismiss()
    }

    /**
     * Widget(view)上'Eガーボーナス'セクションのヒントテキスト設定する関数
     */
    fun setHintText(hintText: String) {
        binding.hintText.text = hintText
    }
}
