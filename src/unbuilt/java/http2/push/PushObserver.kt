package http2.push

import ia.e_2
import java.io.IOException
import okhttp3.internal.http2.ErrorCode

/**
 * Receives pushed streams from an HTTP/2 peer.
 *
 * The events on a single pushed stream are:
 *
 *  * [onRequest] with the push promise request headers.
 *  * [onHeaders] with the push promise response headers.
 *  * [onData] (optional, and potentially repeated) with the response body's data.
 */
interface PushObserver {

    /**
     * Called when the peer intends to push a response stream.
     *
     * @param streamId the server-initiated stream ID.
     * @param requestHeaders the pushed request's headers.
     */
    fun onRequest(streamId: Int, requestHeaders: List<Header2>): Boolean

    /**
     * Called when response headers for a server-initiated stream are received.
     *
     * @param streamId the server-initiated stream ID.
     * @param responseHeaders the pushed response's headers.
     * @param last if true there is no response data for this stream.
     */
    fun onHeaders(streamId: Int, responseHeaders: List<Header2>, last: Boolean): Boolean

    /**
     * Called when data for a server-initiated stream is received.
     *
     * @param streamId the server-initiated stream ID.
     * @param source the source from which the data can be read.
     * @param byteCount the number of bytes to read from `source`.
     * @param last when true, no further frames are expected on the stream
     * @throws IOException if reading the data failed.
     */
    @Throws(IOException::class)
    fun onData(
        streamId: Int,
        source: e_2,
        byteCount: Int,
        last: Boolean
    ): Boolean

    /**
     * Called when a stream is reset.
     *
     * @param streamId the server-initiated stream ID.
     * @param errorCode the reason why this stream was canceled.
     */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    /**
     * NONE keeps no per-stream state, so one shared instance can serve any number of pushed
     * streams.
     */
    companion object {
        // Exposes NONE to Java as a static field instead of through the Companion getter.
        @JvmField
        val NONE: PushObserver = NoOpPushObserver()

        /** Returns true for every event and skips all pushed data. */
        private class NoOpPushObserver : PushObserver {
            override fun onRequest(streamId: Int, requestHeaders: List<Header2>): Boolean {
                return true
            }

            override fun onHeaders(
                streamId: Int,
                responseHeaders: List<Header2>,
                last: Boolean
            ): Boolean {
                return true
            }

            @Throws(IOException::class)
            override fun onData(
                streamId: Int,
                source: e_2,
                byteCount: Int,
                last: Boolean
            ): Boolean {
                // Every data byte is skipped here, so callers using NONE never see a pushed body;
                // byteCount is widened to Long only for the skip call.
                source.skip(byteCount.toLong())
                return true
            }

            // Nothing is kept per stream, so a reset has nothing to release.
            override fun onReset(streamId: Int, errorCode: ErrorCode) {}
        }
    }
}
