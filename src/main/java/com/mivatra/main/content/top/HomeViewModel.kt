/*
 * Handles poll access for the home screen through one of two identities: an auth token when the
 * user is logged in, or a poll user hash for guests. fetchPollUserHash sets up the identity and
 * copies it onto the repository. loadPolls and postWaitingPolls then read token or pollUserHash to
 * decide how to call the repository. Because these fields are filled in later by callbacks and
 * coroutines, loadPolls keeps re-scheduling itself until the value it needs is present, so callers
 * need not wait for setup to finish.
 */
package com.mivatra.main.content.top

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivatra.main.content.top.homeentity.Poll
import com.mivatra.main.network.home.PollRepository
import com.mivatra.main.util.ApiEndpoints
import com.mivatra.main.util.EventTracker
import com.cj.coroutines.Task
import com.cj.coroutines.launchDelayed
import jp.co.valvilio.api.rae.engine.model.TokenResult
import jp.co.valvilio.sdtd.user.LoginManager
import jp.co.valvilio.sdtd.user.auth.AuthResponse
import jp.co.valvilio.sdtd.user.util.LoginHelper
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    /**
     * authToken and userHash are copied onto this repository whenever the matching local field
     * changes, so the two stay in step.
     */
    private val repository = PollRepository.getInstance()

    /**
     * A null value sends loadPolls down the guest branch even when the user is logged in.
     */
    private var token: String? = null
    var pollUserHash: String? = null
    /**
     * Filled only by loadPolls and keyed by category id, so loading a category again replaces its
     * earlier list.
     */
    private var pollsByCategory: MutableMap<Int, List<Poll>> = mutableMapOf()

    /**
     * When logged in, this only starts an auth request, and the token arrives later in the
     * callback. Otherwise it uses the given userHash, or asks the server for a new one and passes
     * it to onSavePollUserHash so the caller can store it.
     */
    fun fetchPollUserHash(userHash: String?, onSavePollUserHash: ((hash: String) -> Unit)?) {
        if (LoginManager.getInstance().isLoggedIn) {
            LoginHelper.authRequest(ApiEndpoints.getClientId(), object: LoginHelper.AuthCallback<AuthResponse<TokenResult>>{
                override fun onAuthSuccess(result: AuthResponse<TokenResult>) {
                    token = result.token
                    repository.authToken = result.token
                    EventTracker.getInstance().logScreen("Poll RAE token received")
                }

                override fun onAuthError(exception: Exception) {
                    token = null
                    repository.authToken = null
                    // Calls itself again with the same arguments only once logged out, so it
                    // takes the guest path. While still logged in, the request is not repeated.
                    if (!LoginManager.getInstance().isLoggedIn) {
                        fetchPollUserHash(userHash, onSavePollUserHash)
                    }
                }
            })
        } else {
            // The token is cleared first so that later loadPolls calls take the guest branch.
            token = null
            repository.authToken = null
            // A null or blank hash, for example "", means no guest identity exists yet, so a new
            // one is created on the server.
            if (userHash.isNullOrBlank()) {
                viewModelScope.launch {
                    try {
                        val response = repository.postPollUsers()
                        // The callback runs before the fields are set. If it throws, the catch
                        // below skips both assignments, and pollUserHash stays unset.
                        onSavePollUserHash?.invoke(response.pollUserHash)
                        pollUserHash = response.pollUserHash
                        repository.userHash = response.pollUserHash
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                pollUserHash = userHash
                repository.userHash = userHash
            }
        }
    }

    fun loadPolls(categoryId: Int, action: (polls: List<Poll>) -> Unit) {
        // Here token is only known to be non-null. A blank token such as "" still reaches the
        // retry below, and it retries for as long as the token stays blank.
        if (LoginManager.getInstance().isLoggedIn && token != null) {
            viewModelScope.launch {
                try {
                    if (token.isNullOrBlank()) {
                        // Retry after a delay until the token is available
                        launchDelayed(object : Task {
                            override fun invoke() {
                                loadPolls(categoryId, action)
                            }
                        }, 1000, true)
                    } else {
                        // The logged-in call sends the token and no hash, while the guest call
                        // below does the reverse.
                        val response = repository.getPolls(token, null, categoryId)
                        // The list is cached before action runs, so the cache is filled even if
                        // action throws.
                        pollsByCategory[categoryId] = response.poll
                        action(response.poll)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            viewModelScope.launch {
                try {
                    // This retries until the coroutine in fetchPollUserHash sets the hash. If that
                    // request failed, it keeps retrying.
                    if (pollUserHash.isNullOrBlank()) {
                        // Retry after a delay until the poll user hash is available
                        launchDelayed(object : Task {
                            override fun invoke() {
                                loadPolls(categoryId, action)
                            }
                        }, 1000, true)
                    } else {
                        val response = repository.getPolls(null, pollUserHash, categoryId)
                        pollsByCategory[categoryId] = response.poll
                        action(response.poll)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Without a token, this call sends nothing. It only schedules a new auth request for a
     * logged-in user, so the post happens on a later call once the token is set.
     */
    fun postWaitingPolls() {
        viewModelScope.launch {
            if (token.isNullOrBlank()) {
                try {
                    launchDelayed(object : Task {
                        override fun invoke() {
                            if (LoginManager.getInstance().isLoggedIn) {
                                LoginHelper.authRequest(ApiEndpoints.getClientId(), object: LoginHelper.AuthCallback<AuthResponse<TokenResult>>{
                                    override fun onAuthSuccess(result: AuthResponse<TokenResult>) {
                                        token = result.token
                                        repository.authToken = result.token
                                    }

                                    override fun onAuthError(exception: Exception) {
                                        // Failure is ignored
                                    }
                                })
                            }
                        }
                    }, 1000, true)
                } catch (e: Exception) {
                    // Ignored
                }
            } else {
                repository.postWaitingPoll(token)
            }
        }
    }
}
