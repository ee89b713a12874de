/*
 * Runs a foreground service that plays a live HLS radio stream with ExoPlayer. onCreate builds the
 * player. Each onStartCommand posts the foreground notification on its own channel and prepares
 * the stream from streamUrl again. The inner listener tears the player down and stops the service
 * on a playback error. The player field is shared by all these paths: releasePlayer sets it to
 * null, and onDestroy checks for null before releasing.
 */
package com.mivatra.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mivatra.R;
import com.mivatra.main.util.ApiEndpoints;

/**
 * Foreground service that streams the HLS playlist set by ApiEndpoints.getRadioUrl(). The player is created in onCreate and
 * released on destroy or on any playback error.
 */
public class BackgroundPlayService extends Service {
  /**
   * Created in onCreate and set to null by releasePlayer. releasePlayer and startPlayback both
   * dereference it, so they require it to be non-null.
   */
  private SimpleExoPlayer player;
  private Notification notification;
  /**
   * Read once, when the service instance is constructed, so a later change in what getRadioUrl
   * returns only reaches a new instance.
   */
  private String streamUrl = ApiEndpoints.getRadioUrl();
  /**
   * A single shared instance, so removeListener in startPlayback can match the listener added by
   * an earlier start.
   */
  private final Player.EventListener eventListener = new Listener();

  /**
   * Stops only if playing, then releases the player and clears the field, so a later onDestroy
   * skips a second release.
   */
  private void releasePlayer() {
    if (player.isPlaying()) {
      player.stop();
    }
    player.release();
    player = null;
  }

  private void startPlayback() {
    Uri uri = Uri.parse(streamUrl);
    try {
      Context context = this;
      DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this, Util.getUserAgent(context, "FanClubApp"));
      // Removing before adding keeps repeated onStartCommand calls from registering the same
      // listener more than once.
      player.removeListener(eventListener);
      player.addListener(eventListener);
      // Chunkless preparation lets the player prepare from the formats the playlist declares,
      // without first loading media chunks.
      HlsMediaSource mediaSource =
          new HlsMediaSource.Factory(factory)
              .setAllowChunklessPreparation(true)
              .createMediaSource(uri);
      player.prepare(mediaSource);
      player.setPlayWhenReady(true);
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
    player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector()).build();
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

    // The channel is created again on every start; recreating an existing channel id only updates
    // it. Setting the sound to null keeps the ongoing notification silent.
    NotificationChannel notificationChannel = new NotificationChannel("BackgroundPlayService", "BackgroundPlayService", NotificationManager.IMPORTANCE_DEFAULT);
    notificationChannel.setShowBadge(false);
    notificationChannel.setSound(null, null);
    notificationManager.createNotificationChannel(notificationChannel);

    notification = new Notification.Builder(this)
        .setSmallIcon(R.drawable.ic_push)
        .setContentText("Live Radio")
        .setChannelId("BackgroundPlayService")
        .build();

    // Reusing id 101 on every start keeps a single notification for the service.
    startForeground(101, notification);

    startPlayback();

    // START_STICKY asks the system to recreate the service after it is killed. The redelivered
    // intent may then be null, and this method never reads it.
    return Service.START_STICKY;
  }
  /**
   * Only onPlayerError acts; every other callback is empty.
   */
  private class Listener implements Player.EventListener {

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      // After this, onDestroy finds player null and skips releasePlayer.
      releasePlayer();
      stopSelf();
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
    }
  }
}
