package repository

import com.mivatra.main.model.mission.MissionList
import com.mivatra.main.model.mission.Missions
import com.mivatra.main.network.ApiResult
import com.mivatra.main.network.NetworkRetrofitSingleton
import com.mivatra.main.network.NetworkRetrofitSingleton.awaitResponse
import com.mivatra.main.network.mission.MissionService

/**
 * The mission list comes from the plain assets host; the user's missions come from the gateway,
 * whose client adds the client id and access key headers.
 */
class MissionRepository {

    suspend fun fetchMissionList(): ApiResult<MissionList> {
        return NetworkRetrofitSingleton.createPlainService(MissionService::class.java)
            .getMissionInfo().awaitResponse()
    }

    suspend fun fetchMissions(authHeader: String): ApiResult<Missions> {
        return NetworkRetrofitSingleton.createService(MissionService::class.java)
            .getMissions(authHeader).awaitResponse()
    }
}
