package com.mivatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import localserver.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): not a test. It does the device's part only: starts the backend
 * stand-in, opens the app from the launcher intent (or the activity whose manifest filter takes the VIEW URI in -Dstart.uri, with the dynamic
 * link in -Dstart.link resolved into it as Play services does), lets the
 * screen settle, then runs the steps in -Dstart.steps, printing the screen after each:
 * tap:ID, tapText:TEXT (a touch at the centre of the view on screen, scrolled into view; ID@N or TEXT@N: the N-th shown), type:ID=TEXT, back, wait:MS, view:URI (a link to the app, resolved the same way), push:KEY=VALUE,KEY=VALUE (a data message to the
 * messaging service), tapNotification (the last one posted), link:URL (the page shown follows a link)
 * (separated by ';'), and the requests that reached the stand-in since the last print. The device is
 * online (network callbacks told) and has an FCM token, as one with Play services would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;
    private Server server;
    private int seen;
    private int notified;

    @Test
    public void start() throws Exception {
        if (!"false".equals(System.getProperty("start.server"))) {
            server = Server.create(Paths.get(System.getProperty("stub.data", "stubs/server/data"))).start(Server.DEFAULT_PORT);
        }
        try {
            // a device with Play services has an FCM token for the app's sender
            Device.hasFcmToken(RuntimeEnvironment.getApplication().getString(com.mivatra.main.R.string.gcm_defaultSenderId), "start-fcm-token");
            String uri = System.getProperty("start.uri", "");
            Intent intent = uri.isEmpty()
                    ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mivatra")
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
            if (!uri.isEmpty() && !resolve(intent)) return;
            if (!System.getProperty("start.link", "").isEmpty()) {
                // Play services' part: the resolved dynamic link's data in the VIEW intent.
                com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer.serializeToIntentExtra(
                        new com.google.firebase.dynamiclinks.internal.DynamicLinkData(null, System.getProperty("start.link"), 0, 0, null, null),
                        intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
            }
            open(intent);
            settle();
            print("start");
            for (String step : System.getProperty("start.steps", "").split(";")) {
                if (step.isBlank()) continue;
                step(step.trim());
                settle();
                print(step.trim());
            }
        } finally {
            if (server != null) server.stop();
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // the manifest's launch mode: an open singleTask activity, or a singleTop one asked with CLEAR_TOP, gets the intent
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        int mode = declared == null ? ActivityInfo.LAUNCH_MULTIPLE : declared.activityInfo.launchMode;
        if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> task : stack) {
                if (task.get().getClass() != type || task.get().isFinishing()) continue;
                while (stack.peek() != task) stack.pop().destroy();
                task.restart().newIntent(intent).resume();
                return;
            }
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** The device's part for a link: the package manager picks the activity from the manifest's filters. */
    private static boolean resolve(Intent view) {
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        if (taker == null) {
            System.out.println("\n=== no filter of the app takes " + view.getData() + ": the link stays with the device");
            return false;
        }
        view.setComponent(new ComponentName(taker.activityInfo.packageName, taker.activityInfo.name));
        return true;
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Runs the main looper and lets network threads finish, starting the activities asked for and dropping finished ones. */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + Long.getLong("start.settle", 20000);
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < Long.getLong("start.quiet", 3000)) {
            // the clock moves on as on a device, so delayed tasks come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Device.networkUp(); // the device tells each new network callback that it is online
            boolean changed = false;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && !stack.isEmpty()) next = shadowOf(top()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (!stack.isEmpty()) stack.peek().pause().stop();
                open(next);
                changed = true;
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                int resultCode = shadowOf(done.get()).getResultCode();
                Intent data = shadowOf(done.get()).getResultIntent();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    shadowOf(top()).receiveResult(done.getIntent(), resultCode, data);
                    stack.peek().restart().resume();
                }
                changed = true;
            }
            if (changed) quietSince = System.currentTimeMillis();
            Thread.sleep(50);
        }
    }

    private void step(String step) throws Exception {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:") || step.startsWith("tapText:")) {
            // a finger's touch at the centre of what the screen shows of the view; NAME@N is the N-th one shown
            String name = arg.matches(".*@\\d+") ? arg.substring(0, arg.lastIndexOf('@')) : arg;
            int[] skip = {name.equals(arg) ? 0 : Integer.parseInt(arg.substring(arg.lastIndexOf('@') + 1)) - 1};
            View v = find(root(), x -> (step.startsWith("tap:") ? id(x).equals(name)
                    : x instanceof TextView && name.contentEquals(((TextView) x).getText())) && skip[0]-- == 0);
            if (v == null) System.out.println("\n=== " + step + ": nothing on screen");
            else if (!Views.touch(v)) System.out.println("\n=== " + step + ": the view has no size on screen, not touched");
        } else if (step.startsWith("type:")) {
            String[] kv = arg.split("=", 2);
            ((EditText) find(root(), v -> id(v).equals(kv[0]))).setText(kv[1]);
        } else if (step.equals("back")) {
            android.widget.PopupWindow popup = popup();
            Dialog dialog = dialog();
            if (popup != null) popup.dismiss();
            else if (dialog != null) dialog.onBackPressed();
            else top().onBackPressed();
        } else if (step.startsWith("push:")) {
            // FCM's delivery: the data message handed to the app's messaging service.
            java.util.Map<String, String> data = new java.util.HashMap<>();
            for (String kv : arg.split(",")) data.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            com.google.firebase.messaging.RemoteMessage message = new com.google.firebase.messaging.RemoteMessage.Builder("push@fcm.googleapis.com")
                    .setMessageId("start-" + (++shot)).setCollapseKey("start-" + shot).setData(data).build();
            Robolectric.buildService(com.mivatra.main.notification.ExtendsPnpMessagingService.class).create().get().onMessageReceived(message);
        } else if (step.equals("tapNotification")) {
            java.util.List<android.app.Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications();
            posted.get(posted.size() - 1).contentIntent.send();
        } else if (step.startsWith("link:")) {
            // the WebView on screen hands the followed link to the app's client, and loads it if the client lets it
            android.webkit.WebView page = (android.webkit.WebView) find(root(), v -> v instanceof android.webkit.WebView);
            if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, arg)) page.loadUrl(arg);
        } else if (step.startsWith("grant:")) {
            // the user allows the permission in the system's dialog
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(arg);
        } else if (step.startsWith("view:")) {
            // the user opens a link to the app from elsewhere
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE);
            if (!resolve(view)) return;
            stack.peek().pause().stop();
            open(view);
        } else if (step.startsWith("wait:")) {
            long end = System.currentTimeMillis() + Long.parseLong(arg);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } else if (step.startsWith("open:")) {
            // the user opens a screen of the app by its component, as a launcher shortcut or `am start -n` does (over the app's task)
            top().startActivity(new Intent().setComponent(new ComponentName("com.mivatra", arg)));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** The window on top: a showing popup or dialog, else the foreground activity. */
    private View root() {
        android.widget.PopupWindow popup = popup();
        if (popup != null) return popup.getContentView().getRootView();
        Dialog dialog = dialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    /** The popup window shown last if it is still showing (a page's menu), or null. */
    private static android.widget.PopupWindow popup() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The dialog shown last that is still showing, or null. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private static View find(View root, java.util.function.Predicate<View> match) {
        return Views.find(root, v -> v.isShown() && match.test(v));
    }

    private static String id(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void print(String title) throws Exception {
        StringBuilder out = new StringBuilder("\n=== after " + title + ": " + (stack.isEmpty() ? "(no activity)" : top().getClass().getName()) + "\n");
        if (!stack.isEmpty()) {
            View root = root();
            dump(root, out, "");
            File png = new File("target/start-" + (++shot) + ".png");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            out.append("screenshot: ").append(png.getAbsolutePath()).append('\n');
        }
        if (server != null) {
            // what reached the backend stand-in since the last print
            List<String> requests = server.requests();
            for (String r : requests.subList(seen, requests.size())) {
                out.append("request: ").append(r.length() > 300 ? r.substring(0, 300) + "…" : r).append('\n');
            }
            seen = requests.size();
        }
        // the notifications posted since the last print, as the shade would show them
        List<android.app.Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        for (android.app.Notification n : posted.subList(Math.min(notified, posted.size()), posted.size())) {
            android.graphics.drawable.Icon picture = n.getLargeIcon();
            out.append("notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append(" | ")
                    .append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT))
                    .append(picture == null ? "" : " | picture " + picture.loadDrawable(RuntimeEnvironment.getApplication()).getIntrinsicWidth() + "px wide").append('\n');
        }
        notified = posted.size();
        System.out.println(out);
    }

    private static void dump(View v, StringBuilder out, String indent) {
        if (!v.isShown()) return;
        String id = id(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id)
                    .append(text.isEmpty() ? "" : " \"" + text + "\"").append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), out, indent + "  ");
        }
    }
}
