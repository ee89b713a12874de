/*
 * Singleton that wraps the config API built from NetworkRetrofitSingleton.amazonS3Retrofit and
 * exposes each config as a cold Flow. init must run before getInstance, which throws otherwise.
 * Each flow, when collected, makes one request on the IO dispatcher and emits a single success
 * state. Nothing is caught here, so a failed request surfaces as an exception in the collector.
 */
package com.mivatra.main.network.mypage

import android.content.Context
import com.mivatra.main.model.mypage.EGoodBonusJson
import com.mivatra.main.model.mypage.MyPageJson
import com.mivatra.main.network.CommonApiState
import com.mivatra.main.network.NetworkRetrofitSingleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class MyPageRepository private constructor(context: Context) {

    companion object {
        private var instance: MyPageRepository? = null
        fun getInstance() = instance ?: throw IllegalStateException("MyPageRepository must be initialized")
        fun init(context: Context) {
            // Later init calls keep the first instance and ignore their context.
            if (instance == null) {
                instance = MyPageRepository(context)
            }
        }
    }

    private val api: MyPageConfigApi = NetworkRetrofitSingleton.amazonS3Retrofit.create(MyPageConfigApi::class.java)

    suspend fun getEGoodBonusConfig(): Flow<CommonApiState<EGoodBonusJson>> = flow {
        val result = api.getEGoodBonusJson()
        emit(CommonApiState.success(result))
    }.flowOn(Dispatchers.IO)


    suspend fun getMyPageConfig(): Flow<CommonApiState<MyPageJson>> = flow {
        val result = api.getMyPageJson()
        emit(CommonApiState.success(result))
    }.flowOn(Dispatchers.IO)

}
