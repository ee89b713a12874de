package com.valvilio.tech.mobile.push.model;

import android.net.Uri;

/**
 * A class representing the characteristics
 * of a NotificationChannel in Android
 *
 * @see android.app.NotificationChannel
 */
public class NotificationChannelParam {

    private final String id;
    private final String name;
    private final int importance;
    private final boolean canBubble;
    private final boolean canShowBadge;
    private final boolean enableLights;
    private final int lightColor;
    private final boolean enableVibration;
    private final String vibrationPattern;
    private final Uri sound;

    /**
     * @param id               The id of the channel.
     * @param name             The user visible name of the channel.
     * @param importance       Allows you to set the importance of a channel
     * @param canBubble        Whether or not notifications posted to this channel can bubble.
     * @param canShowBadge     Whether or not notifications posted to this channel can appear
     *                         as application icon badges in a Launcher.
     * @param enableLights     Sets whether notification posted to this channel should display notification lights,
     *                         on devices that support that feature.
     * @param lightColor       Sets the notification light color for notifications posted to this
     *                         channel, if lights are enabled on this channel and the device
     *                         supports that feature.
     * @param enableVibration  Sets whether notification posted to this channel should
     *                         vibrate.
     * @param vibrationPattern Sets the vibration pattern for notifications posted to this
     *                         channel.
     * @param sound            Sets the sound that should be played for notifications posted to this
     *                         channel.
     */
    public NotificationChannelParam(String id,
                                    String name,
                                    int importance,
                                    boolean canBubble,
                                    boolean canShowBadge,
                                    boolean enableLights,
                                    int lightColor,
                                    boolean enableVibration,
                                    String vibrationPattern,
                                    Uri sound) {
        this.id = id;
        this.name = name;
        this.importance = importance;
        this.canBubble = canBubble;
        this.canShowBadge = canShowBadge;
        this.enableLights = enableLights;
        this.lightColor = lightColor;
        this.enableVibration = enableVibration;
        this.vibrationPattern = vibrationPattern;
        this.sound = sound;
    }

    /**
     * @return id of the channel
     */
    public String getId() {
        return id;
    }

    /**
     * @return name of the channel
     */
    public String getName() {
        return name;
    }

    /**
     * @return Whether or not notifications posted to this channel can appear as application
     * icon badges in a Launcher.
     */
    public boolean canShowBadge() {
        return canShowBadge;
    }

    /**
     * @return Whether or not notification posted to this channel should vibrate
     */
    public boolean canVibrate() {
        return enableVibration;
    }

    /**
     * @return The vibration pattern for notifications posted
     * to this channel.
     */
    public String getVibrationPattern() {
        return vibrationPattern;
    }

    /**
     * @return Whether or not notification posted to this channel should display notification lights,
     * on devices that support that feature.
     */
    public boolean canLights() {
        return enableLights;
    }

    /**
     * @return The notification light color for notifications posted to this channel, if lights are
     * enabled on this channel and the device supports that feature.
     */
    public int getLightColor() {
        return lightColor;
    }

    /**
     * @return The sound that should be played for notifications posted to this channel.
     */
    public Uri getSound() {
        return sound;
    }

    /**
     * @return The level of interruption this
     * channel is allowed to cause.
     */
    public int getImportance() {
        return importance;
    }

    /**
     * @return Whether or not notifications posted to this channel can bubble.
     */
    public boolean canBubble() {
        return canBubble;
    }
}
