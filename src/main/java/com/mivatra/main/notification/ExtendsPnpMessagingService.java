/*
 * Receives push messages through the PnpChannelMessagingService base class and logs each callback.
 * Any message whose data map is non-empty becomes a NotificationTask, whose fields are filled from
 * that map under a fixed title.
 */
package com.mivatra.main.notification;

import android.app.PendingIntent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.notify.NotificationTask;

import com.mivatra.R;
import com.mivatra.main.util.LogUtil;
import com.google.firebase.messaging.RemoteMessage;
import com.valvilio.tech.mobile.push.PnpChannelMessagingService;

import java.util.Map;

public class ExtendsPnpMessagingService extends PnpChannelMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // The base class handles the message first, and the NotificationTask is built only after that
    // call returns.
    super.onMessageReceived(remoteMessage);

    LogUtil.logInfoWithTag("DEBUG\u00a0ExtendsPnpMessagingService", "onMessageReceived()");

    Map<String, String> data = remoteMessage.getData();

    // A message with an empty data map builds no notification here. A key that is missing from a
    // non-empty map passes null to its setter, because Map.get returns null for absent keys.
    if (!data.isEmpty()) {
      // Besides the individual keys, the whole payload map is handed over through setData.
      new NotificationTask(getApplicationContext())
          .setTitle(getString(R.string.push_title))
          .setImageUrl(data.get("attachment"))
          .setText(data.get("message"))
          .setSelector(data.get("custom-selector"))
          .setCustomUrl(data.get("custom-url"))
          .setOpUrl(data.get("op_url"))
          .setOpUrlTitle(data.get("op_url_title"))
          .setRid(data.get("rid"))
          .setData(data)

          .execute();
    }
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    String message =
        "onNewToken()";
    LogUtil.logInfoWithTag("DEBUG\u00a0ExtendsPnpMessagingService", message);
  }

  /**
   * This override does not call super, so for this hook the base class's display step is replaced
   * by a single log line.
   */
  @Override
  public void showNotification(
      @NonNull RemoteMessage remoteMessage, @Nullable String titleStr, @NonNull PendingIntent pendingIntent
  ) {
    String message = "onMessage()";
    LogUtil.logInfoWithTag("DEBUG\u00a0ExtendsPnpMessagingService", message);
  }
}
