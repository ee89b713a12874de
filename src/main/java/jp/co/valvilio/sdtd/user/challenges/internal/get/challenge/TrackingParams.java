/*
 * Immutable value describing the calling app and device, sent as JSON under short keys.
 * with(Context) reads the package name, version name, OS release and model from the platform and
 * returns a builder with all five fields already set, so callers can still override any of them
 * before build().
 */
package jp.co.valvilio.sdtd.user.challenges.internal.get.challenge;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.squareup.moshi.Json;

import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Required;

import lombok.Builder;
import lombok.SneakyThrows;
import lombok.Value;
import lombok.experimental.Accessors;

@SuppressWarnings("WeakerAccess")
@Value
@Accessors(fluent = true)
@Builder(builderClassName = "Builder")
@Keep
public class TrackingParams {
  @Required
  @NonNull
  @Json(name = "app")
  String applicationName;

  @Required
  @NonNull
  @Json(name = "app_ver")
  String applicationVersion;

  @Required
  @NonNull
  @Json(name = "os")
  String operatingSystem;

  @Required
  @NonNull
  @Json(name = "os_ver")
  String operatingSystemVersion;

  @Required
  @NonNull
  @Json(name = "model")
  String deviceModel;

  // Pre-fills a builder with the package, app version, OS and device model.
  @SneakyThrows
  public static Builder with(@NonNull Context context) {
    // The cast throws ClassCastException if the application context is not an Application.
    Application application = (Application) context.getApplicationContext();
    String applicationName = application.getPackageName();
    PackageManager packageManager = application.getPackageManager();
    // @SneakyThrows lets the checked NameNotFoundException escape without a throws clause.
    PackageInfo packageInfo = packageManager.getPackageInfo(applicationName, 0);

    Builder builder = TrackingParams.builder()
            .applicationName(applicationName)
            .applicationVersion(packageInfo.versionName)
            .operatingSystem("android")
            .operatingSystemVersion(Build.VERSION.RELEASE)
            ;

    String model = Build.MODEL;
    String manufacturer = Build.MANUFACTURER;
    // The check is case-sensitive. Example: manufacturer "Maker" with model "Z1" gives "Maker Z1",
    // while model "Maker Z1" is kept as is.
    if (!model.contains(manufacturer)) {
      model = manufacturer + " " + Build.MODEL;
    }
    return builder.deviceModel(model);
  }
}
