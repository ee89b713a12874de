package com.mivatra.main.ticket;

import android.text.TextUtils;

import html.HtmlParser;

import org.jsoup.nodes.Element;

class HtmlTextFormatter {
  static String toPlainText(String bodyHtml) {
    // Null or empty input returns an empty string without parsing.
    if (TextUtils.isEmpty(bodyHtml)) {
      return "";
    }
    Element doc = HtmlParser.parse(bodyHtml).l1();
    // a, img タグの削除
    doc.X0("a,img").remove();
    // br タグを改行文字に変換
    doc.X0("br").append("\n");
    // タグを除去してテキスト形式に
    return doc.j1();
  }
}
