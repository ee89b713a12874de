/*
 * Immutable value naming one module version inside one app, built from a uid, a version and an app
 * tag. Equality and hashing cover all three fields, so duplicates collapse in a HashSet. toString
 * gives the "tag:uid:version" string that VersionTrackerImpl persists as a preference key.
 */
package jp.co.valvilio.sdtd.versiontracker;

class AppModuleInfo {
    private final String mTag;
    private final String mUid;
    private final String mVersion;

    public AppModuleInfo(String uid, String version, String tag) {
        mUid = uid;
        mVersion = version;
        mTag = tag;
    }

    /**
     * All three fields are dereferenced directly, so each must be non-null on both instances.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppModuleInfo that = (AppModuleInfo) o;
        if (!mUid.equals(that.mUid)) {
            return false;
        }
        if (!mVersion.equals(that.mVersion)) {
            return false;
        }
        return mTag.equals(that.mTag);
    }

    public String getTag() {
        return mTag;
    }

    public String getUid() {
        return mUid;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Uses the same three fields as equals, combined with multiplier 31, so equal instances hash
     * alike.
     */
    public int hashCode() {
        return (((mUid.hashCode() * 31) + mVersion.hashCode()) * 31) + mTag.hashCode();
    }

    /**
     * The tag already holds a colon, so for example tag "com.example:1.0", uid "U", version "2"
     * give "com.example:1.0:U:2".
     */
    public String toString() {
        return getTag() + ":" + getUid() + ":" + getVersion();
    }
}
