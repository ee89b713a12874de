/*
 * Posts a push notification, first downloading an optional picture off the main thread. Callers
 * chain the setters and then run the task; doInBackground fetches and decodes imageUrl, and
 * onPostExecute builds a notification that opens MainActivity with the push fields as intent
 * extras. Each setter must be called before execution, since both steps read the fields. Without a
 * picture, or when the download fails, a plain text notification is still posted.
 */
package com.mivatra.main.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import com.mivatra.R;
import com.mivatra.main.MainActivity;
import com.mivatra.main.util.ConstantUtil;
import com.mivatra.main.util.Log;
import com.google.android.gms.common.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NotificationBuilder extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    private String title;
    private String message;
    private String imageUrl;

    private String customSelector;
    private String customUrl;

    private String opUrl;
    private String opUrlTitle;

    private String requestId;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    public NotificationBuilder setTitle(String title){
        this.title = title;
        return this;
    }

    public NotificationBuilder setMessage(String message){
        this.message = message;
        return this;
    }
    public NotificationBuilder setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
        return this;
    }

    public NotificationBuilder setCustomSelector(String customSelector){
        this.customSelector = customSelector;
        return this;
    }

    public NotificationBuilder setCustomUrl(String customUrl){
        this.customUrl = customUrl;
        return this;
    }

    public NotificationBuilder setOpUrl(String opUrl){
        this.opUrl = opUrl;
        return this;
    }

    public NotificationBuilder setOpUrlTitle(String opUrlTitle){
        this.opUrlTitle = opUrlTitle;
        return this;
    }

    public NotificationBuilder setRequestId(String requestId){
        this.requestId = requestId;
        return this;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // The URL comes from the field set by setImageUrl, not from the execute arguments; with
        // none set, no download is tried.
        if(imageUrl == null) return null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection ) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            inputStream = connection.getInputStream();
            // The whole response is read into memory and decoded; decodeByteArray returns null for
            // data it cannot decode, which gives a notification without a picture.
            byte[] bytes = IOUtils.toByteArray(inputStream);

            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            return bmp;
        } catch (MalformedURLException e) {
            Log.d(e.toString());
        } catch (IOException e) {
            Log.d(e.toString());
        } finally {
            // Stream and connection are closed on every path, including after a successful return.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.d(e.toString());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        java.util.Date date = new java.util.Date();
        long when = date.getTime();

        // The current time in milliseconds, cut to its low 32 bits, serves as both PendingIntent
        // request code and notification id; for example 4294967297 ms becomes 1. Distinct ids keep
        // each notification separate, so FLAG_UPDATE_CURRENT does not overwrite another
        // notification's extras.
        int id = (int)when;

        Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        notificationIntent.putExtra("custom-selector", customSelector);
        notificationIntent.putExtra("custom-url", customUrl);
        notificationIntent.putExtra("op_url", opUrl);
        notificationIntent.putExtra("op_url_title", opUrlTitle);
        notificationIntent.putExtra("rid", requestId);

        // CLEAR_TOP brings an existing MainActivity forward, closing activities above it in the
        // task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id comes from ConstantUtil; tapping opens MainActivity and dismisses the
        // notification, which plays default sound and vibration.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ConstantUtil.getNotificationChannelId())
                .setSmallIcon(R.drawable.ic_push)
                .setTicker(message)
                .setWhen(when)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // A decoded picture shows both as the expanded big picture and as the large icon.
        if(bitmap != null){
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(title)
                    .setSummaryText(message))
                    .setLargeIcon(bitmap);

        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 通知する
        manager.notify(id, builder.build());

    }
}
