/*
 * Loads schedule data over HTTP from the games, events and config endpoints and reports it through
 * the listener interfaces declared here. A single instance keeps a cache of ScheduleEntity objects
 * keyed by year and month, so fetch updates the same entity that later get calls return. Every
 * request goes through Http.getInstance().init().get with a success callback that parses the JSON
 * body. The year and day fetches build fresh ScheduleData or GameResult objects instead of
 * touching the cache. Parse failures are mostly logged or ignored, so a listener may receive no
 * callback at all.
 */
package com.mivatra.main.model.schedule;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleModel {
    ////////////////////////////////////////
    // define

    public interface OnScheduleModelListener {
        /**
         * result is the updated ScheduleEntity for that month; month and year echo the request.
         */
        void onLoadSchedule(Object result, int month, int year);
        /**
         * result is the VolleyError from the failed request.
         */
        void onErrorSchedule(Object result, int month, int year);
    }

    public interface OnFetchYearGameListener {
        void onFetchYearGameSuccess(List<ScheduleData> allDates);
    }

    public interface OnFetchDayGameListener {
        void onFetchDayGameSuccess(GameResult gameResult);
    }

    public interface OnFetchADInfoListener {
        void getADInfoSuccess(ArrayList<ADBean.Event> adInfoList);
    }

    public interface OnFetchPlayerBirthdayListener {
        void getPlayerBirthdaySuccess(ArrayList<String> playerBirthdayList);
    }

    ////////////////////////////////////////
    // 各関数

    protected String _getEntityKey(int year, int month) {
        // Year 1, month 2 gives "1-2". Neither part is padded, so callers must pass the same
        // numbers to reach the same cached entity.
        return year + "-" + month;
    }

    protected void _init() {
        _entities = new HashMap<>();
    }

    private static ScheduleModel _instance;

    private ScheduleModel() {
        // Only the first instance constructed sets up the cache and becomes the singleton;
        // getInstance creates it on its first call.
        if(_instance == null) {
            _instance = this;

            _init();
        }
    }

    public static ScheduleModel getInstance() {
        return _instance == null ? new ScheduleModel() : _instance;
    }

    // 広告情報をAPIより取得する
    public void fetADInfo(String dateString,
                            final OnFetchADInfoListener listener,
                            Response.ErrorListener errorListener) {
        // APIより取得する
        String url = ApiEndpoints.getScheduleEventsUrl(dateString);

        Http http = Http.getInstance();
        http.init().get(url, null, response -> {
            ArrayList<ADBean.Event> adInfoList = new ArrayList<>();
            try {
                Gson gson = new Gson();
                JSONObject jsonObjects = new JSONObject(response.toString());
                JSONArray jsonArray = jsonObjects.getJSONArray("events");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ADBean.Event adData = gson.fromJson(jsonObject.toString(), ADBean.Event.class);
                    adInfoList.add(adData);
                }
                // Called only if the whole array parses. A JSONException drops the response
                // without calling either listener.
                listener.getADInfoSuccess(adInfoList);
            } catch (JSONException ignored) {
            }
        }, errorListener);
    }

    public void fetch(final Context context, final int month, final int year, final OnScheduleModelListener listener) {

        // The month is zero-padded to two digits after the year, so month 3 is sent as 03. The
        // year is padded to a width of four.
        String queryString = String.format("p=%4d%02d", year, month);
        String url = ApiEndpoints.getGamesUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("year", year+"");
        params.put("month", month+"");
        Http http = Http.getInstance();
        http.init().get(url+"?"+queryString, params, new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                LogUtil.logWarning("main", "**** Success");
                LogUtil.logWarning("main", result.toString());

                // With a null listener the response is discarded, and the cached entity is not
                // updated.
                if (listener != null) {
                    // Reuses or creates the cached entity for this month, so repeated fetches
                    // write into the same object the caller may already hold.
                    ScheduleEntity entity = get(year,month);
                    entity.update(context, result);

                    listener.onLoadSchedule(entity, month, year);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.logWarning("main", "==== ERROR");
                if (listener != null) {
                    listener.onErrorSchedule(error, month, year);
                }
            }
        });
    }

    // 一年間の試合情報を取得する
    public void fetchYearGame(final Context context, final int year, final OnFetchYearGameListener listener) {

        // APIより試合情報を取得する
        String queryString = String.format("p=%4d", year);
        String url = ApiEndpoints.getGamesUrl();
        Http http = Http.getInstance();
        http.init().get(url+"?"+queryString, null, new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                try {
                    // JSON解析
                    JSONObject jsonObjects = new JSONObject(result.toString());
                    JSONArray jsonArray = jsonObjects.getJSONArray("result");

                    List<ScheduleData> allDatesTmp = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        ScheduleData scheduleData = new ScheduleData();
                        // updateFromToday returns null for an element without "Key", so the list
                        // can contain null entries.
                        allDatesTmp.add(scheduleData.updateFromToday(context, jsonObj));
                    }

                    listener.onFetchYearGameSuccess(allDatesTmp);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.logWarning("main", "==== ERROR");
                // A failed request is reported as an empty list, which looks the same as a year
                // with no games.
                listener.onFetchYearGameSuccess(new ArrayList<ScheduleData>());
            }
        });
    }

    /**
     * param is placed into the query as is. Only the first element of "result" is converted, and
     * null is passed when the array is empty or parsing fails. HTTP errors go to errorListener
     * instead.
     */
    public void fetchDayGame(final String param, final OnFetchDayGameListener listener, Response.ErrorListener errorListener) {
        // APIより試合情報を取得する
        String queryString = String.format("p=%s", param);
        String url = ApiEndpoints.getGamesUrl();
        Http http = Http.getInstance();
        http.init().get(url+"?"+queryString, null, response -> {
            try {
                JSONObject jsonObjects = new JSONObject(response.toString());
                JSONArray jsonArray = jsonObjects.getJSONArray("result");

                if (jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    GameResult gameResult = gson.fromJson(jsonObject.toString(),
                            GameResult.class);
                    listener.onFetchDayGameSuccess(gameResult);
                } else {
                    listener.onFetchDayGameSuccess(null);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                listener.onFetchDayGameSuccess(null);
            }
        }, errorListener);
    }

    public void fetchPlayerBirthDay(OnFetchPlayerBirthdayListener listener, Response.ErrorListener errorListener) {
        String url = ApiEndpoints.getScheduleConfigUrl();
        Http http = Http.getInstance();
        http.init().get(url, null, response -> {
            ArrayList<String> playerBirthdayList = new ArrayList<>();
            try {
                JSONObject jsonObjects = new JSONObject(response.toString());
                JSONArray jsonArray = jsonObjects.getJSONArray("birthdays");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is expected to be a JSON string, and the list keeps the
                    // array's order.
                    String playerName = (String) jsonArray.get(i);
                    playerBirthdayList.add(playerName);
                }
                listener.getPlayerBirthdaySuccess(playerBirthdayList);
            } catch (JSONException ignored) {
            }
        }, errorListener);
    }

    /**
     * Creates the entity on the first request for a month, which builds its day entries at once,
     * and returns the cached one afterwards.
     */
    public ScheduleEntity get(int year, int month) {
        String key = _getEntityKey(year, month);
        if(!_entities.containsKey(key)) {
            _entities.put(key, new ScheduleEntity(year, month));
        }

        return _entities.get(key);
    }

    protected HashMap<String, ScheduleEntity> _entities;
}
