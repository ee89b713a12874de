/*
 * Holds two static values shared across the process: a flag that stays true once initNavigator
 * sets it, and the last stored Bundle, which each setBundle call replaces.
 */
package com.mivatra.main;

import android.os.Bundle;

// PushReceiver用のコンテナ
// 画面遷移する為の準備が終わったかどうかを持つ
public class PushReceiverContainer {
  private static boolean navigatorInitialized;
  private static Bundle bundle; // 受け取ったメッセージ格納用

  public static void initNavigator() {
    navigatorInitialized = true;
  }

  public static boolean isNavigatorInitialized() {
    return navigatorInitialized;
  }

  // 受け取ったメッセージを保存しておく
  public static void setBundle(Bundle dataBundle) {
    bundle = dataBundle;
  }

  // 保存しておいたメッセージを取得する
  public static Bundle getBundle() {
    return bundle;
  }
}
