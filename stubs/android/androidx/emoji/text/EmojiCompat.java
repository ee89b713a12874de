package androidx.emoji.text;

import android.content.Context;

/**
 * Stand-in for the support emoji library (androidx.emoji, not served): the app only initialises it
 * once at start. The platform's own fonts draw emoji here, so the instance just keeps its config.
 */
public class EmojiCompat {
    private static volatile EmojiCompat instance;
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        instance = new EmojiCompat(config);
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized.");
        }
        return instance;
    }

    /** What EmojiCompat was set up with: the context it loads from. */
    public abstract static class Config {
        protected final Context context;

        protected Config(Context context) {
            this.context = context.getApplicationContext();
        }
    }
}
