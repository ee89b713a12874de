/*
 * Robolectric tests that open web pages in the modal screen and check how those pages behave. Each
 * test first starts the stub server and the main activity in open(). It then asks ContentNavigator
 * for a page, takes the intent the main screen started, and builds a ModalActivity from it. The
 * WebView's shadow gives the loaded URL, the headers and the history, and it exposes the page's
 * clients. The tests call those clients directly to act out links, alerts and auth requests.
 * Started activities and services are read back from the shadows of the main screen, the modal or
 * the application.
 */
package com.mivatra.main.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.scan.ScanBridge;

import com.example.admin.myapplication.zxinglibrary.android.CaptureFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivatra.R;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.coupon.identifier.setting.MACouponSetting;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.service.BackgroundPlayService;

import java.util.Arrays;
import java.util.Collections;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The modal host and its web pages: the page fragment's link rules, the in-app browser's menu, the QR bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Points at the stub server that open() starts. Tests load it as a page and append "news",
     * "seat" or "clip.mp4" to it for subpages.
     */
    private static final String PAGE = "http://127.0.0.1:8089/page/";
    private Server server;
    private NewMainActivity main;

    @Before
    public void open() throws Exception {
        // The server runs for the whole test and is stopped in stop() after each one.
        server = StubServer.start();
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Drops whatever the main screen started during setup, so the next read of its started
        // activities sees only an intent the test itself caused.
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The modal screen that the main screen was asked to start last. */
    private ActivityController<ModalActivity> modal() {
        // getNextStartedActivity removes the intent it returns, so a second call with no new start
        // returns a later intent or null. Null would fail on getComponent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the modal through create, start and resume. The controller is returned so
        // a test can pause or resume it later.
        return Robolectric.buildActivity(ModalActivity.class, next).setup();
    }

    private static String text(ModalActivity modal, int id) {
        // The cast fails if the id belongs to a view that is not a TextView.
        return ((TextView) modal.findViewById(id)).getText().toString();
    }

    private static void back(ModalActivity modal) {
        // Calls onKeyDown directly, so only the modal's own handling of the back key runs.
        modal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void modalShowsTheContentsPageWithTitleBrightnessAndBack() {
        ContentNavigator.getInstance().openContent(main, R.string.main_content_ticket, null, false);
        Intent intent = shadowOf(main).getNextStartedActivity().putExtra("fanclubSso", true);
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.main_content_ticket), text(modal, R.id.tools_text));
        WebView web = modal.findViewById(R.id.webview);
        assertEquals(main.getString(R.string.content_ticket_url), shadowOf(web).getLastLoadedUrl());
        // The first load of the content carries a coupon_uuid header.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("coupon_uuid"));

        // the toggle and the back button lie side by side: a touch on the toggle reaches it
        assertTrue(Views.touch(modal.findViewById(R.id.btnBrightness)));
        // Brightness stays at full (1.0) and the screen stays open, so the touch reached the
        // toggle and not the back button beside it. A click then sets a negative value, which in
        // window attributes means the system brightness setting applies again.
        assertEquals(1.0f, modal.getWindow().getAttributes().screenBrightness, 0f);
        assertFalse(modal.isFinishing());
        modal.findViewById(R.id.btnBrightness).performClick();
        assertTrue(modal.getWindow().getAttributes().screenBrightness < 0);

        // a link opens in the page; back goes back in the page first, then closes the screen
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Two entries are pushed so the shadow has a page to go back to. The first back calls
        // goBack once and leaves the screen open. The second back finds no history and finishes
        // the screen.
        shadowOf(web).pushEntryToHistory(main.getString(R.string.content_ticket_url));
        shadowOf(web).pushEntryToHistory(PAGE);
        back(modal);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(modal.isFinishing());
        back(modal);
        assertTrue(modal.isFinishing());
    }

    @Test
    public void nativeLinksReachTheirContents() {
        ContentNavigator.getInstance().openModalActivity(main, PAGE, "Page", null);
        ModalActivity modal = modal().get();
        WebView web = modal.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A true return means the WebView does not load the native link. The event content is
        // started from the main screen, so its intent is read from main's shadow.
        assertTrue(client.shouldOverrideUrlLoading(web, "native://?action=event"));
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(R.string.main_content_event_info, event.getIntExtra("contentType", 0));
        assertTrue(event.getBooleanExtra("fullscreen", false));

        // page_url is encoded so its own slashes stay inside one parameter. This page is started
        // from the modal, not from main, so it is read there.
        client.shouldOverrideUrlLoading(web, "native://?action=webview&page_url=" + Uri.encode(PAGE + "news") + "&page_title=News");
        Intent news = shadowOf(modal).getNextStartedActivity();
        assertEquals(PAGE + "news", news.getStringExtra("url"));
        assertEquals("News", news.getStringExtra("title"));

        // the pay and TV actions leave for their pages
        client.shouldOverrideUrlLoading(web, "native://?action=rakuten_pay");
        // The pay and TV actions start views from the main screen, each with a web address as its
        // data.
        assertEquals("https://short.example/wallet", shadowOf(main).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(web, "native://?action=rakuten_tv");
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://tv.example/pacificleague/"));

        // The height is given in dp and scaled by display density, then truncated by the int cast.
        // At density 1.0, 120 stays 120.
        client.shouldOverrideUrlLoading(web, "native://?height=120");
        assertEquals((int) (120 * main.getResources().getDisplayMetrics().density), web.getLayoutParams().height);

        // a content link comes as an alert: the named content opens with the given url and the page closes
        shadowOf(web).getWebChromeClient().onJsAlert(web, PAGE,
                "native://content/main_content_ticket?url=" + Uri.encode(PAGE + "seat"), new JsResult(r -> { }));
        Intent ticket = shadowOf(main).getNextStartedActivity();
        assertEquals(R.string.main_content_ticket, ticket.getIntExtra("contentType", 0));
        assertEquals(PAGE + "seat", ((WebViewFragment.BundleData) ticket.getSerializableExtra("data")).url);
        assertTrue(modal.isFinishing());
    }

    @Test
    public void otherLinksLeaveForTheirAppsAndAuthHostsAreAnswered() {
        ContentNavigator.getInstance().openModalActivity(main, PAGE, "Page", null);
        ModalActivity modal = modal().get();
        WebView web = modal.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The external_link string is followed by an encoded target. The decoded address, query
        // included, becomes the data of the intent the modal starts.
        client.shouldOverrideUrlLoading(web, main.getString(R.string.external_link) + Uri.encode("https://example.org/a?b=1"));
        assertEquals("https://example.org/a?b=1", shadowOf(modal).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=x");
        assertEquals("play.google.com", shadowOf(modal).getNextStartedActivity().getData().getHost());
        // an intent:// link for the ticket app, which isn't installed, leads to its store page
        client.shouldOverrideUrlLoading(web, "intent://open#Intent;scheme=" + main.getString(R.string.app_name) + ";end");
        assertEquals("play.google.com", shadowOf(modal).getNextStartedActivity().getData().getHost());

        String[] login = new String[2];
        // The handler only records what the client passes to proceed, so the test can check the
        // login sent for that host.
        client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                login[0] = user;
                login[1] = password;
            }
        }, "preview.example", "realm");
        // Only the user name is checked; the password is recorded but not asserted.
        assertEquals("PREVIEW_USER_PLACEHOLDER", login[0]);

        client.shouldOverrideUrlLoading(web, PAGE + "clip.mp4");
        Intent video = shadowOf(modal).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertTrue(modal.isFinishing());
    }

    @Test
    public void radioPlaysOnWhileThePageIsAway() {
        ContentNavigator.getInstance().openModalActivity(main, PAGE, "Radio", null);
        ActivityController<ModalActivity> controller = modal();
        WebView web = controller.get().findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://?action=radio_play");

        // Pausing after radio_play starts BackgroundPlayService, which is read from the
        // application's shadow.
        controller.pause();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundPlayService.class.getName(), started.getComponent().getClassName());

        // the system reports the service running; coming back stops it
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        // The ActivityManager shadow now lists the service as running, so resume can find it and
        // stop it.
        shadowOf(controller.get().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        controller.resume();
        assertEquals(started.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        // Takes the modal through the rest of its lifecycle once the checks are done.
        controller.pause().stop().destroy();
    }

    @Test
    public void browserMenuRefreshesCopiesSharesAndCloses() {
        ContentNavigator.getInstance().openWebModal(main, PAGE, "Browser", main.getString(R.string.web_type_common));
        ModalActivity modal = modal().get();
        // A web modal of the common type hides the tools bar and shows its title in web_view_text.
        // Its WebView id is webView, not webview.
        assertEquals(View.GONE, modal.findViewById(R.id.tools_main).getVisibility());
        assertEquals("Browser", text(modal, R.id.web_view_text));
        WebView web = modal.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // a touch on the page (the host draws the WebView with no size: its frame) reaches the page, not the menu; the menu's button opens it
        assertTrue(Views.touch((View) web.getParent()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(Views.touch(modal.findViewById(R.id.menu_anchor)));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertTrue(Views.touch(menu.getContentView().findViewById(R.id.action_form_refresh)));
        // One touch on refresh gives exactly one reload.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        menu.getContentView().findViewById(R.id.action_form_copy_link).performClick();
        // Copy link puts the page URL on the clipboard as the first item of the primary clip.
        assertEquals(PAGE, main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        menu.getContentView().findViewById(R.id.action_form_share).performClick();
        // Share wraps a text intent in a chooser, and the wrapped intent carries the page URL as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(modal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(PAGE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // the page's native links reach the same contents as in the web page fragment
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://?action=event");
        assertEquals(R.string.main_content_event_info, shadowOf(main).getNextStartedActivity().getIntExtra("contentType", 0));
        // a link takes the device's coupon id to the coupon site alone
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/");
        // A link to another host loads with no extra headers, so the shadow returns null. A link
        // under MACouponSetting.WEBVIEW_URL gets coupon_uuid.
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MACouponSetting.WEBVIEW_URL + "list");
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("coupon_uuid"));

        // Touching close finishes the modal.
        assertTrue(Views.touch(modal.findViewById(R.id.action_bar_close)));
        assertTrue(modal.isFinishing());
    }

    /** An NV21 camera frame (640x480, the camera's preview size) showing the QR code of the text. */
    private static byte[] qrFrame(String text) throws Exception {
        // The matrix is rendered at the full frame size, so each pixel maps to one luminance byte.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        // NV21 holds a 640x480 luminance plane followed by half as many chroma bytes: 307200 +
        // 153600 = 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // A chroma value of 128 adds no colour, leaving a plain grey-scale image.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < 480; y++) {
            // Dark modules become luminance 0 and light ones 255.
            for (int x = 0; x < 640; x++) frame[y * 640 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        }
        return frame;
    }

    @Test
    public void scanBridgeHandsTheScannedCodeBackToThePage() throws Exception {
        ContentNavigator.getInstance().openModalActivity(main, PAGE, "Scan", null);
        ModalActivity modal = modal().get();
        // When the modal opens, its first permission request is for coarse location.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(modal).getLastRequestedPermission().requestedPermissions[0]);
        // The page fragment is registered under the tag "first".
        WebViewFragment page = (WebViewFragment) modal.getSupportFragmentManager().findFragmentByTag("first");
        WebView web = page.getWebView();

        // the page's script asks for a scan; the camera shows a code
        ((ScanBridge) shadowOf(web).getJavascriptInterface("mochaAndroid")).scanQR();
        shadowOf(Looper.getMainLooper()).idle();
        CaptureFragment scanner = (CaptureFragment) page.getChildFragmentManager().findFragmentById(R.id.container);
        // The surface callback and the preview frame are called by hand to feed the scanner the QR
        // image.
        scanner.surfaceCreated(((SurfaceView) scanner.getView()).getHolder());
        scanner.onPreviewFrame(qrFrame("TICKET-42"), Camera.open());
        // Polls until the scanner fragment is removed. Its result then reaches the page as a
        // javascript: URL calling sendScanQRResultToH5 with the text quoted.
        StubServer.await(() -> page.getChildFragmentManager().getFragments().isEmpty());
        assertEquals("javascript:sendScanQRResultToH5(\"TICKET-42\")", shadowOf(web).getLastLoadedUrl());

        // camera allowed: the scanner opens, back closes it and keeps the page; camera refused: a hint
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getChildFragmentManager().getFragments().size());
        back(modal);
        assertTrue(page.getChildFragmentManager().getFragments().isEmpty());
        assertFalse(modal.isFinishing());
        // A denied camera permission shows the hint as a toast.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(" please check camera Permission", ShadowToast.getTextOfLatestToast());
    }
}
