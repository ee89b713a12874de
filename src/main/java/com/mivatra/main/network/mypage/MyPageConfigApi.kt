/*
 * Retrofit API whose suspend functions fetch and deserialize two static JSON config files and
 * return the bodies directly.
 */
package com.mivatra.main.network.mypage

import com.mivatra.main.model.mypage.EGoodBonusJson
import com.mivatra.main.model.mypage.MyPageJson
import retrofit2.http.GET

interface MyPageConfigApi {

    @GET("/config/e_good_bonus.json")
    suspend fun getEGoodBonusJson(): EGoodBonusJson

    @GET("/config/mypage.json")
    suspend fun getMyPageJson(): MyPageJson

}
