/*
 * Runs a Callable on one shared background thread and delivers its result, or its unwrapped
 * exception, to listeners on the main thread. It also rewrites image URLs to request a given
 * width, and turns JSON strings into Date values using a supplied format.
 */
package jp.co.valvilio.sdtd.discover;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Utility methods used by Discover.
 */
public class DiscoverUtil {

    private static final String LOG_TAG = DiscoverUtil.class.getSimpleName();

    /**
     * A single thread runs every submitted task one at a time in submission order, so a slow
     * worker delays all later tasks.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());


    /*package*/ static <T> Future<T> executeTask(Callable<T> worker,
                                                 final Response.Listener<T> success,
                                                 final Response.Listener<Exception> error) {

        // communicate between worker and main threads
        final FutureTask<T> task = new FutureTask<T>(worker);

        // The FutureTask is run inside this Runnable. That lets the same worker thread block on
        // get() and then dispatch the callback without another thread.
        sExecutor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    // run on the worker thread
                    task.run();

                    // Get the result in the worker thread (blocking)
                    // to avoid spawn unnecessary new thread
                    final T result = task.get();

                    // Cancellation is checked twice: here before posting, and again on the UI
                    // thread, because cancel() can land between the post and its execution.
                    if (success != null && !task.isCancelled()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!task.isCancelled()) {
                                    success.onResponse(result);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // unwrap the exception thrown by the worker method
                    final Exception error_to_send =
                            (e instanceof ExecutionException && e.getCause() instanceof Exception)
                                    ? (Exception) e.getCause()
                                    : e;

                    // If the task was cancelled before it ran, get() throws CancellationException,
                    // which lands here. The error listener is then skipped because isCancelled()
                    // is true.
                    if (error != null && !task.isCancelled()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!task.isCancelled()) {
                                    error.onResponse(error_to_send);
                                }
                            }
                        });
                    }
                }
            }
        });

        // The caller can cancel through the returned Future, and a cancelled task delivers no
        // callback.
        return task;
    }

    /**
     * Post the runnable method to run in the UI thread.
     *
     * @param runnable {@link Runnable}
     */
    private static void runOnUiThread(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static String getImageUrlByWidth(String imageUrl, int width) {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }

        String host = Uri.parse(imageUrl).getHost();

        if (host.contains("ggpht.com") || host.contains("googleusercontent.com")) {
            String url = imageUrl;
            if (imageUrl.contains("=w")) {
                url = imageUrl.substring(0, imageUrl.lastIndexOf("=w"));
            }

            return url + "=w" + String.valueOf(width);
        } else {
            return Uri.parse(imageUrl)
                    .buildUpon()
                    .appendQueryParameter("width", String.valueOf(width))
                    .toString();
        }
    }

    /**
     * Gson adapter that parses each JSON string with the injected format.
     */
    static class DateDeserializer implements JsonDeserializer<Date> {

        private final DateFormat mDateFormat;

        public DateDeserializer(DateFormat dateFormat) {
          mDateFormat = dateFormat;
        }

        @Override
        public Date deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
                throws JsonParseException {
            String dateAsString = je.getAsString();
            try {
                Date date = new Date();
                // The parsed instant is copied into a new Date, which is returned.
                date.setTime(mDateFormat.parse(dateAsString).getTime());
                return date;
            } catch (ParseException e) {
                Log.w(LOG_TAG, "Unable to parse date: " + e.getMessage());
                // Unparseable text is logged and becomes a null field instead of failing the whole
                // deserialization.
                return null;
            }
        }
    }
}
