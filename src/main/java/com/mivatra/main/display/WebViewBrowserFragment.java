/*
 * Displays the page named by the url argument in a WebView, with a header title, a popup menu for
 * refresh, copy link and share, and a close button that ends the host activity. As a
 * BackPressedListener it lets the host step back through page history before closing. The
 * lifecycle methods share the application object taken in onAttach. onPause pauses WebView timers
 * and starts BackgroundPlayService while the app is in guest mode, and onResume and onDetach stop
 * that service again. Page loads are reported to analytics, skipping a page whose URL equals the
 * last one reported.
 */
package com.mivatra.main.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;


import app.webview.AppWebViewClient;

import com.mivatra.MivaTraApplication;
import jp.co.valvilio.sdtd.user.R;
import com.mivatra.main.service.BackgroundPlayService;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.DisplayUtils;
import com.mivatra.main.event.BackPressedListener;
import com.mivatra.main.util.WebViewProgressInitializer;
import com.google.android.material.appbar.AppBarLayout;

public class WebViewBrowserFragment extends Fragment implements View.OnClickListener, BackPressedListener {

    /**
     * Set in onAttach; onPause, onDetach and the close button use it for the guest-mode flag.
     */
    MivaTraApplication app;
    private PopupWindow menuPopup = null;
    private View menuAnchor = null;
    /**
     * Negative 10 dp converted to pixels, so the menu drops down 10 dp higher than the anchor's
     * bottom edge.
     */
    int menuYOffset = 0;
    String pageTitle = null;
    String pageUrl = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private boolean shouldPlayInBackground;
    /**
     * Starts empty so that the first finished page is always reported.
     */
    private String lastUrl = "";

    /**
     * Returns "" for null args or when no activity is attached. An empty or missing title falls
     * back to getString(contentType) when contentType is positive. Otherwise the title comes back
     * unchanged, so no title and no contentType gives null.
     */
    private String getTitleFromArgs(@Nullable Bundle args) {
        if (args == null) {
            return "";
        }

        Context context = getActivity();
        if (context == null) {
            return "";
        }

        String title = args.getString("title");
        if (title == null || title.equals("")) {
            int contentType = args.getInt("contentType", -1);
            if (contentType > 0) {
                title = context.getString(contentType);
            }
        }
        return title;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_webview, null);

        // Setup any handles to view objects here
        webView = view.findViewById(R.id.webView);
        configureWebView(webView);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        WebViewProgressInitializer.Init(progressBar);

        Bundle args = this.getArguments();
        String type = null;
        if( args != null ) {
            TextView header = (TextView) view.findViewById(R.id.web_view_text);
            pageTitle = getTitleFromArgs(args);
            pageUrl = args.getString("url");
            header.setText(pageTitle != null ? pageTitle : "");
            // A missing webType counts as common. With null arguments, type stays null and the
            // share and copy entries are hidden.
            type = args.getString("webType",  getContext().getString(R.string.web_type_common));

            webView.loadUrl(pageUrl);
        }

        menuYOffset = DisplayUtils.dpToPx(10.0F) * -1;
        // menuのインフレート
        View menuLayout = inflater.inflate(R.layout.web_browser_menu, null);

        TextView shareButton = menuLayout.findViewById(R.id.action_form_share);
        TextView copyLinkButton = menuLayout.findViewById(R.id.action_form_copy_link);

