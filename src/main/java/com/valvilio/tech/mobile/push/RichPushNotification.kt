/*
 * Builds and posts a rich push notification from a message's data map. showRichPushNotification
 * parses the JSON template stored under RICH_TEMPLATE_KEY, builds a collapsed banner RemoteViews
 * and an expanded extended RemoteViews, attaches click intents, and posts them through
 * RichPushNotificationBuilder with the id fixed at construction. Image media is taken from
 * drawable or raw resources, from assets copied to cache, or from an HTTP download whose callback
 * posts again with the bitmap. Valid mp3 audio is handed to RichPushAudioService as JSON. Fields
 * such as preload, imageDownloadPending, banner, extended and audioUrl are written while views are
 * built and read when posting, so views must be built before the final post.
 */
package com.valvilio.tech.mobile.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.RemoteViews
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.valvilio.tech.mobile.push.model.richcomponent.AudioContentParam
import com.valvilio.tech.mobile.push.model.richcomponent.Banner
import com.valvilio.tech.mobile.push.model.richcomponent.Extended
import com.valvilio.tech.mobile.push.model.richcomponent.Media
import com.valvilio.tech.mobile.push.model.richcomponent.Template
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * Class for Rich Push Notification.
 */
@SuppressFBWarnings
class RichPushNotification {
    private val logger = Logger2(RichPushNotification::class.java.simpleName)

    /**
     * Last non-null map passed to showRichPushNotification, serialized into media, click and audio
     * intents; starts empty and is kept when a later call passes null.
     */
    private var messageData: Map<String, String> = HashMap()

    /**
     * Every post and every intent key built by one instance carries this same id.
     */
    private val notificationId: Int

    /**
     * Replaced on each showRichPushNotification call, with FALLBACK_CHANNEL_ID standing in for
     * null.
     */
    private var channelId: String? = FALLBACK_CHANNEL_ID
    /**
     * Stays -1 until setSmallIconId is called, and is passed unchanged to the builder and to the
     * audio service.
     */
    private var smallIconId: Int = -1
    /**
     * Collapsed view from the banner; null when the template has no usable banner.
     */
    private var contentView: RemoteViews? = null
    /**
     * Expanded view from the extended part; null when the template has no usable extended part.
     */
    private var bigContentView: RemoteViews? = null
    /**
     * Copied from image media while views are built, with the last writer winning (banner first,
     * then extended); read only in the final post decision.
     */
    private var preload: Boolean = false
    private var banner: Banner? = null
    private var extended: Extended? = null
    private var audioUrl: String? = null
    /**
     * Set when a remote image download starts and cleared at the start of each
     * showRichPushNotification call.
     */
    private var imageDownloadPending: Boolean = false

    private val context: Context

    constructor(context: Context) {
        this.context = context
        // Seconds since the epoch, cut to Int; for example, a clock reading of 1,234,567,890 ms
        // gives id 1,234,567.
        notificationId = Math.abs(System.currentTimeMillis() / 1000).toInt()
    }

    @VisibleForTesting
    constructor(context: Context, notificationId: Int) {
        this.context = context
        this.notificationId = notificationId
    }

    @SuppressFBWarnings("ANDROID_BROADCAST")
    private fun sendRichPushBroadcast() {
        // The id travels as a string under an extra key equal to the action name.
        val broadcastIntent = Intent(RICH_PUSH_ACTION)
        broadcastIntent.putExtra(RICH_PUSH_ACTION, notificationId.toString())
        context.sendBroadcast(broadcastIntent)
    }

