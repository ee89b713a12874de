package app.analytics;

/**
 * Request helper type held by PitariRemoteClient; it declares no members, as none is called.
 */
public interface RequestHandler {
}
