package jp.co.valvilio.sdtd.versiontracker;

import android.content.Context;

/**
 * Public entry point. Use from(Context); INSTANCE is the older singleton that requires
 * initialize() first.
 */
public abstract class VersionTracker {
    @Deprecated
    public static final VersionTracker INSTANCE = new VersionTrackerLegacy();
    private static volatile VersionTracker sInstance = null;

    /**
     * Lazily creates one shared instance. Only the first caller's context is used, and later
     * contexts are ignored.
     */
    public static synchronized VersionTracker from(Context context) {
        if (sInstance == null) {
            sInstance = new VersionTrackerImpl(context);
        }
        return sInstance;
    }

    /**
     * Initializes the instance, must be called at the beginning before using the singleton
     *
     * @deprecated Use {@link VersionTracker#from(Context)} instead
     */
    @Deprecated
    public void initialize(Context context) {
    }

    /**
     * Get registration status of the given module
     *
     * @param module the module to be checked
     * @param version the version to be checked
     * @return True if the given Module+Version was already pinged before
     */
    public abstract boolean isRegistered(Module module, String version);

    /**
     * Start registration for the given module
     *
     * @param module the module to be checked
     * @param version the version to be checked
     */
    public abstract void registerModule(Module module, String version);

    /**
     * Each UID is sent as "appid" and forms part of the persisted tracking key.
     */
    public enum Module {
        MODULE_ANDROID_USER("A5734F69-EF11-47A1-92F8-49181C615B6F"),
        MODULE_ANDROID_POINTS("BEF6C2A3-7484-43DA-BF4D-C6623D7200BD"),
        MODULE_ANDROID_PING("F1128A37-7F7A-48E8-9FBB-569EC7BC4BC5"),
        MODULE_ANDROID_PUSH("F2B727E0-6E1C-4A99-8FEE-F41DD945B1BE"),
        MODULE_ANDROID_DEVICEINFORMATION("2E8A5E83-7617-47DC-94DF-F4778837293D"),
        MODULE_ANDROID_ANALYTICS("E3D982C1-707D-4BFB-B509-3001362254DF"),
        MODULE_ANDROID_FEEDBACK("1119AD1D-600D-4F11-B10A-99AF4124E7C4"),
        MODULE_ANDROID_TESTAPP("52934E04-7E8D-4950-9FC6-0078E9A151F6"),
        MODULE_ANDROID_MOCK("AFFCF722-68B9-4676-BDEF-04E85E8A2D47"),
        MODULE_ANDROID_PHONEVERIFY("6A0FF686-6CD8-4B5B-838A-CEC1F3B3E73A"),
        @Deprecated
        MODULE_ANDROID_CROSSPROMOTION("01B32811-6692-41E5-AC8A-5E0D554E61FC"),
        /**
         * Shares its UID with CROSSPROMOTION, so registering either one marks both as registered
         * for that version and app tag.
         */
        MODULE_ANDROID_DISCOVER("01B32811-6692-41E5-AC8A-5E0D554E61FC"),  // same as above
        MODULE_ANDROID_QUESTIONNAIRE("DD36D06C-BE1B-4E45-B98A-46325A16E9CD");

        private final String mUid;

        Module(String uid) {
            mUid = uid;
        }

        public String getUid() {
            return mUid;
        }
    }
}
