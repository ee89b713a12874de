/*
 * Turns an HTML fragment into plain text with links and images removed and each br turned into a
 * newline.
 */
package com.mivatra.main.ticket;

import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

class HtmlTextFormatter {
  static String toPlainText(String bodyHtml) {
    // Null or empty input returns an empty string without being parsed.
    if (TextUtils.isEmpty(bodyHtml)) {
      return "";
    }
    Element doc = Jsoup.parse(bodyHtml).body();
    // a, img タグの削除
    doc.select("a,img").remove();
    // br タグを改行文字に変換
    doc.select("br").append("\n");
    // タグを除去してテキスト形式に
    return doc.wholeText();
  }
}
