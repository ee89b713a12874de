package network

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import com.valvilio.tech.mobile.push.Logger2
import util.PermissionChecker

/**
 * 네트워크 연결 및 모니터링 기능을 내장한 클래스
 */
@SuppressLint("MissingPermission")
class NetworkMonitor(
    context: Context,
    capabilities: NetworkCapabilities?
) {
    private val logger = Logger2(NetworkMonitor::class.java.simpleName)
    private val context = context.applicationContext
    /**
     * Starts from the constructor argument and becomes null when the last network is lost or
     * registration fails.
     */
    private val capabilities = AtomicReference<NetworkCapabilities?>(capabilities)  // reference 객체는 널이 도리수도 있음
    private val registeredCallback = AtomicReference<ConnectivityManager.NetworkCallback?>(null)
    /**
     * Starts false even when capabilities are given, until onAvailable fires.
     */
    private val connected = AtomicBoolean(false)

    constructor(context: Context) : this(context, null)

    /**
     * availability 모니터링을 시작
     * ACCESS_NETWORK_STATE 권한이 있을 때만 콜백을 등록함
     */
    fun startMonitoring() {
        // 권한이 있을 때만 등록
        if (PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            // Without ACCESS_NETWORK_STATE, nothing is registered and both fields keep their
            // initial values.
            try {
                registerCallback()
            }
            catch (e: Exception) {
                // 등록에 실패하면 상태를 초기화하고 예외를 다시 던짐
                logger.error(e, "Network callback registration failed")
                // Both fields are reset before rethrowing, so a failed start never reports a stale
                // connection.
                connected.set(false)
                capabilities.set(null)
                throw e
            }
        }
    }

    /**
     * 현재 네트워크가 사용 가능한지 반환
     */
    fun isConnected() = connected.get()

    /**
     * 현재의 네트워크 기능들의 셋을 반환
     */
    fun getCurrentCapabilities() = capabilities.get()

    /**
     * Wi-Fi와 셀룰러 네트워크의 상태 변화를 받는 콜백을 등록
     */
    fun registerCallback() {
        // Both transports are requested, so a Wi-Fi or a cellular network can trigger the
        // callbacks.
        val networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Each registration replaces the previous callback, which is unregistered first.
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            private val networks = HashMap<Network, NetworkCapabilities?>()

            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                if (network !in networks) networks[network] = null
                // Only connected changes here; capabilities wait for onCapabilitiesChanged.
                connected.set(true)
            }
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                networks[network] = networkCapabilities
                capabilities.set(networkCapabilities)
            }
            override fun onLost(network: Network) {
                super.onLost(network)
                // Both fields are cleared only when no matching network remains.
                networks.remove(network)
                if (networks.isEmpty()) {
                    connected.set(false)
                    capabilities.set(null)
                } else {
                    capabilities.set(networks.values.lastOrNull { it != null })
                }
            }
        }
        registeredCallback.getAndSet(null)?.let { cm.unregisterNetworkCallback(it) }
        cm.registerNetworkCallback(networkRequest, networkCallback)
        registeredCallback.set(networkCallback)
    }
}
