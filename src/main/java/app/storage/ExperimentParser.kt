/*
 * Reads a JSON array of experiments into a flat list of Feature objects, one for each entry in an
 * experiment's noAction list. Each Feature carries that action's target and source along with the
 * experiment's id, dates, campaign, pattern and ratio. When validate returns an error, the
 * callback gets an empty list through onSuccess instead of onError. Otherwise parsing runs on a
 * new thread. Bad experiments and bad actions are skipped one by one, and only a response that is
 * not a JSON array leads to onError.
 */
package app.storage

import android.util.Log
import app.analytics.ResponseParser
import app.analytics.TypedCallback
import app.analytics.feature.Feature
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Component that parses Experiment Id, Segment Id and Parameters.
 */
class ExperimentParser : ResponseParser<List<Feature>>() {
    companion object

    val tag = ExperimentParser::class.java.name

    /**
     * A missing or mistyped experiment-level key throws JSONException out of this method, and the
     * caller catches it, dropping the whole experiment.
     */
    private fun parseExperiment(i: Int, item: JSONObject, list: ArrayList<Feature>) {
        val patternId = item.getString("patternId")
        val patternName = item.getString("patternName")
        val campaignName = item.getString("campaignName")
        val ratio = item.getDouble("ratio")
        val experimentId = item.getInt("experimentId")
        val experimentStartData = item.getString("experimentStartDate")
        val experimentEndDate = item.getString("experimentEndDate")

        val actions = item.getJSONObject("actions")

        // Only the noAction key is read, so an experiment whose actions lack it adds nothing to
        // the list.
        if (actions.has("noAction")) {
            val actionList = actions.getJSONArray("noAction")
            val actionListSize = actionList.length()
            for (j in 0 until actionListSize) {
                try {
                    val arrayElement: JSONObject = actionList.getJSONObject(j)
                    val target: String = arrayElement.getString("target")
                    val source: String = arrayElement.getString("source")
                    val feature = Feature(target, source, "noAction", experimentId, experimentStartData, experimentEndDate,
                            campaignName, patternId, patternName, ratio)
                    list.add(feature)
                } catch (ex: JSONException) {
                    // Skip actions that cannot be parsed.
                }
            }
        }
    }

    override fun parseAsync(response: String?, callback: TypedCallback<List<Feature>>) {
        validate(response)?.let {
            // The callback sees a validation failure the same way as a response with no
            // experiments.
            callback.onSuccess(listOf<Feature>())
            return
        }
        Thread(Runnable {

                try {
                    //parse experiments
                    val json = JSONArray(response)
                    val list = ArrayList<Feature>()
                    val numberOfExperiments: Int = json.length()
                    for (i in 0 until numberOfExperiments) {
                        try {

                            val item: JSONObject = json.getJSONObject(i)
                            parseExperiment(i+1,item,list)
                        }
                        catch (e:JSONException)
                        {
                            // Skip experiments that cannot be parsed.
                        }
                    }
                    Log.d(tag, "${list.size} experiment${if (list.size != 1) 's' else ""}found.")
                    callback.onSuccess(list)
                } catch (e: JSONException) {
                    Log.e(tag, e.message)
                    callback.onError(Throwable("1002 : Data received from server is in incorrect format."))
                }
            }
        ).start()
    }
}
