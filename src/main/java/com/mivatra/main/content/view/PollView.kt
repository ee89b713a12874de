/*
 * Shows one poll as a list of options in a RecyclerView and opens the poll detail screen when an
 * option or the extra button is tapped. setPoll stores the poll and chooses between showing every
 * option or a preview of the four options with the most votes. In both cases it routes taps to
 * openPollDetail. openPollDetail shows a login prompt for polls that require a user ID, and
 * otherwise prefers the repository's copy of the poll before starting the detail activity. Taps do
 * nothing until setPoll has run, because openPollDetail returns early while poll is null.
 */
package com.mivatra.main.content.view

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivatra.R
import com.mivatra.databinding.ViewHomePollBinding
import com.mivatra.main.NewMainActivity
import com.mivatra.main.content.top.HomePollDetailActivity
import com.mivatra.main.content.top.homeadapter.PollOptionAdapter
import com.mivatra.main.content.top.homeentity.Option
import com.mivatra.main.content.top.homeentity.Poll
import com.mivatra.main.model.user.UserModel
import com.mivatra.main.navigation.NavigationState
import com.mivatra.main.network.home.PollRepository
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.value.TrackActionType
import jp.co.valvilio.sdtd.user.LoginManager
import java.util.Comparator

class PollView(context: Context) : LinearLayout(context) {
    private lateinit var binding: ViewHomePollBinding

    /**
     * Holds the poll from the last setPoll call. openPollDetail replaces it with the repository's
     * copy when one exists.
     */
    private var poll: Poll? = null
    init {
        initView(context)
    }
    private fun initView(context: Context) {
        // Inflating with attachToRoot set to true makes the layout's views children of this
        // LinearLayout.
        binding = ViewHomePollBinding.inflate(LayoutInflater.from(context), this, true)
        val pollViewDecoration = PollViewDecoration()
        binding.recyclerView.addItemDecoration(pollViewDecoration)
    }

    private fun openPollDetail(){
        val pollTmp = poll ?: return
        // Polls flagged requireUserID need a logged-in user. Otherwise the user sees a login
        // prompt and the detail screen does not open from here.
        if (pollTmp.requireUserID && !LoginManager.getInstance().isLoggedIn) {
            AlertDialog.Builder(context)
            .setMessage("楽天IDでログインして投票に参加しよう！\n")
            .setNegativeButton("キャンセル") { dialog, which -> }
            .setPositiveButton("ログイン") { dialog, which ->
                val isLoggedIn = LoginManager.getInstance().isLoggedIn
                val loginType = UserModel.getInstance().getLoginType(context)
                // Login state is read again when the button is pressed. The detail screen opens
                // and the registration event is sent unless the user is logged in with the SSO
                // login type.
                if (!isLoggedIn || loginType != R.string.login_type_sso) {
                    val intent = HomePollDetailActivity.createIntent(context, poll!!)
                    context.startActivity(intent)

                    val data = Bundle()
                    data.putBoolean("skipFront", true)
                    data.putBoolean("skipBack", true)
                    NavigationState.getInstance().notifyEventWithData(R.string.log_regester, data)
                }
            }
            .show()
            return
        }

        //use the latest poll from the repository if there is one
        val poll = PollRepository.getInstance().polls[pollTmp.pollID]
        if (poll != null) {
            this.poll = poll
        }
        // this.poll is non-null here because pollTmp came from it and it is only replaced with a
        // non-null value. The cast requires the view to be hosted in NewMainActivity.
        val intent = HomePollDetailActivity.createIntent(context, this.poll!!)
        (context as NewMainActivity).startActivity(intent)
    }

    val pollID: Int?
        get() = poll?.pollID

    /**
     * When isOverride is true, the button is hidden and every option is shown. Otherwise, a poll
     * with more than four options gets the button and a preview. For example, six options with
     * votes 3, 9, 1, 7, 5, 2 show 9, 7, 5, 3.
     */
    fun setPoll(poll: Poll, isOverride: Boolean) {
        var isVisible = true
        this.poll = poll
        if (isOverride) {
            binding.button.visibility = View.GONE
        } else if (poll.options.size > 4) {
            binding.button.visibility = View.VISIBLE
            binding.button.setOnClickListener{it ->
                //send analytics
                AnalyticsUtil.getInstance().trackOpen(it.context, TrackActionType.HomePollMoreThanFiveOptionsPollButtonTap.contentType)
                openPollDetail()
            }
            // Passed to the adapter, and false only in the preview case.
            isVisible = false
        } else {
            binding.button.visibility = View.GONE
        }

        //update adapter
        var adapter: PollOptionAdapter
        if (isVisible) {
            adapter = PollOptionAdapter(poll, isVisible)
        } else {
            // sortedWith returns a new list, so poll.options keeps its order. The adapter receives
            // a copy of the poll holding only the top four.
            val sortedList = poll.options.sortedWith(VotesComparator())
                .take(4)

            adapter = PollOptionAdapter(poll.copy(options = sortedList), isVisible)
        }

        // Option taps also go through openPollDetail, so the login check applies to them too.
        adapter.setItemClickAction { openPollDetail() }

        val recyclerView: RecyclerView = binding.recyclerView
        // Each call installs a new layout manager and adapter, so calling setPoll again rebinds
        // the view.
        val layoutManager = LinearLayoutManager(recyclerView.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private class VotesComparator: Comparator<Option> {
        override fun compare(o1: Option?, o2: Option?): Int {
            // The arguments are swapped so that higher vote counts sort first.
            return compareValues(o2!!.numberOfVotes, o1!!.numberOfVotes)
        }
    }
}
