/*
 * Answers whether a calendar date is a listed public holiday by looking it up in a fixed JSON
 * table of date-to-name pairs, embedded as a string. The table is parsed once, on the first
 * isHoliday call, into the static holidayCache map. Every later call is a plain key lookup on the
 * formatted date. Dates missing from the table count as ordinary days, and the holiday names are
 * stored but never returned by this class.
 */
package com.mivatra.main.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidayUtil {
    /**
     * Keys use the yyyy-MM-dd form with zero-padded month and day. isHoliday builds exactly that
     * text, so an entry written in any other form is never matched.
     */
    private static String holidayJson = "{\n" +
            "    \"2019-01-01\": \"元日\",\n" +
            "    \"2019-01-14\": \"成人の日\",\n" +
            "    \"2019-02-11\": \"建国記念の日\",\n" +
            "    \"2019-03-21\": \"春分の日\",\n" +
            "    \"2019-04-29\": \"昭和の日\",\n" +
            "    \"2019-04-30\": \"祝日\",\n" +
            "    \"2019-05-01\": \"天皇の即位の日\",\n" +
            "    \"2019-05-02\": \"祝日\",\n" +
            "    \"2019-05-03\": \"憲法記念日\",\n" +
            "    \"2019-05-04\": \"みどりの日\",\n" +
            "    \"2019-05-05\": \"こどもの日\",\n" +
            "    \"2019-05-06\": \"こどもの日 振替休日\",\n" +
            "    \"2019-07-15\": \"海の日\",\n" +
            "    \"2019-08-11\": \"山の日\",\n" +
            "    \"2019-08-12\": \"山の日 振替休日\",\n" +
            "    \"2019-09-16\": \"敬老の日\",\n" +
            "    \"2019-09-23\": \"秋分の日\",\n" +
            "    \"2019-10-14\": \"体育の日\",\n" +
            "    \"2019-10-22\": \"即位礼正殿の儀の行われる日\",\n" +
            "    \"2019-11-03\": \"文化の日\",\n" +
            "    \"2019-11-04\": \"文化の日 振替休日\",\n" +
            "    \"2019-11-23\": \"勤労感謝の日\",\n" +
            "    \"2020-01-01\": \"元日\",\n" +
            "    \"2020-01-13\": \"成人の日\",\n" +
            "    \"2020-02-11\": \"建国記念の日\",\n" +
            "    \"2020-02-23\": \"天皇誕生日\",\n" +
            "    \"2020-02-24\": \"天皇誕生日 振替休日\",\n" +
            "    \"2020-03-20\": \"春分の日\",\n" +
            "    \"2020-04-29\": \"昭和の日\",\n" +
            "    \"2020-05-03\": \"憲法記念日\",\n" +
            "    \"2020-05-04\": \"みどりの日\",\n" +
            "    \"2020-05-05\": \"こどもの日\",\n" +
            "    \"2020-05-06\": \"憲法記念日 振替休日\",\n" +
            "    \"2020-07-23\": \"海の日\",\n" +
            "    \"2020-07-24\": \"体育の日\",\n" +
            "    \"2020-08-10\": \"山の日\",\n" +
            "    \"2020-09-21\": \"敬老の日\",\n" +
            "    \"2020-09-22\": \"秋分の日\",\n" +
            "    \"2020-11-03\": \"文化の日\",\n" +
            "    \"2020-11-23\": \"勤労感謝の日\",\n" +
            "    \"2021-01-01\": \"元日\",\n" +
            "    \"2021-01-11\": \"成人の日\",\n" +
            "    \"2021-02-11\": \"建国記念の日\",\n" +
            "    \"2021-02-23\": \"天皇誕生日\",\n" +
            "    \"2021-03-20\": \"春分の日\",\n" +
            "    \"2021-04-29\": \"昭和の日\",\n" +
            "    \"2021-05-03\": \"憲法記念日\",\n" +
            "    \"2021-05-04\": \"みどりの日\",\n" +
            "    \"2021-05-05\": \"こどもの日\",\n" +
            "    \"2021-07-22\": \"海の日\",\n" +
            "    \"2021-07-23\": \"体育の日\",\n" +
            "    \"2021-08-08\": \"山の日\",\n" +
            "    \"2021-08-09\": \"休日\",\n" +
            "    \"2021-09-20\": \"敬老の日\",\n" +
            "    \"2021-09-23\": \"秋分の日\",\n" +
            "    \"2021-11-03\": \"文化の日\",\n" +
            "    \"2021-11-23\": \"勤労感謝の日\",\n" +
            "    \"2022-01-01\": \"元日\",\n" +
            "    \"2022-01-10\": \"成人の日\",\n" +
            "    \"2022-02-11\": \"建国記念の日\",\n" +
            "    \"2022-02-23\": \"天皇誕生日\",\n" +
            "    \"2022-03-21\": \"春分の日\",\n" +
            "    \"2022-04-29\": \"昭和の日\",\n" +
            "    \"2022-05-03\": \"憲法記念日\",\n" +
            "    \"2022-05-04\": \"みどりの日\",\n" +
            "    \"2022-05-05\": \"こどもの日\",\n" +
            "    \"2022-07-18\": \"海の日\",\n" +
            "    \"2022-08-11\": \"山の日\",\n" +
            "    \"2022-09-19\": \"敬老の日\",\n" +
            "    \"2022-09-23\": \"秋分の日\",\n" +
            "    \"2022-10-10\": \"体育の日\",\n" +
            "    \"2022-11-03\": \"文化の日\",\n" +
            "    \"2022-11-23\": \"勤労感謝の日\"\n" +
            "}";

    /**
     * Null until loadHolidays first runs; afterwards it holds only the entries that passed the
     * filtering below.
     */
    private static Map<String, String> holidayCache;

    /**
     * Builds the cache on the first call only. Each entry must have a key that SimpleDateFormat
     * accepts and a string value; any other entry is skipped silently.
     */
    private static void loadHolidays() {
        if (holidayCache == null) {
            // The map is assigned before parsing, so if the JSON fails to parse, the cache stays
            // empty and no later call tries again.
            holidayCache = new HashMap<>();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);
            JSONObject j;
            try {
                j = new JSONObject(holidayJson);
            } catch (JSONException e) {
                return;
            }
            Iterator<String> keyIterator = j.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                try {
                    // The parsed Date is discarded, so this call acts only as a filter. Lenient
                    // parsing also lets some unpadded keys through, but those still cannot match
                    // the padded lookup string.
                    df.parse(key);
                    Object o = j.get(key);
                    if (o instanceof String) {
                        holidayCache.put(key, (String) o);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * month is 1-based here, with 1 meaning January, to match the table, not the 0-based Calendar
     * field. Example: month 3 and day 9 become "03" and "09", joined to the four-digit year with
     * hyphens.
     */
    public static boolean isHoliday(int year, int month, int day) {
        loadHolidays();
        // Fixing the locale keeps the digits ASCII whatever the device locale is, so the result
        // can match the table keys.
        String date = String.format(Locale.JAPANESE, "%04d-%02d-%02d", year, month, day);
        return holidayCache.containsKey(date);
    }
}
