/*
 * Shows one poll on its own screen. Callers start the activity with createIntent, which stores the
 * Poll as a serializable extra. onCreate reads that extra and renders the poll through
 * HomeGroupContainerView. On every resume, the activity closes a poll that needs a user ID when
 * nobody is logged in. For a logged-in user whose PollRepository has no token, it requests one,
 * and PollAuthCallback stores the result in the shared repository.
 */
package com.mivatra.main.content.top

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.mivatra.R
import com.mivatra.main.content.top.homeentity.Poll
import com.mivatra.main.content.top.homeview.HomeGroupContainerView
import com.mivatra.main.network.home.PollRepository
import com.mivatra.main.util.ApiEndpoints

import jp.co.valvilio.api.rae.engine.model.TokenResult
import jp.co.valvilio.sdtd.user.LoginManager
import jp.co.valvilio.sdtd.user.auth.AuthResponse
import jp.co.valvilio.sdtd.user.util.LoginHelper

class HomePollDetailActivity : AppCompatActivity() {

    companion object {
        /**
         * The "poll" key must match the key read in onCreate.
         */
        fun createIntent(context: Context, poll: Poll): Intent {
            return Intent(context, HomePollDetailActivity::class.java).apply {
                putExtra("poll", poll)
            }
        }
    }

    private lateinit var pollContainer: LinearLayout
    private lateinit var poll: Poll

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poll_detail)

        findViewById<TextView>(R.id.title_text).text = "投票"
        pollContainer = findViewById(R.id.poll_content)

        val header = findViewById<RelativeLayout>(R.id.homeHeader)
        header.findViewById<ImageView>(R.id.logoText).setOnClickListener {
            finish()
        }

        // The cast throws if the extra is missing, so the activity must be started with an intent
        // from createIntent.
        poll = intent?.getSerializableExtra("poll") as Poll

        val view = HomeGroupContainerView(this)
        view.addPollSection(null, poll, true)
        pollContainer.addView(view)
    }

    override fun onResume() {
        super.onResume()

        // ログインが必要な投票で未ログインの場合は画面を閉じる
        if (poll.requireUserID && !LoginManager.getInstance().isLoggedIn()) {
            finish()
        }

        val pollRepository = PollRepository.getInstance()
        if (LoginManager.getInstance().isLoggedIn) {
            val authToken = pollRepository.authToken
            // Any null, empty or whitespace-only token triggers a new auth request.
            if (authToken.isNullOrBlank() || pollRepository.authToken.isNullOrEmpty()) {
                LoginHelper.authRequest(
                    ApiEndpoints.getClientId(), PollAuthCallback(pollRepository)
                )
            }
        }
    }

    /**
     * Writes the token into the PollRepository instance. Once a token is stored, later resumes
     * skip the request.
     */
    internal class PollAuthCallback(private val pollRepository: PollRepository) :
        LoginHelper.AuthCallback<AuthResponse<TokenResult>> {
        override fun onAuthSuccess(result: AuthResponse<TokenResult>) {
            pollRepository.authToken = result.token
        }

        /**
         * Errors are ignored and the token stays missing, so the next onResume sends the request
         * again.
         */
        override fun onAuthError(exception: Exception) {}
    }
}
