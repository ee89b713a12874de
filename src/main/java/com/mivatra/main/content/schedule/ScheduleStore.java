/*
 * Keeps the current page URL, page title and tag list in static fields, so all callers in the
 * process share one copy. The URL starts null while the title and tag list start empty.
 * setCurrentUrl and assignUrl write the same field, isCurrentUrl stays false until a URL is set,
 * and hasTag checks whichever list setTagList last stored.
 */
package com.mivatra.main.content.schedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleStore {
    private static String currentUrl;

    private static String currentTitle = "";

    private static List<String> tagList = new ArrayList<>();

    public static String getCurrentTitle() {
        return currentTitle;
    }

    public static String getCurrentUrl() {
        return currentUrl;
    }

    public static void setCurrentUrl(String currentUrl) {
        ScheduleStore.currentUrl = currentUrl;
    }

    public static boolean hasTag(String tag) {
        return tagList.contains(tag);
    }

    static boolean isCurrentUrl(String currentUrl) {
        return (ScheduleStore.currentUrl != null && ScheduleStore.currentUrl.equals(currentUrl));
    }

    public static void assignUrl(String url) {
        ScheduleStore.currentUrl = url;
    }

    public static void setTagList(List<String> tagList) {
        ScheduleStore.tagList = tagList;
    }

    public static void setCurrentTitle(String currentTitle) {
        ScheduleStore.currentTitle = currentTitle;
    }
}
