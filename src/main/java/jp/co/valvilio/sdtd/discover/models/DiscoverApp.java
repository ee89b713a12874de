/*
 * Holds one promoted app's details as Gson reads them from JSON keys, passes them between Android
 * components as a Parcelable, and turns them into intents that open the app or its store page.
 * Parcelling writes every field into a single Bundle under fixed keys, and the private Parcel
 * constructor reads those same keys back, so the two key sets must stay matched.
 * getAppLaunchIntent prefers the parsed launch URL and falls back to the package manager's launch
 * intent for appId. launchMarketIntent builds a view intent from storeUrl, or from appId when
 * storeUrl is empty.
 */
package jp.co.valvilio.sdtd.discover.models;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import java.net.URISyntaxException;

import jp.co.valvilio.sdtd.discover.R;

public class DiscoverApp implements Parcelable {

    private static final String LOG_TAG = "DiscoverApp";

    @SerializedName(value = "appId")
    private final String appId;

    @SerializedName(value = "name")
    private final String name;

    @SerializedName(value = "alternativeName")
    private final String alternativeName;

    /**
     * The JSON key is "icon", but the Bundle key used for parcelling is "iconUrl"; the two namings
     * are independent of each other.
     */
    @SerializedName(value = "icon")
    private final String iconUrl;

    @SerializedName(value = "alternativeIcon")
    private final String alternativeIconUrl;

    @SerializedName(value = "description")
    private final String description;

    @SerializedName(value = "averageRating")
    private final double averageRating;

    @SerializedName(value = "storeUrl")
    private final String storeUrl;

    /**
     * Filled from the JSON key "launchInfo" and holds an intent URI string that getAppLaunchIntent
     * parses.
     */
    @SerializedName(value = "launchInfo")
    private final String launchIntentUrl;

    @SerializedName(value = "numRatings")
    private final int numRatings;

    /**
     * Null when the JSON has no "markNew" entry, and isMarkedNew treats that as not new.
     */
    @SerializedName(value = "markNew")
    private MarkNewInfo markNewInfo;

    /**
     * Reads back the Bundle written by writeToParcel using the same keys. The class loader is
     * passed so the nested MarkNewInfo parcelable can be rebuilt. A missing string key yields null
     * and a missing number yields 0.
     */
    private DiscoverApp(Parcel in) {
        Bundle in1 = in.readBundle(getClass().getClassLoader());

        this.appId = in1.getString("appId");
        this.name = in1.getString("name");
        this.alternativeName = in1.getString("alternativeName");
        this.iconUrl = in1.getString("iconUrl");
        this.alternativeIconUrl = in1.getString("alternativeIconUrl");
        this.description = in1.getString("description");
        this.averageRating = in1.getDouble("averageRating");
        this.storeUrl = in1.getString("storeUrl");
        this.launchIntentUrl = in1.getString("launchIntentUrl");
        this.numRatings = in1.getInt("numRatings");
        this.markNewInfo = in1.getParcelable("markNewInfo");
    }

    public String getAppId() {
        return this.appId;
    }

    public String getName() {
        return this.name;
    }

