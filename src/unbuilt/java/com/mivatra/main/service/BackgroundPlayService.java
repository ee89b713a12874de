package com.mivatra.main.service;

import a3.c_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.Nullable;

import b3.g_2;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.f;
import com.google.android.exoplayer2.p;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.u;
import com.google.android.exoplayer2.v_2;
import com.google.android.exoplayer2.w;

import q2.j_2;

/**
 * Foreground service that streams one fixed HLS playlist. The player is created in onCreate and
 * released on destroy or on any playback error.
 */
public class BackgroundPlayService extends Service {
  private v_2 player;
  private Notification notification;
  private String streamUrl = "https://radio-live.example/hls-live/1/radio-live/livestream/playlist.m3u8";

  /**
   * Leaves player null afterwards, and onDestroy checks for null before calling this.
   */
  private void releasePlayer() {
    if (player.b()) {
      player.F();
    }
    player.a();
    player = null;
  }

  /**
   * Any exception while building or starting the source stops the service.
   */
  private void startPlayback() {
    Uri uri = Uri.parse(streamUrl);
    try {
      Context context = this;
      g_2 factory = new g_2(this, u.x(context, "FanClubApp"));
      Player.a_2 eventListener = new Listener();
      player.d(eventListener);
      j_2 mediaSource =
          new j_2.b_2(factory)
              .b(true)
              .a(uri);
      player.C(mediaSource);
      player.g(true);
    } catch (Exception ex) {
      ex.printStackTrace();
      stopSelf();
    }
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    player = f.a(this, new DefaultTrackSelector());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (player != null) {
      releasePlayer();
    }
    stopSelf();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationChannel notificationChannel = new NotificationChannel("BackgroundPlayService", "BackgroundPlayService", NotificationManager.IMPORTANCE_DEFAULT);
    notificationChannel.setShowBadge(false);
    // A null sound keeps the channel silent, so the ongoing notification never chimes.
    notificationChannel.setSound(null, null);
    // Creating a channel that already exists does not fail, so this can run on every start
    // command.
    notificationManager.createNotificationChannel(notificationChannel);

    notification = new Notification.Builder(this)
        .setSmallIcon(2131231075)
        .setContentText("Live Radio")
        .setChannelId("BackgroundPlayService")
        .build();

    // Runs on every start so the service holds foreground status with this notification, id 101,
    // while the stream plays.
    startForeground(101, notification);

    startPlayback();

    // START_STICKY has the system recreate the service after it is killed. The intent may then be
    // null, which this method never reads.
    return Service.START_STICKY;
  }
  private class Listener implements Player.a_2 {

    @Override
    public void c(boolean isLoading) {
    }

    @Override
    public void d(p playbackParameters) {
    }

    @Override
    public void e(int playbackState) {
    }

    @Override
    public void f(TrackGroupArray trackGroups, c_2 trackSelections) {
    }

    @Override
    public void i(ExoPlaybackException error) {
      // Any playback error releases the player and ends the service; no retry is attempted.
      releasePlayer();
      stopSelf();
    }

    @Override
    public void j() {
    }

    @Override
    public void s(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void v(w timeline, @Nullable Object manifest, int reason) {
    }
  }
}
