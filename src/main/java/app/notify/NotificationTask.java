/*
 * Downloads an optional image on a background thread and then posts a notification that opens the
 * app, carrying the push's values as intent extras. The chained setters must all run before
 * execute: doInBackground reads only imageUrl, and onPostExecute reads the rest when it builds the
 * notification. A missing, unreachable or undecodable image yields a plain text notification.
 */
package app.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import com.mivatra.main.NewMainActivity;
import com.mivatra.main.R;
import com.mivatra.main.SplashActivity;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.AppHelper;
import com.mivatra.main.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import com.google.android.gms.common.util.IOUtils;

public class NotificationTask extends AsyncTask<String, Void, Bitmap> {
    private Context context;
    private String imageUrl;
    private String selector;
    private String customUrl;
    private String opUrl;
    private String opUrlTitle;
    private String rid;
    private String title;
    private String text;
    /**
     * Copied into the tap intent before the named extras, so a key such as rid here is overwritten
     * by the setRid value.
     */
    private Map<String, String> data;

    public NotificationTask(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        if (imageUrl == null)
            return null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    byte[] b = IOUtils.toByteArray(input);
                    // BitmapFactory returns null for bytes it cannot decode, which onPostExecute
                    // treats like no image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    return bitmap;
                }
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            // Bad addresses and network failures are only logged; the notification is still
            // posted, without a picture.
            LogUtil.logInfo(e.toString());
        } catch (IOException e) {
            LogUtil.logInfo(e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        long currentTimeMillis = System.currentTimeMillis();
        // The cast keeps the low 32 bits, so 4,294,967,297 ms gives id 1 and ids can be negative.
        // The id is also the PendingIntent request code, giving each notification its own intent;
        // two posted in the same millisecond share an id and the later replaces the earlier.
        int notificationId = (int) currentTimeMillis;
        Intent intent = new Intent();

        // The target is chosen at posting time, not at tap time: NewMainActivity when the app is
        // in the foreground, otherwise SplashActivity.
        if (AppHelper.getInstance().isAppInForeground(context)) {
            intent.setClass(context.getApplicationContext(), NewMainActivity.class);
        } else {
            intent.setClass(context.getApplicationContext(), SplashActivity.class);
        }
        // The push's other keys (coupon_code, content and its url) ride along, as on the system's own notification.
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) intent.putExtra(entry.getKey(), entry.getValue());
        }
        // A setter left uncalled leaves its extra null.
        intent.putExtra("custom-selector", selector);
        intent.putExtra("custom-url", customUrl);
        intent.putExtra("op_url", opUrl);
        intent.putExtra("op_url_title", opUrlTitle);
        intent.putExtra("rid", this.rid);
        intent.setFlags(67108864);
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), notificationId, intent, 201326592);
        // The text doubles as ticker and content, and auto-cancel removes the notification once
        // tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ApiEndpoints.getNotificationChannelId())
                .setSmallIcon(R.drawable.icon).setTicker(text)
                .setWhen(currentTimeMillis).setDefaults(3)
                .setContentTitle(title).setContentText(text)
                .setContentIntent(pendingIntent).setAutoCancel(true);
        // Only a decoded bitmap adds the expanded picture style and the large icon.
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap).setBigContentTitle(title)
                    .setSummaryText(text)).setLargeIcon(bitmap);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Each setter stores a value and returns this for chaining.
     */
    public NotificationTask setData(Map<String, String> data) {
        this.data = data;
        return this;
    }

    public NotificationTask setSelector(String selector) {
        this.selector = selector;
        return this;
    }

    public NotificationTask setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
        return this;
    }

    public NotificationTask setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public NotificationTask setText(String text) {
        this.text = text;
        return this;
    }

    public NotificationTask setOpUrl(String opUrl) {
        this.opUrl = opUrl;
        return this;
    }

    public NotificationTask setOpUrlTitle(String opUrlTitle) {
        this.opUrlTitle = opUrlTitle;
        return this;
    }

    public NotificationTask setRid(String rid) {
        this.rid = rid;
        return this;
    }

    public NotificationTask setTitle(String title) {
        this.title = title;
        return this;
    }
}