    public String getAlternativeName() {
        return this.alternativeName;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getAlternativeIconUrl() {
        return this.alternativeIconUrl;
    }

    public String getDescription() {
        return this.description;
    }

    public double getAverageRating() {
        return this.averageRating;
    }

    public String getStoreUrl() {
        return this.storeUrl;
    }

    public String getLaunchIntentUrl() {
        return this.launchIntentUrl;
    }

    public int getNumRatings() {
        return this.numRatings;
    }

    public MarkNewInfo getMarkNewInfo() {
        return markNewInfo;
    }

    /**
     * False both when no markNew data was supplied and when its date window does not cover the
     * current time.
     */
    public boolean isMarkedNew() {
        return markNewInfo != null && markNewInfo.isNew();
    }

    public String toString() {
        return LOG_TAG + ":[" + "appID=" + this.appId + ",name=" + this.name + ",alternativeName=" + this.alternativeName +
                ",description=" + this.description + ",iconUrl=" + this.iconUrl + ",alternativeIconUrl=" + this.alternativeIconUrl +
                ",averageRating=" + this.averageRating + ",launchInfo=" + this.launchIntentUrl +
                ",numRatings=" + this.numRatings + "markNewInfo=" + this.markNewInfo + "];";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Wraps all fields in one Bundle instead of writing them to the parcel one by one, so the
     * constructor must read exactly these keys.
     */
    public void writeToParcel(Parcel dest, int flags) {
        Bundle out = new Bundle();

        out.putString("appId", this.appId);
        out.putString("name", this.name);
        out.putString("alternativeName", this.alternativeName);
        out.putString("iconUrl", this.iconUrl);
        out.putString("alternativeIconUrl", this.alternativeIconUrl);
        out.putString("description", this.description);
        out.putDouble("averageRating", averageRating);
        out.putString("storeUrl", this.storeUrl);
        out.putString("launchIntentUrl", this.launchIntentUrl);
        out.putInt("numRatings", this.numRatings);
        out.putParcelable("markNewInfo", markNewInfo);

        dest.writeBundle(out);
    }

    /**
     * Returns the parsed launch URL intent when the URL is non-empty, parses and does not target
     * this app. Otherwise it returns the package manager's launch intent for appId, which is null
     * when that package is not installed or has no launcher entry.
     */
    public Intent getAppLaunchIntent(Context context) {
        if(!TextUtils.isEmpty(launchIntentUrl)) {
            try {
                Intent intent = Intent.parseUri(launchIntentUrl, 268435456);
                // Clearing the selector and the URI-grant flags stops the parsed intent from
                // resolving through a different component or carrying URI access rights with it.
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                // An intent aimed at this app's own package, either by package or by component, is
                // dropped and falls through to the appId lookup.
                if (!targetsOwnPackage(context, intent)) {
                    return intent;
                }
                Log.w(LOG_TAG, "Intent-Launch-Url points to the host application and is ignored");
            } catch(URISyntaxException e) {
                Log.w(LOG_TAG, "Intent-Launch-Url cannot be parsed: " + e.getMessage());
            }
        }

        return context.getPackageManager().getLaunchIntentForPackage(this.appId);
    }

    /**
     * True when either the explicit package or the component's package equals the calling
     * context's package name. An intent with neither one set returns false.
     */
    private static boolean targetsOwnPackage(Context context, Intent intent) {
        String ownPackage = context.getPackageName();
        ComponentName component = intent.getComponent();
        return ownPackage.equals(intent.getPackage())
                || (component != null && ownPackage.equals(component.getPackageName()));
    }

    /**
     * Uses storeUrl as the intent data when it is non-empty, and otherwise delegates to
     * launchUsingAppId. The intent is only built here, not started.
     */
    public Intent launchMarketIntent(Context context) {
        if(!TextUtils.isEmpty(this.storeUrl)) {
            try {
                Intent e = new Intent("android.intent.action.VIEW");
                e.setData(Uri.parse(this.storeUrl).buildUpon().build());
                e.setFlags(268435456);
                return e;
            } catch (ActivityNotFoundException e) {
                return launchUsingAppId(context);
            }
        } else {
            return launchUsingAppId(context);
        }

    }

    private Intent launchUsingAppId(Context context) {
        try {
            Intent e = new Intent("android.intent.action.VIEW");
            e.setData(Uri.parse("market://details").buildUpon().appendQueryParameter("id", this.appId).build());
            e.setFlags(268435456);
            return e;
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details").buildUpon().appendQueryParameter("id", this.appId).build());
                intent.setFlags(268435456);
                return intent;
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, R.string.discover_error_app_not_installed, Toast.LENGTH_SHORT).show();
                return null;
            }
        }
    }

    /**
     * Asks the package manager for appId's package info, and turns the NameNotFoundException
     * thrown for an unknown package into false.
     */
    public boolean isAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(this.getAppId(), PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<DiscoverApp> CREATOR = new Parcelable.Creator<DiscoverApp>() {
        public DiscoverApp createFromParcel(Parcel in) {
            return new DiscoverApp(in);
        }

        public DiscoverApp[] newArray(int size) {
            return new DiscoverApp[size];
        }
    };
}
