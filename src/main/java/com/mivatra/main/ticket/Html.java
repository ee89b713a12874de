/*
 * Turns HTML into plain text: links and images are dropped with their content, each br adds a
 * newline, and null or empty input gives an empty string.
 */
package com.mivatra.main.ticket;

import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

class Html {
    static String toString(String todo) {
        if (TextUtils.isEmpty(todo)) {
            return "";
        }
        Element body = Jsoup.parse(todo).body();
        body.select("a,img").remove();
        body.select("br").append("\n");
        return body.wholeText();
    }
}