    /**
     * Packs the current id, icon, channel, audioUrl, banner, extended and message data into one
     * JSON extra, so audioUrl and the template parts must be set before this runs.
     */
    private fun startAudioService() {
        val audioServiceIntent = Intent(context, RichPushAudioService::class.java)
        audioServiceIntent.action = "AudioCreate"
        audioServiceIntent.putExtra(
            "AudioContentParam",
            Gson().toJson(
                AudioContentParam(
                    notificationId, smallIconId, channelId, audioUrl,
                    banner, extended, messageData
                )
            )
        )
        // startService can throw IllegalStateException when the app is in the background; below
        // Android S the intent is retried as a foreground service, and on S and later the
        // exception is swallowed and no audio starts.
        try {
            context.startService(audioServiceIntent)
        } catch (exception: IllegalStateException) {
            // to launch the audio on background state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Tells the service it was started through startForegroundService.
                audioServiceIntent.putExtra("IsForegroundServiceStarted", true)
                context.startForegroundService(audioServiceIntent)
            }
        }
    }

    /**
     * By default the click sends an open-count broadcast; with id 42 its key is MEDIA_ACTION +
     * "open_count42". A launch_app action switches to a launch_app broadcast below S, or to a
     * launch-activity intent on S and later.
     */
    private fun createMediaPendingIntent(media01: Media): PendingIntent {
        val mediaBroadcastId =
            "${MEDIA_ACTION}${ACTION_TYPE_OPEN_COUNT}$notificationId"
        var mediaIntent =
            RichPushComponentUtil.createBroadcastIntent(
                context,
                mediaBroadcastId,
                Gson().toJson(messageData, MutableMap::class.java)
            )

        val action = media01.action
        // When action is null the type is null, the comparison is false, and the open-count
        // broadcast is kept.
        if (action?.type.equals(ACTION_TYPE_LAUNCH_APP, ignoreCase = true)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                val mediaBroadcastId =
                    "${MEDIA_ACTION}${ACTION_TYPE_LAUNCH_APP}$notificationId"

                mediaIntent =
                    RichPushComponentUtil.createBroadcastIntent(
                        context,
                        mediaBroadcastId,
                        Gson().toJson(messageData, MutableMap::class.java)
                    )
            } else {
                val mediaActivityId =
                    "${MEDIA_ACTION}${ACTION_TYPE_LAUNCH_APP}$notificationId"
                mediaIntent = RichPushComponentUtil.createLaunchActivityIntent(
                    context, mediaActivityId, messageData, notificationId.toString()
                )
            }
        }
        return mediaIntent
    }

    /**
     * Returns null for a null map, a missing template key, or the literal "{}"; malformed JSON is
     * not caught here and is thrown by Gson.
     */
    private fun parseTemplate(messageData: Map<String, String>?): Template? {
        messageData ?: return null

        val templateData =
            messageData[RICH_TEMPLATE_KEY]
        return if (templateData == null || templateData.equals("{}", true)) {
            null
        } else {
            Gson().fromJson(templateData, Template::class.java)
        }
    }

    /**
     * A banner counts only if its id maps to a layout, meaning getTemplateLayoutId does not return
     * -1.
     */
    private fun hasBanner(template: Template?): Boolean {
        return template?.banner != null
                && RichPushComponentUtil.getTemplateLayoutId(
            template.banner!!.id
        ) != -1
    }

    private fun hasExtended(template: Template?): Boolean {
        return template?.extended != null
                && RichPushComponentUtil.getTemplateLayoutId(
            template.extended!!.id
        ) != -1
    }

    /**
     * Steps run in this order: texts, then media (which may start audio or a download), then
     * hiding static buttons, the broadcast, and finally button wiring.
     */
    private fun buildExtendedView(extended: Extended): RemoteViews {

        val packageName = context.packageName
        val layoutId = RichPushComponentUtil.getTemplateLayoutId(extended.id)
        val customView = RemoteViews(packageName, layoutId)

        extended.text01?.let { text01 ->
            RichPushComponentUtil.setTextComponent(
                customView,
                text01, R.id.text_01
            )
        }

        extended.text02?.let { text02 ->
            RichPushComponentUtil.setTextComponent(
                customView,
                text02, R.id.text_02
            )
        }

        setupExtendedMedia(customView)

        // The "static" layout hides all three button slots; setExtendedButtons then runs on the
        // same view.
        extended.buttonLayout?.let { buttonLayout ->
            if (buttonLayout == BUTTON_LAYOUT_STATIC) {
                customView.setViewVisibility(R.id.button_01, View.INVISIBLE)
                customView.setViewVisibility(R.id.button_02, View.INVISIBLE)
                customView.setViewVisibility(R.id.button_03, View.INVISIBLE)
            }
        }

        // Sent once for each extended build, before the buttons are wired.
        sendRichPushBroadcast()
        RichPushComponentUtil.setExtendedButtons(
            context, customView,
            extended, messageData, notificationId
        )
        return customView
    }

    /**
     * Only image media is handled for banners. Both placeholder and source go through
     * setMediaImage, so the placeholder is drawn first and the source, if present, draws over it.
     */
    private fun buildBannerView(banner: Banner): RemoteViews {

        val packageName = context.packageName
        val layoutId = RichPushComponentUtil.getTemplateLayoutId(banner.id)
        val customView = RemoteViews(packageName, layoutId)

        banner.media01?.let { mediaBanner ->
            if (mediaBanner.type == ACTION_TYPE_IMAGE) {
                preload = mediaBanner.preload
                if (!mediaBanner.background.isNullOrEmpty()) {
                    customView.setInt(
                        R.id.media_01,
                        "setBackgroundColor",
                        RichPushComponentUtil.parseColor(mediaBanner.background!!)
                    )
                }

                if (!mediaBanner.placeholder.isNullOrEmpty()) {
                    setMediaImage(customView, mediaBanner.placeholder!!, ACTION_TYPE_BANNER)
                }

                if (!mediaBanner.source.isNullOrEmpty()) {
                    setMediaImage(customView, mediaBanner.source!!, ACTION_TYPE_BANNER)
                }
            }
        }

        banner.text01?.let { text01 ->
            RichPushComponentUtil.setTextComponent(
                customView,
                text01, R.id.text_01
            )
        }

        banner.text02?.let { text02 ->
            RichPushComponentUtil.setTextComponent(
                customView,
                text02, R.id.text_02
            )
        }

        return customView
    }

    /**
     * Relies on extended being set; showRichPushNotification assigns it before buildExtendedView,
     * which leads here. If media01 was also valid audio, audioUrl is overwritten and the service
     * is started a second time.
     */
    private fun setupSecondaryAudio(customView: RemoteViews) {
        val media02 = extended!!.media02
        if (media02?.type == ACTION_TYPE_AUDIO) {
            if (!media02.source.isNullOrEmpty()
                && MimeTypeMap.getFileExtensionFromUrl(media02.source) == RICH_SUPPORTED_AUDIO_TYPE
            ) {
                audioUrl = media02.source
                startAudioService()
                customView.setViewVisibility(R.id.media_controller, View.VISIBLE)
            } else {
                logger.info(INVALID_AUDIO_ERROR_MESSAGE)
            }
        }
    }

    /**
     * customView is the same object later stored in contentView or bigContentView; the post itself
     * reads those fields as they stand at call time. The bitmap is then cached under the action
     * type plus id, for example "banner42".
     */
    private fun buildImageNotification(
        customView: RemoteViews,
        bitmap: Bitmap,
        imageMedia01: Int,
        actionType: String
    ) {
        RichPushNotificationBuilder.builder(context)
            .setActionIntent(
                null,
                "$AUDIO_PLAY_ACTION_TYPE$notificationId",
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            .setClickPendingIntent(bigContentView, R.id.playback)
            .setImage(customView, imageMedia01, bitmap, View.VISIBLE)
            .setupBuilder(contentView, bigContentView, channelId!!, smallIconId)
            .setNotificationId(notificationId)
            .build()
            .buildNotificationWithDeleteIntent()

        ImageCache.put(actionType + notificationId, bitmap)
    }

    /**
     * Downloads the image off the calling path. The first lambda posts with the bitmap; the second
     * logs the error and posts the views without it, so a post follows either way.
     */
    private fun loadMediaImageAsync(
        customView: RemoteViews,
        imageUrl: String,
        imageMedia01: Int,
        actionType: String
    ): Future<Bitmap> {
        return PushUtil.executeTask(
            BitmapDownloadCallable(imageUrl),
            { bitmap ->
                buildImageNotification(customView, bitmap, imageMedia01, actionType)
            },
            {
                logger.error(it, "Failed to load media image for push notifications.")
                RichPushNotificationBuilder.builder(context)
                    .setActionIntent(
                        null,
                        "$AUDIO_PLAY_ACTION_TYPE$notificationId",
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    .setClickPendingIntent(bigContentView, R.id.playback)
                    .setupBuilder(contentView, bigContentView, channelId!!, smallIconId)
                    .setNotificationId(notificationId)
                    .build()
                    .buildNotificationWithDeleteIntent()
            }
        )
    }

    /**
     * The stream is closed by use, and the connection is dropped in finally even when decoding
     * throws.
     */
    private class BitmapDownloadCallable(private val url: String) : Callable<Bitmap> {
        @Throws(IOException::class)
        override fun call(): Bitmap {
            val uc = URL(url).openConnection() as HttpURLConnection
            try {
                uc.doInput = true
                uc.connect()
                return uc.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                uc.disconnect()
            }
        }
    }

    /**
     * The placeholder is drawn whatever the media type; image media then gets preload, background,
     * source and a click intent, while audio media gets a background and an mp3 check. Secondary
     * audio is checked in every case.
     */
    private fun setupExtendedMedia(customView: RemoteViews) {
        val media01 = extended?.media01
        media01?.placeholder?.let {
            if (it.isNotEmpty())
                setMediaImage(customView, it, ACTION_TYPE_EXTENDED)
        }

        when (media01?.type) {
            ACTION_TYPE_IMAGE -> {
                preload = media01.preload
                if (!media01.background.isNullOrEmpty()) {
                    customView.setInt(
                        R.id.media_01,
                        "setBackgroundColor",
                        RichPushComponentUtil.parseColor(media01.background!!)
                    )
                }
                if (!media01.source.isNullOrEmpty()) {
                    setMediaImage(customView, media01.source!!, ACTION_TYPE_EXTENDED)
                }
                customView.setOnClickPendingIntent(
                    R.id.media_01,
                    createMediaPendingIntent(
                        media01
                    )
                )
            }
            ACTION_TYPE_AUDIO -> {
                if (!media01.background.isNullOrEmpty()) {
                    customView.setInt(
                        R.id.media_01,
                        "setBackgroundColor",
                        RichPushComponentUtil.parseColor(media01.background!!)
                    )
                }

                // The source is accepted only if its URL extension equals "mp3" exactly:
                // "track.mp3" passes, while "track.wav" is logged and ignored.
                if (!media01.source.isNullOrEmpty()
                    && MimeTypeMap.getFileExtensionFromUrl(media01.source) == RICH_SUPPORTED_AUDIO_TYPE
                ) {
                    audioUrl = media01.source
                    startAudioService()
                    customView.setViewVisibility(R.id.media_controller, View.VISIBLE)
                } else {
                    logger.info(INVALID_AUDIO_ERROR_MESSAGE)
                }
            }
            else -> { // Fallback
            }
        }

        setupSecondaryAudio(customView)
    }

    /**
     * Looks the source up in order as a drawable resource, a raw resource, or a non-http asset
     * copied to cache; the first three paths decode and post at once. Anything else is accepted
     * only by URL extension, so "pic.png" gives "png" and starts a download, while "pic.gif" is
     * logged and dropped.
     */
    private fun setMediaImage(customView: RemoteViews, imageSource: String, actionType: String) {
        // Drawable resource id access
        if (RichPushComponentUtil.getDrawableResId(context, imageSource) != 0) {
            val bitmap = BitmapFactory.decodeResource(
                context.resources,
                RichPushComponentUtil.getDrawableResId(context, imageSource)
            )
            buildImageNotification(customView, bitmap, R.id.image_media_01, actionType)
        } else if (RichPushComponentUtil.getRawResId(context, imageSource) != 0) {
            val bitmap = BitmapFactory.decodeResource(
                context.resources,
                RichPushComponentUtil.getRawResId(context, imageSource)
            )
            buildImageNotification(customView, bitmap, R.id.image_media_01, actionType)
        } else {
            // The "http" prefix also matches "https", so any web URL skips the asset lookup.
            if (!imageSource.startsWith("http")
                && RichPushComponentUtil.copyAssetToCache(context, imageSource) != null
            ) {
                RichPushComponentUtil.copyAssetToCache(context, imageSource)?.let { cachedPath ->
                    val file = File(cachedPath)
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    buildImageNotification(customView, bitmap, R.id.image_media_01, actionType)
                }
            } else {
                val extension = MimeTypeMap.getFileExtensionFromUrl(imageSource)
                if (extension.startsWith("jpg")
                    || extension.startsWith("jpeg")
                    || extension.startsWith("png")
                ) {
                    // Set before the task starts, so the final post check in
                    // showRichPushNotification sees it.
                    imageDownloadPending = true
                    loadMediaImageAsync(customView, imageSource, R.id.image_media_01, actionType)
                } else {
                    logger.info(INVALID_IMAGE_ERROR_MESSAGE)
                }
            }
        }
    }

    /**
     * The key is actionType plus id. For example, "banner_containerlaunch_app42" ends with
     * launch_app and opens the app through an activity intent on S and later, while
     * "extended_containeropen_count42" always goes through PushAnalytics.
     */
    private fun setClickIntent(
        customView: RemoteViews,
        actionType: String,
        containerViewId: Int,
        messageData: Map<String, String>
    ) {
        val pendingIntent =
            if (actionType.endsWith(ACTION_TYPE_LAUNCH_APP) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                RichPushComponentUtil.createLaunchActivityIntent(
                    context, actionType + notificationId, messageData,
                    notificationId.toString()
                )
            } else {
                PushAnalytics.createPendingIntent(
                    context,
                    actionType + notificationId,
                    notificationId.toString(),
                    messageData
                )
            }
        customView.setOnClickPendingIntent(containerViewId, pendingIntent)
    }

    /**
     * Checks the RPP message is a Rich Push Notification
     * @param messageData defines the message data
     */
    fun isRichPushNotification(messageData: Map<String, String>): Boolean {
        // Both a usable banner and a usable extended part are required; either one alone gives
        // false.
        val template = parseTemplate(messageData)
        return hasBanner(template) && hasExtended(template)
    }

    /**
     * Sets the Notification Small Icon which will appear as a white icon.
     * @param smallIconId defines the small icon resource id
     */
    fun setSmallIconId(smallIconId: Int) {
        this.smallIconId = smallIconId
    }

    /**
     * Shows the Rich Push Notification in the notification bar
     * @param messageData defines the current message data of rich push notifications
     * @param channelId defines the current channel id that will be used for rich push notifications
     */
    fun showRichPushNotification(messageData: Map<String, String>?, channelId: String?) {
        // Views and the pending flag are cleared, so nothing from an earlier call is posted;
        // banner, extended, preload and audioUrl are not reset here.
        contentView = null
        bigContentView = null
        imageDownloadPending = false
        // Uses the fallback channel when the caller passes null.
        this.channelId = channelId ?: FALLBACK_CHANNEL_ID
        // A null map keeps the earlier data, and nothing is built or posted.
        messageData?.let { this.messageData = it }

        if (messageData != null) {
            val template = parseTemplate(
                messageData
            )
            // Without a template nothing is posted, even when a channel was given.
            if (template != null) {
                if (hasBanner(template)) {
                    banner = template.banner
                    // The banner is built before the extended part, so any preload value from
                    // extended media overrides the banner's.
                    contentView = buildBannerView(template.banner!!)
                    contentView?.let {
                        setClickIntent(
                            it,
                            BANNER_CONTAINER_ACTION + ACTION_TYPE_LAUNCH_APP,
                            R.id.main_container, messageData
                        )
                    }
                }

                if (hasExtended(template)) {
                    extended = template.extended
                    // The container click intent is attached after building, on top of the media
                    // and button intents set inside.
                    bigContentView = buildExtendedView(template.extended!!)
                    bigContentView?.let {
                        setClickIntent(
                            it,
                            EXTENDED_CONTAINER_ACTION + ACTION_TYPE_OPEN_COUNT,
                            R.id.main_container, messageData
                        )
                    }
                }

                // When preload is set and a remote image is loading, the post is left to its
                // download callbacks. A remote image then appears only once its download succeeds or fails.
                if (!preload || !imageDownloadPending) {
                    // With preload false this posts now, and any pending download posts again when
                    // it finishes. With preload true it posts now only if no download is pending.
                    RichPushNotificationBuilder.builder(context)
                        .setActionIntent(
                            null,
                            "$AUDIO_PLAY_ACTION_TYPE$notificationId",
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        .setClickPendingIntent(bigContentView, R.id.playback)
                        .setupBuilder(contentView, bigContentView, this.channelId!!, smallIconId)
                        .setNotificationId(notificationId)
                        .build()
                        .buildNotificationWithDeleteIntent()
                }
            }
        }
    }

    companion object {
        /**
         * These action types and prefixes are joined with notificationId to make per-notification
         * intent keys.
         */
        const val ACTION_TYPE_OPEN_COUNT = "open_count"
        const val ACTION_TYPE_LAUNCH_APP = "launch_app"
        const val ACTION_TYPE_CALLBACK = "callback"
        const val ACTION_TYPE_LINK = "link"
        /**
         * Key in the message data whose value is the template JSON.
         */
        const val RICH_TEMPLATE_KEY = "_rich_template"
        const val BANNER_CONTAINER_ACTION = "banner_container"

        /**
         * Prefix for the media click keys built in createMediaPendingIntent.
         */
        const val MEDIA_ACTION = "com.valvilio.tech.mobile.push.rich.media_action"
        const val BUTTON_01_ACTION = "com.valvilio.tech.mobile.push.rich.button_01_action"
        const val BUTTON_02_ACTION = "com.valvilio.tech.mobile.push.rich.button_02_action"
        const val BUTTON_03_ACTION = "com.valvilio.tech.mobile.push.rich.button_03_action"
        const val RICH_PUSH_ACTION = "com.valvilio.tech.mobile.push.rich.action"

        private const val FALLBACK_CHANNEL_ID = "FallbackChannelId"
        private const val ACTION_TYPE_IMAGE = "image"
        private const val ACTION_TYPE_AUDIO = "audio"
        private const val ACTION_TYPE_BANNER = "banner"
        private const val ACTION_TYPE_EXTENDED = "extended"
        private const val BUTTON_LAYOUT_STATIC = "static"
        private const val EXTENDED_CONTAINER_ACTION = "extended_container"
        /**
         * Compared exactly with MimeTypeMap's URL extension, so only this string passes.
         */
        private const val RICH_SUPPORTED_AUDIO_TYPE = "mp3"
        private const val INVALID_AUDIO_ERROR_MESSAGE =
            "Invalid audio url for rich push notification"
        private const val INVALID_IMAGE_ERROR_MESSAGE =
            "Invalid image url for rich push notification"
        /**
         * Joined with the id, for example "AudioPlay42", as the key for every post's action
         * intent.
         */
        private const val AUDIO_PLAY_ACTION_TYPE = "AudioPlay"
    }
}
