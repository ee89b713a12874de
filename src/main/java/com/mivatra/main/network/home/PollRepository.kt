/*
 * Keeps one shared client for the poll endpoints, along with in-memory state: an auth token, a map
 * of poll answers not yet accepted by the server, and a map of polls keyed by id. init must run
 * before getInstance, which throws otherwise. Queued answers are flushed by getPolls or
 * postWaitingPoll, and both remove only the entries the server reports as "Success".
 * postPollResults decides per body whether to post without Authorization or with authToken.
 */
package com.mivatra.main.network.home

import android.content.Context
import com.mivatra.main.content.top.homeentity.Poll
import com.mivatra.main.content.top.homeentity.PollResponse
import com.mivatra.main.content.top.homeentity.PollUserResponse
import com.mivatra.main.content.top.homeentity.PostPollResponse
import com.mivatra.main.network.NetworkRetrofitSingleton
import com.mivatra.main.util.ApiEndpoints
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.coroutines.cancellation.CancellationException

class PollRepository private constructor(context: Context) {
    private val api = NetworkRetrofitSingleton.retrofitForRakutenGlobal.create(PollApi::class.java)
    /**
     * Stored without the OAuth2 prefix, which postPollResults adds to each request.
     */
    var authToken: String? = null

    var userHash: String? = null

    /**
     * Holds one option per poll, so a later answer for the same poll replaces the earlier one.
     */
    val selectedOptions = mutableMapOf<Int, Int>() // ["poll_id": option_id]
    val polls = mutableMapOf<Int, Poll>()

    suspend fun getPolls(raeToken: String?, userHash: String?, categoryID: Int): PollResponse {
        if (selectedOptions.isNotEmpty()) {
            val it = selectedOptions.iterator()
            // Looping with the iterator lets accepted entries be removed during the loop without a
            // ConcurrentModificationException.
            while (it.hasNext()){
                val (pollId, optionId) = it.next()
                try{
                    // raeToken only decides whether to try posting. The header actually sent comes
                    // from authToken inside postPollResults.
                    if(!raeToken.isNullOrBlank()) {
                        // For poll 3 and option 7, this builds {"poll_id": 3, "option_id": 7},
                        // which has no poll_user_hash and so takes the authorized path.
                        val body = """
                        {
                          "poll_id": $pollId,
                          "option_id": $optionId
                        }
                        """.trimIndent()

                        val response = postPollResults(body)
                        if ("Success" == response.status) it.remove()
                    }
                } catch (e: CancellationException){
                    throw e
                } catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }

        // A blank token becomes null, so the Authorization header is left out instead of being
        // sent as a bare prefix.
        val token = if (!raeToken.isNullOrBlank()) "OAuth2 $raeToken" else null

        // With neither credential, an empty response comes back without a request, and polls is left as
        // it was.
        if (token.isNullOrBlank() && userHash.isNullOrBlank()) {
            return PollResponse.empty()
        }

        // The map is cleared before the request, so it stays empty if the request throws.
        polls.clear()
        return api.getPolls(ApiEndpoints.getXFmspAccessKey(),token, userHash, categoryID)
    }

    suspend fun postPollResults(bodyJsonStr: String): PostPollResponse {
        val body = bodyJsonStr.toRequestBody("application/json; charset=utf-8".toMediaType())

        // A plain substring check: any body containing poll_user_hash is sent without
        // Authorization and does not need authToken.
        if (bodyJsonStr.contains("poll_user_hash")) {
            return api.postPollResults(
                accessKey = ApiEndpoints.getXFmspAccessKey(),
                raeToken = null,
                body = body
            )
        }

        val token = authToken
        // A null or blank token throws before any request is made. The flush loops catch this and
        // keep the entry.
        if (token.isNullOrBlank()) {
            throw Exception("Authorization required but null")
        }
        val raeToken = "OAuth2 $token"
        return api.postPollResults(
            accessKey = ApiEndpoints.getXFmspAccessKey(),
            raeToken = raeToken,
            body = body
        )
    }

    suspend fun postPollUsers(): PollUserResponse {
        return api.postPollUsers(ApiEndpoints.getXFmspAccessKey())
    }

    /**
     * Runs the same flush as the start of getPolls but fetches nothing. With a null or blank
     * raeToken, every entry stays queued.
     */
    suspend fun postWaitingPoll(raeToken: String?) {
        if (selectedOptions.isEmpty()) return
        val it = selectedOptions.iterator()
        while (it.hasNext()){
            val (pollId, optionId) = it.next()
            try{
                if(!raeToken.isNullOrBlank()) {
                    val body = """
                    {
                      "poll_id": $pollId,
                      "option_id": $optionId
                    }
                    """.trimIndent()

                    val response = postPollResults(body)
                    if ("Success" == response.status) it.remove()
                }
            } catch (e: CancellationException){
                throw e
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    companion object {
        private lateinit var instance: PollRepository

        fun init(context: Context) {
            // Only the first call creates the instance; later calls and their Context are ignored.
            if (!::instance.isInitialized) {
                instance = PollRepository(context)
            }
        }

        fun getInstance(): PollRepository {
            if (!::instance.isInitialized) {
                throw IllegalStateException("PollRepository must be initialized")
            }
            return instance
        }
    }
}
