package jp.co.valvilio.sdtd.versiontracker;

import android.content.Context;

/**
 * A wrapper around {@link VersionTrackerImpl} to support backward compatibility
 *
 * The older API used a singleton instance which requires the context
 * to be passed in via the VersionTracker.INSTANCE.initialize() method.
 */
@Deprecated
class VersionTrackerLegacy extends VersionTracker {
    /**
     * Delegates to the shared instance from VersionTracker.from().
     */
    private VersionTracker mInstance = null;

    /**
     * Guards every call that comes before initialize().
     */
    private void assertInitialized() throws IllegalStateException {
        if (mInstance == null) {
            throw new IllegalStateException(
                    "Module not initialized. Did you forget to call VersionTracker.INSTANCE.initialize()?");
        }
    }

    /**
     * Repeated calls return the same singleton.
     */
    @Override
    public void initialize(Context context) {
        mInstance = VersionTracker.from(context);
    }

    @Override
    public boolean isRegistered(Module module, String version) {
        assertInitialized();
        return mInstance.isRegistered(module, version);
    }

    @Override
    public void registerModule(Module module, String version) {
        assertInitialized();
        mInstance.registerModule(module, version);
    }
}
