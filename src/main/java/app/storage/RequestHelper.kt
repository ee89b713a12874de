package app.storage

import app.analytics.RemoteApiBase
import app.analytics.RequestHandler

/**
 * Request helper over the remote API client, built by PitariRemoteClient.
 */
class RequestHelper(val remoteApiClient: RemoteApiBase) : RequestHandler
