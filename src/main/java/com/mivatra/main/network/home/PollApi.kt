/*
 * Declares the Retrofit suspend endpoints for polls: fetching polls for a category, posting one
 * poll answer as a JSON body, and registering a poll user. Every call sends the access-key header.
 * The Authorization and user-hash headers are nullable, and Retrofit leaves a header out when its
 * value is null.
 */
package com.mivatra.main.network.home

import com.mivatra.main.content.top.homeentity.PollResponse
import com.mivatra.main.content.top.homeentity.PollUserResponse
import com.mivatra.main.content.top.homeentity.PostPollResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface PollApi {
    /**
     * The category goes in the query string. The caller passes the Authorization value with its
     * prefix already added.
     */
    @GET("/eaglesapp/poll/v1/polls")
    suspend fun getPolls(
        @Header("x-fmsp-access-key") accessKey: String,
        @Header("Authorization") raeToken: String?,
        @Header("x-fmsp-poll-user-hash") userHash: String?,
        @Query("category_id") categoryID: Int,
    ) : PollResponse

    /**
     * The content type is fixed to JSON, so the body must already be serialized JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("/eaglesapp/poll/v1/poll-results")
    suspend fun postPollResults(
        @Header("x-fmsp-access-key") accessKey: String,
        @Header("Authorization") raeToken: String?,
        @Body body: RequestBody
    ) : PostPollResponse

    /**
     * Sends only the access key, with no body and no Authorization header.
     */
    @POST("/eaglesapp/poll/v1/poll-users")
    suspend fun postPollUsers(
        @Header("x-fmsp-access-key") accessKey: String,
    ) : PollUserResponse
}
