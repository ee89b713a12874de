/*
 * Connects a WebView page to a native QR and barcode scanner. The constructor requires a host
 * fragment implementing CaptureFragment.ScanCallback, asks for location permission, tunes the
 * WebView and exposes this object to page script as mochaAndroid. When the page calls scanQR, the
 * camera is probed: if it opens, a CaptureFragment is added as a child fragment; otherwise camera
 * permission is requested and onRequestPermissionsResult starts the scanner on grant. The public
 * handlers expect the host to pass in permission results, geolocation prompts, back presses and
 * decoded text, and handleScanResult hands that text to the page before popping the scanner.
 */
package app.scan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.admin.myapplication.R;
import com.example.admin.myapplication.zxinglibrary.android.CaptureFragment;
import com.example.admin.myapplication.zxinglibrary.bean.ZxingConfig;

import org.json.JSONObject;

public class ScanBridge {

    /**
     * Request code for the location request made in the constructor; onRequestPermissionsResult
     * handles only code 1, so results for this code are ignored.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 2;

    private final Fragment fragment;
    /**
     * View id inside the host fragment's layout where the scanner child fragment is added.
     */
    private final int containerId;
    private final WebView webView;

    public ScanBridge(Fragment fragment, int containerId, WebView webView) {
        // Rejects fragments that do not implement CaptureFragment.ScanCallback with
        // IllegalArgumentException, before any permission request or WebView setup.
        if (fragment instanceof CaptureFragment.ScanCallback) {
            this.fragment = fragment;
            this.containerId = containerId;
            this.webView = webView;
        } else {
            throw new IllegalArgumentException();
        }

        Log.e("SDK_INT::", "" + android.os.Build.VERSION.SDK_INT);
        // Only coarse location is checked; when it is missing, coarse and fine are requested
        // together under code 2.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);

            //定位权限
            Log.e("checkpermission", "请求定位权限");
        } else {
            Log.e("checkpermission::", "已有定位权限");
        }
        WebSettings settings = webView.getSettings();
        // Appends the marker directly after the existing user-agent string, with no separating
        // space.
        String finalUserAgent = settings.getUserAgentString() +
                "mocha-ate";
        settings.setUserAgentString(finalUserAgent);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置文件可用

        settings.setAllowContentAccess(true);

        // 缩放控制按钮
        settings.setBuiltInZoomControls(false);


        // 设置这个属性后webView可以识别  meta viewport标签的作用 ...

        /**
         * 该属性决定WebView将页面载入使其适合WebView宽度。
         *
         * 当设置为true时，如果HTML包含meta viewport标签，WebView将
         * 会隔离标签中定义的布局宽度，如果HTML并无定义viewport或者
         * 并无提供meta viewport，将会使用可视区域的大小（按照正常比例缩放）.
         */

        settings.setUseWideViewPort(true); //设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLightTouchEnabled(true);
        settings.setGeolocationEnabled(true);// 启用地理定位
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The fragment must be attached here, since getActivity() is null otherwise; the
        // geolocation database lives in the app-private directory named database.
        settings.setGeolocationDatabasePath(fragment.getActivity().getApplicationContext().getDir("database", 0).getPath());// 设置定位的数据库路径


        WebSettings.LayoutAlgorithm layoutAlgorithm= WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
        // Replaces the SINGLE_COLUMN choice made above; the last setLayoutAlgorithm call is the
        // one in effect.
        settings.setLayoutAlgorithm(layoutAlgorithm);
        // 滚动条隐藏
        webView.setVerticalScrollBarEnabled(false);

        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);

        // On API 17 and later, only methods marked @JavascriptInterface, here exitApp and scanQR,
        // are callable from page script as mochaAndroid.exitApp() and mochaAndroid.scanQR().
        webView.addJavascriptInterface(this, "mochaAndroid");
    }

    /**
     * Probes the camera by opening it and round-tripping its parameters; any exception, including
     * the NullPointerException when Camera.open() finds no back-facing camera and returns null,
     * yields false.
     */
    private boolean isCameraAvailable() {
        Camera cam = null;
        boolean available = true;
        try {
            cam = Camera.open();
            Camera.Parameters params = cam.getParameters();
            cam.setParameters(params);
        } catch (Exception e) {
            available = false;
        }
        // Releases the camera whenever open succeeded, even if a later parameter call failed, so
        // the scanner can open it afterwards.
        if (cam != null) {
            try {
                cam.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return available;
    }

    private void startScanner() {

        Bundle bundle = new Bundle();
        //扫码配置
        ZxingConfig config = new ZxingConfig();
        config.setShowFlashLight(true);
        config.setShowAlbum(false);
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        // This is the resource id of colorAccent, not a resolved color value, and the same id goes
        // to the corners, frame and scan line.
        int colorAccent = R.color.colorAccent;
        config.setReactColor(colorAccent);//设置扫描框四个角的颜色
        config.setFrameLineColor(colorAccent);//设置扫描框边框颜色
        config.setScanLineColor(colorAccent);//设置扫描线的颜色
        config.setFullScreenScan(false);//是否全屏扫描  设为false则只会在扫描框中扫描
        // The config travels as a Serializable argument under the key zxingConfig.
        bundle.putSerializable("zxingConfig", config);

        CaptureFragment fragment = new CaptureFragment();
        fragment.setArguments(bundle);
        // Added to the back stack so handleBack and handleScanResult can remove the scanner by
        // popping.
        this.fragment.getChildFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .addToBackStack(null)
                .commit();

    }

    /**
     * Returns true when a child entry, such as an open scanner, was popped, letting the caller
     * consume the back press; false when the child back stack is empty.
     */
    public boolean handleBack() {
        return this.fragment.getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * 地理位置权限.
     */
    public void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants every requesting origin with retain false, so the grant is not stored and each
        // new prompt is granted again.
        callback.invoke(origin, true, false);
    }

    /**
     * 摄像头权限.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 1 matches the camera request from scanQR; grantResults[0] is the CAMERA result
        // because CAMERA is listed first there, so the storage result does not decide.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanner();
                } else {
                    Toast.makeText(fragment.getActivity(), " please check camera Permission", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * 扫码结果回传给H5.
     */
    public void handleScanResult(String result) {
        Log.w("扫描结果：：", result);
        // JSONObject.quote turns the text into a JavaScript string literal, so the text a"b is
        // passed as "a\"b" and quotes cannot break the call to sendScanQRResultToH5.
        webView.loadUrl("javascript:sendScanQRResultToH5(" + JSONObject.quote(result) + ")");
        // popBackStack is queued, not immediate, so the scanner is removed after this method
        // returns.
        fragment.getChildFragmentManager().popBackStack();

    }

    /**
     * JS 接口.
     */
    @JavascriptInterface
    public void exitApp() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * JS 接口.
     */
    @JavascriptInterface
    public void scanQR() {
        System.out.println("js调用原生扫码---");
        // If the probe fails, camera and storage permissions are requested under code 1 and
        // scanning starts in onRequestPermissionsResult on grant; if the camera opens, scanning
        // starts now.
        if (!isCameraAvailable()) {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            startScanner();
        }
    }
}
