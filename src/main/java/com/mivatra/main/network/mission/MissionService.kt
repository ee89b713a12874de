/*
 * Retrofit API that returns unexecuted Calls: missions fetched with a token in the Authorization
 * header, and mission configuration read from a static JSON path.
 */
package com.mivatra.main.network.mission

import com.mivatra.main.model.mission.MissionList
import com.mivatra.main.model.mission.Missions
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface MissionService {
    @GET("eaglesapp/mission/v1/missions")
    fun getMissions(@Header("Authorization") raeToken: String): Call<Missions>

    @GET( "/config/mission.json")
    fun getMissionInfo(): Call<MissionList>
}
