package app.analytics.feature

import java.io.Serializable

/**
 * One content entry of an experiment: [key] is the action's target, [value] its source, which is
 * the content handed to the app. Stored in the Config files by Java serialization.
 * The RAT payload of ExperimentRepository reads campaignId, patternId, abTestValue, experimentId
 * and banditPattern; ExperimentParser fills them from campaignName, patternId, ratio, experimentId
 * and patternName.
 */
class Feature(val key: String,
              val value: String,
              val action: String,
              val experimentId: Int,
              val startDate: String?,
              val endDate: String?,
              val campaignId: String,
              val patternId: String,
              val banditPattern: String,
              val abTestValue: Double) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
