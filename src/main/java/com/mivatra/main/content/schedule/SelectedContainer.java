/*
 * Keeps one selected date string in a static field; init and set both overwrite it, and isSelected
 * compares against it.
 */
package com.mivatra.main.content.schedule;

// Listどうしの関連
public class SelectedContainer {
    private static String selectDate = null;

    public static void init(String selectDate) {
        SelectedContainer.selectDate = selectDate;
    }

    public static void set(String selectDate) {
        SelectedContainer.selectDate = selectDate;
    }

    static boolean isSelected(String date) {
        // While nothing is selected (null) this is false, so no date, not even null, matches.
        boolean ret = selectDate != null && selectDate.equals(date) ? true : false;
        return ret;
    }


}
