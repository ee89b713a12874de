package app.analytics

/**
 * Base of the Pitari HTTP client: the headers sent with every request, from the app's user agent
 * ("Label(package)") and version name, and the GET that subclasses make.
 */
abstract class RemoteApiBase(userAgent: String, versionName: String) {

    val baseHeaders: Map<String, String?> = mapOf(
        "User-Agent" to userAgent,
        "App-Version" to versionName
    )

    /**
     * GET [url] with [params] as query parameters and [headers] added to [baseHeaders]; the
     * response code and body go to [callback].
     */
    abstract fun fetch(url: String, params: HashMap<String, String?>?, headers: HashMap<String, String>, callback: ErrorCodeCallback)
}
