/*
 * Checks the camera permission and opens TicketScannerActivity right away when it is already
 * granted. Otherwise it shows a dialog that cannot be cancelled, and its only button sends the
 * permission request. The result comes back through onCameraPermissionResult, which opens the
 * scanner only when the request code is this helper's and the first result is a grant. If the user
 * denies it, nothing else happens.
 */
package com.mivatra.main.ticket;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.mivatra.R;

/**
 * カメラ パーミッションリクエストヘルパー.
 */
class CameraPermissionHelper {

  /**
   * カメラ パーミッションリクエストコード.
   */
  private static final int REQ_CODE_CAMERA = 0x0001;

  /**
   * アクティビティ.
   */
  private final Activity activity;

  /**
   * コンストラクタ.
   *
   * @param activity アクティビティ
   */
  CameraPermissionHelper(Activity activity) {
    this.activity = activity;
  }

  /**
   * カメラ パーミッションをリクエストする.
   */
  private void requestCameraPermission(DialogInterface ignore, int ignore2) {
    // The two ignored parameters match the dialog's click-listener signature, so this method can
    // be passed as a method reference. Only one permission is requested, so the first grant result
    // belongs to the camera.
    ActivityCompat.requestPermissions(
        activity,
        new String[]{Manifest.permission.CAMERA},
        REQ_CODE_CAMERA);
  }

  /**
   * QRスキャナーを起動する.
   */
  private void openScanner() {
    activity.startActivity(new Intent(activity, TicketScannerActivity.class));
  }

  /**
   * カメラ パーミッションリクエストの結果に応じた処理を行う.
   * 結果が承認済みだった場合はQRスキャナーを表示する
   *
   * @param requestCode パーミッションリクエストコード
   * @param grantResult 承認結果
   */
  public void onCameraPermissionResult(int requestCode, @NonNull int[] grantResult) {
    // Results for any other request code, or an empty result array (as happens when the request is
    // interrupted), are ignored.
    if (requestCode == REQ_CODE_CAMERA
        && grantResult.length > 0
        && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
      openScanner();
    }
  }

  /**
   * カメラパーミッションのチェックを行い、結果に応じた処理を行う.
   * 未許可の場合はカメラの使用許可ダイアログを表示し、カメラパーミッションをリクエストする
   */
  @SuppressLint("InflateParams")
  public void checkCameraPermission() {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED) {
      openScanner();
    } else {
      // カスタムView からダイアログのタイトルを設定する
      View customTitle = activity.getLayoutInflater().inflate(
          R.layout.dialog_camera_permission,
          null
      );
      // Cancel is disabled and there is only a positive button, so the dialog can only be closed
      // by going on to the permission request.
      new AlertDialog.Builder(activity)
          .setCustomTitle(customTitle)
          .setCancelable(false)
          .setMessage(R.string.camera_permission_message)
          .setPositiveButton(R.string.dialog_ok, this::requestCameraPermission)
          .show();
    }
  }
}