        // Only the common web type offers share and copy link; the refresh entry is not touched
        // here.
        if( getContext().getString(R.string.web_type_common).equals(type) ) {
            shareButton.setVisibility(View.VISIBLE);
            copyLinkButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
            copyLinkButton.setVisibility(View.GONE);
        }
        menuLayout.findViewById(R.id.action_form_refresh).setOnClickListener(this);
        menuLayout.findViewById(R.id.action_form_copy_link).setOnClickListener(this);
        menuLayout.findViewById(R.id.action_form_share).setOnClickListener(this);
        // Any touch on the menu's top layout closes the popup. Returning false leaves the event
        // unconsumed, so the touched view can still act on it.
        menuLayout.findViewById(R.id.menu_top_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                menuPopup.dismiss();
                return false;
            }
        });

        menuPopup = new PopupWindow(getActivity());
        menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setContentView(menuLayout);
        // Outside-touchable and focusable together let a tap outside the popup or the back key
        // close it.
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuAnchor = view.findViewById(R.id.menu_anchor);

        menuAnchor.setOnClickListener(this);

        View closeButton = view.findViewById(R.id.action_bar_close);
        closeButton.setOnClickListener(this);

        return view;
    }



    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        // Captured once here; the JavaScript dialogs below are built on this activity.
        Context ctx = getActivity();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode scales the page to fit the screen width. Built-in zoom
        // keeps pinch zoom while the on-screen zoom controls stay hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        AppWebViewClient client = new AppWebViewClient().setListener(new AppWebViewClient.PageListener() {
            @Override
            public void pageStarted(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // A page is reported only when its URL differs from the last one reported: A, A, B is
            // tracked as A then B, while A, B, A is tracked three times.
            @Override
            public void pageFinished(WebView view, String url) {
                // 重複チェック
                if (!lastUrl.equals(url)) {
                    lastUrl = url;
                    AnalyticsUtil.getInstance().trackUrlState(url);
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            // Gives the client the fragment's current host activity, which can be null once the
            // fragment is detached.
            @Override
            public Activity getActivity() {
                return WebViewBrowserFragment.this.getActivity();
            }
        });
        webView.setWebViewClient(client);

        WebChromeClient chrome = new WebChromeClient() {

            // Returning true tells the WebView that this dialog handles the alert. The script
            // waits until result is resolved, and both the OK button and dismissing the dialog
            // resolve it with cancel.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(ctx)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }

            // OK confirms, so the page's confirm() returns true. The cancel button and dismissing
            // the dialog both cancel, which gives false.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(ctx)
                        .setMessage(message)
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        };
        webView.setWebChromeClient(chrome);
    }

    /**
     * Needs an attached activity. It matches by class name among the services ActivityManager
     * reports, and on recent Android versions that list covers only the app's own services.
     */
    private boolean isServiceRunning(){
        ActivityManager manager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if(BackgroundPlayService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // WebView.pauseTimers acts on every WebView in the process, so the timers are resumed here
        // to keep a pause from onPause from outliving this fragment.
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any background playback started in onPause, and clears guest mode once the
        // fragment leaves its activity.
        if(isServiceRunning()){
            Intent i = new Intent(this.getContext(), BackgroundPlayService.class);
            getActivity().stopService(i);
        }
        app.setGuestMode(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with resumeTimers in onResume and onDestroy.
        webView.pauseTimers();

        shouldPlayInBackground = app.isGuestMode();

        // Starts playback in the foreground service only in guest mode and only if the service is
        // not already running; onResume stops it again.
        if (shouldPlayInBackground && !isServiceRunning()) {
            Intent i = new Intent(this.getContext(), BackgroundPlayService.class);
            getActivity().startForegroundService(i);
        }

    }

    @Override
    public void onResume(){
        super.onResume();

        webView.resumeTimers();

        if(isServiceRunning()){
            Intent i = new Intent(this.getContext(), BackgroundPlayService.class);
            getActivity().stopService(i);
        }
    }

    /**
     * Builds a single-item plain-text clip labelled text_data, then confirms with a long toast.
     */
    private void copyToClipboard(@NonNull Activity activity, String text) {
        ClipData.Item item = new ClipData.Item(text);

        String[] mimeType = new String[1];
        mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
        ClipDescription cd = new ClipDescription("text_data", mimeType);
        ClipData cdata = new ClipData(cd, item);

        ClipboardManager cbManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cbManager.setPrimaryClip(cdata);

        Toast.makeText(activity, "リンクをコピーしました。",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();

        switch (view.getId()) {
            case R.id.menu_anchor:
                // The negative menuYOffset lifts the popup 10 dp onto the anchor.
                menuPopup.showAsDropDown(menuAnchor, 0, menuYOffset );
                break;
            case R.id.action_form_refresh:
                // Each menu action closes the popup before acting, even when the web view or the
                // activity is gone.
                menuPopup.dismiss();
                if (webView != null) {
                    webView.reload();
                }
                break;
            case R.id.action_form_copy_link:
                menuPopup.dismiss();
                if (webView == null || activity == null) {
                    break;
                }
                copyToClipboard(activity, webView.getUrl());
                break;
            case R.id.action_form_share:
            {
                menuPopup.dismiss();
                if (activity == null || webView == null) {
                    break;
                }
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);

                builder.setChooserTitle("共有");
                builder.setType("text/plain");

                String url = webView.getUrl();
                // A null current URL is shared as an empty string.
                builder.setText(url == null ? "" : url);
                builder.startChooser();
                break;
            }
            case R.id.action_bar_close:
                // Guest mode is cleared before finishing, so the onPause that follows does not
                // start background playback. The session is then marked ready.
                if (activity != null) {
                    app.setGuestMode(false);

                    activity.finish();
                    MivaTraApplication.setSessionReady(true);
                }
                break;
        }
    }

    /**
     * Returns true after stepping back in page history, which ModalActivity treats as handled.
     * Returns false when there is no web view or no history, which lets the activity finish.
     */
    @Override
    public boolean onBack() {
        if (this.webView == null) {
            return false;
        }

        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            View appBarChild = view.findViewById(R.id.app_bar);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) appBarChild.getLayoutParams();
            // If the URL contains neither ticket.example nor fanclub.example, the bar scrolls away
            // and reappears on any downward scroll. Otherwise the flags are 0, which keeps the bar
            // fixed. Any exception, such as a null pageUrl when no arguments were given, leaves
            // the layout's own flags in place.
            if (!pageUrl.contains("ticket.example") && !pageUrl.contains("fanclub.example")) {
                layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            } else {
                layoutParams.setScrollFlags(0);
            }
            // Setting the params back applies the changed scroll flags.
            view.findViewById(R.id.app_bar).setLayoutParams(layoutParams);
        } catch (Exception ignored) {}
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host activity's application to be a MivaTraApplication.
        app = (MivaTraApplication) getActivity().getApplication();
    }
}
