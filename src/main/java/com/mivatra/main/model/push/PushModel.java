/*
 * Keeps an on/off state for each push item in the "_main_" SharedPreferences, stored as 0 or 1
 * under every key of the push_item_keys string array, and turns those states into ordered
 * key-to-FilterType maps. The singleton needs init(context) first, because reading preferences and
 * resources goes through the stored _context. init also writes 0 for every key not yet saved.
 * getPushItemkeys and getPushItemStates return two arrays in the same order, and the filter and
 * state methods pair them index by index.
 */
package com.mivatra.main.model.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivatra.main.R;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.UiHelper;
import com.mivatra.main.util.LogUtil;
import com.valvilio.tech.mobile.push.model.FilterType;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushModel {
    /**
     * These are the keys checked through UiHelper.containsItem in the email branch of
     * buildAllPushFilters.
     */
    final String pushEamilKeys[] = {"starting_pitcher", "game_start", "five_inning_end", "game_end", "homerun", "game_cancelled"};

    private static PushModel _instance;
    private Context _context;

    /**
     * Only the first instance created becomes the shared one; getInstance relies on this to store
     * it.
     */
    private PushModel() {
        if (null == _instance) {
            _instance = this;
        }
    }

    private String[] _getPushItemKeys(int resId) {
        // An id of 0 returns an empty array without touching _context, which is why ids that
        // getPushItemkeys does not recognise give no keys.
        if (0 == resId) return new String[0];

        return _context.getResources().getStringArray(resId);
    }

    private SharedPreferences _getSharedPreferences() {
        return _context.getSharedPreferences("_main_", Context.MODE_PRIVATE);
    }

    private void _init(Context context) {
        if (null == context) return;

        SharedPreferences sharedPreferences = _getSharedPreferences();

        // Only keys missing from preferences are written, so states already saved survive repeated
        // init calls.
        for (String key : getPushItemkeys(R.string.pref_categories_ex)) {
            if (!sharedPreferences.contains(key)) {
                setPushItemState(context, key, 0);
            }
        }
    }

    /**
     * Maps an internal item key to its localized display string; any key outside this chain, such
     * as a header row, gives null.
     */
    private String convertPushItemKey(Context context, String key) {
        String convertKey = null;
        if ("starting_pitcher".equals(key)) {
            convertKey = context.getString(R.string.item_starting_pitcher);
        } else if ("game_start".equals(key)) {
            convertKey = context.getString(R.string.item_game_start);
        } else if ("five_inning_end".equals(key)) {
            convertKey = context.getString(R.string.item_five_inning_end);
        } else if ("game_end".equals(key)) {
            convertKey = context.getString(R.string.item_game_end);
        } else if ("homerun".equals(key)) {
            convertKey = _context.getString(R.string.item_homerun);
        } else if ("game_cancelled".equals(key)) {
            convertKey = context.getString(R.string.item_game_rained_out);
        } else if ("boat".equals(key)) {
            convertKey = context.getString(R.string.item_agr);
        } else if ("team".equals(key)) {
            convertKey = context.getString(R.string.item_teams);
        } else if ("ticket".equals(key)) {
            convertKey = context.getString(R.string.item_ticketing);
        } else if ("information".equals(key)) {
            convertKey = context.getString(R.string.item_information);
        }

        LogUtil.logInfoWithTag("DEBUG\u00a0PushModel","convertPushItemkey() key:" +key+", convertKey:"+convertKey);
        return convertKey;
    }

    public static PushModel getInstance() {
        // The constructor stores itself in _instance, so the first call creates the object and
        // every later call returns that same one.
        return null == _instance ? new PushModel() : _instance;
    }

    /**
     * Builds filters for all push item keys. When isEmail is set, email item keys
     * are denied if isAcceptEmail is set and all other keys are accepted.
     */
    public Map<String, FilterType> buildAllPushFilters(int resId, boolean isAccept, boolean isEmail, boolean isAcceptEmail) {
        EventTracker.getInstance().logEvent("buildAllPushFilters() isAccept:" + isAccept);

        final String[] pushItemKeys = getPushItemkeys(resId);
        final Map<String, FilterType> filters = new LinkedHashMap<>();

        for (String key : pushItemKeys) {
            // When isEmail is set, isAccept is ignored. With isAcceptEmail true, homerun gives
            // DENY and team gives ACCEPT; with it false, every key gives ACCEPT.
            if (isEmail) {
                if (UiHelper.getInstance().containsItem(pushEamilKeys, key) && isAcceptEmail) {
                    filters.put(key, FilterType.DENY);
                } else {
                    filters.put(key, FilterType.ACCEPT);
                }
            } else {
                if (isAccept) {
                    filters.put(key, FilterType.ACCEPT);
                } else {
                    filters.put(key, FilterType.DENY);
                }
            }
        }

        EventTracker.getInstance().logEvent("buildAllPushFilters ans: " + filters);
        return filters;
    }

    /**
     * Reapplies the stored state of every key except the one being toggled, which takes isAccept.
     * For example, stored a=1 and b=0 with key b and isAccept false give a ACCEPT and b DENY. A
     * key that is not in the list leaves the map equal to the stored states.
     */
    public Map<String, FilterType> buildPushFilters(int resId, boolean isAccept, String key) {
        EventTracker.getInstance().logEvent("PushModel Update buildPushFilters isAccept:" + isAccept + ", key:" + key);

        String[] pushItemKeys = getPushItemkeys(resId);
        int[] pushItemStates = getPushItemStates(resId);
        Map<String, FilterType> filters = new LinkedHashMap<>();

        int i = 0;
        for (String oldKey : pushItemKeys) {
            // Header rows get no entry but still advance i, so pushItemStates[i] keeps matching
            // the key at the same position.
            if (oldKey.equals("push_team_header") || oldKey.equals("push_email_header")) {
                // header rows are not filters
            } else if (oldKey.equals(key)) {
                if (isAccept) {
                    filters.put(oldKey, FilterType.ACCEPT);
                } else {
                    filters.put(oldKey, FilterType.DENY);

                }
            } else if (pushItemStates[i] == 1) {
                filters.put(oldKey, FilterType.ACCEPT);
            } else {
                filters.put(oldKey, FilterType.DENY);
            }
            i += 1;
        }

        EventTracker.getInstance().logEvent("PushModel updateFilters done, the ans is " + filters);
        return filters;
    }

    /**
     * Keeps the insertion order. Every key without a display string maps to null, so several such
     * keys collapse into one null entry and the last value wins.
     */
    public Map<String, FilterType> convertPushItemKeys(Context context, Map<String, FilterType> rMap) {
        Map<String, FilterType> rConvertMap = new LinkedHashMap<>();

        for (String oldKey : rMap.keySet()) {
            FilterType filterType = rMap.get(oldKey);
            rConvertMap.put(convertPushItemKey(context, oldKey), filterType);

            // Any value other than ACCEPT, including null, is logged as DENY.
            LogUtil.logInfoWithTag("DEBUG\u00a0PushModel","convertPushItemkey() type:" + (FilterType.ACCEPT == filterType ? "ACCEPT" : "DENY"));
        }

        return rConvertMap;
    }

    public Map<String, FilterType> getCurrentStates(int resId) {
        LogUtil.logInfoWithTag("DEBUG\u00a0PushModel","getCurrentStates()");

        String[] pushItemKeys = getPushItemkeys(resId);
        int[] pushItemStates = getPushItemStates(resId);
        Map<String, FilterType> rMap = new LinkedHashMap<>();

        int i = 0;
        for (String key : pushItemKeys) {
            // Only a stored 1 means ACCEPT; the default 0 means DENY. Header rows are included
            // here, unlike in buildPushFilters.
            if (pushItemStates[i] == 1) {
                rMap.put(key, FilterType.ACCEPT);
            } else {
                rMap.put(key, FilterType.DENY);
            }

            i += 1;
        }

        return rMap;
    }

    public int[] getPushItemStates(int resId) {
        SharedPreferences sharedPreferences = _getSharedPreferences();
        String[] pushItemKeys = getPushItemkeys(resId);
        int[] pushItemStates = new int[pushItemKeys.length];

        int i = 0;
        for (String key : pushItemKeys) {
            // A key never written reads as 0, so that item counts as off.
            pushItemStates[i] = sharedPreferences.getInt(key, 0);
            i += 1;
        }

        return pushItemStates;
    }

    /**
     * The ids its callers pass for the push item list (init, UserModel, More, the old settings and
     * the push settings screen's content type) select it; any other id gives an empty array.
     */
    public String[] getPushItemkeys(int resId) {
        int _resId = 0;

        // Compares resource ids, not string contents; all five ids select the same array.
        if (resId == R.string.pref_categories_ex || resId == R.string.push_settings_prefs || resId == R.string.id_push_mivatra_item
                || resId == R.string.config_push_categorys || resId == R.string.id_nav_to_settings) {
            _resId = R.array.push_item_keys;
        }

        return _getPushItemKeys(_resId);
    }

    public PushModel init(Context context) {
        // _context must be set before _init, because _init reads preferences and resources through
        // it.
        _context = context;
        _init(context);

        return this;
    }

    public void setPushItemState(Context context, String key, boolean isChecked) {
        LogUtil.logInfoWithTag("DEBUG\u00a0PushModel","setPushItemState() key:" + key + ", value:" + isChecked);
        setPushItemState(context, key, isChecked ? 1 : 0);
    }

    /**
     * Writes 0 for every listed key, header rows included; an unrecognised resId writes nothing.
     */
    public void setPushItemStateAllOff(Context context, int resId) {
        LogUtil.logInfoWithTag("DEBUG\u00a0PushModel","setPushItemStateAllOff()");

        String[] pushItemKeys = getPushItemkeys(resId);

        for (String key : pushItemKeys) {
            setPushItemState(context, key, false);
        }

    }

    private void setPushItemState(Context context, String key, int val) {
        // commit() writes synchronously, so the value is stored before the caller continues.
        _getSharedPreferences().edit().putInt(key, val).commit();
    }
}
