/*
 * Classifies the device's current connection and reports related network details, reading every
 * system service through DetectionEntry.context. getNetworkType maps the active NetworkInfo's type
 * and mobile subtype onto the private NETWORK_* codes. getNetworkTypeName, isMobileNetwork and the
 * getNetwork* accessors all build on those codes. getOperatorName and getCellId return an empty
 * string until DetectionEntry.policy.isAgreed is true, and getCellId also needs
 * ACCESS_FINE_LOCATION. The proxy and VPN checks read system properties and per-network
 * capabilities, apart from the type mapping.
 */
package com.pelvivel.detection.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Proxy
import android.os.Build
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation

import androidx.core.content.ContextCompat

import com.pelvivel.detection.DetectionEntry

object NetworkUtils {
    // network types
    private const val NETWORK_NONE = -1
    private const val NETWORK_WIFI = 1
    private const val NETWORK_2G = 2
    private const val NETWORK_3G = 3
    private const val NETWORK_4G = 4
    private const val NETWORK_5G = 5
    /**
     * Used when a network is active but its type or subtype can't be placed in one of the classes
     * above.
     */
    private const val NETWORK_UNKNOWN = 6

    /**
     * Matched against NetworkInfo.subtype in getNetworkType alongside the TelephonyManager
     * constants: SUBTYPE_GSM maps to 2G, SUBTYPE_TD_SCDMA to 3G and SUBTYPE_IWLAN to 4G.
     */
    private const val SUBTYPE_GSM = 16
    private const val SUBTYPE_TD_SCDMA = 17
    private const val SUBTYPE_IWLAN = 18

    /**
     * Leaves out WIFI, NONE and UNKNOWN, so isMobileNetwork is true only for a 2G to 5G result.
     * getNetworkTypeFlag returns this same set instance.
     */
    private val MOBILE_NETWORK_TYPES  = hashSetOf<Int>(
        NETWORK_2G, NETWORK_3G,
        NETWORK_4G, NETWORK_5G
    )

    /**
     * Looked up again on every access. Any failure in the lookup or the cast yields null, which
     * getOperatorName turns into an empty string.
     */
    private val telephonyManager: TelephonyManager?
        get() {
            return try {
                DetectionEntry.context
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            } catch (e: Throwable) {
                null
            }
        }

    /**
     * get network 3G type
     */
    fun getNetwork3G(): Int {
        return NETWORK_3G
    }

    /**
     * get network 4G type
     */
    fun getNetwork4G(): Int {
        return NETWORK_4G
    }

    /**
     * get network 5G type
     */
    fun getNetwork5G(): Int {
        return NETWORK_5G
    }

    /**
     * get network none type
     */
    fun getNetworkNone(): Int {
        return NETWORK_NONE
    }

    /**
     * get network unknown
     */
    fun getNetworkUnknown(): Int {
        return NETWORK_UNKNOWN
    }

    /**
     * get Network wifi type
     */
    fun getNetworkWifi(): Int {
        return NETWORK_WIFI
    }


    /**
     * get network type
     */
    fun getNetworkType(): Int {
        // Stays NETWORK_NONE when there is no active network or the active one is not available.
        var networkType = NETWORK_NONE
        val networkInfo = getActiveNetworkInfo()
        if (networkInfo != null && networkInfo.isAvailable) {
            if(networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                networkType = NETWORK_WIFI
            } else if(networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                // The cellular generation comes from the subtype, e.g. NETWORK_TYPE_LTE gives
                // NETWORK_4G and NETWORK_TYPE_NR gives NETWORK_5G.
                when(networkInfo.subtype) {
                    SUBTYPE_GSM,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE -> {
                        networkType = NETWORK_2G
                    }
                    SUBTYPE_TD_SCDMA,
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B -> {
                        networkType = NETWORK_3G
                    }
                    SUBTYPE_IWLAN,
                    TelephonyManager.NETWORK_TYPE_LTE -> {
                        networkType = NETWORK_4G
                    }
                    TelephonyManager.NETWORK_TYPE_NR -> {
                        networkType = NETWORK_5G
                    }
                    else -> {
                        // Subtypes not listed above fall back to a case-insensitive match on the
                        // subtype name, e.g. "wcdma" gives NETWORK_3G and any other name gives
                        // NETWORK_UNKNOWN.
                        val subTypeName = networkInfo.subtypeName
                        networkType =
                            if(subTypeName.equals("TD-SCDMA", true) ||
                                subTypeName.equals("WCDMA", true) ||
                                subTypeName.equals("CDMA2000", true)
                            ) {
                                NETWORK_3G
                            } else {
                                NETWORK_UNKNOWN
                            }
                    }
                }
            } else {
                // An active network of any transport type other than wifi or mobile is reported as
                // UNKNOWN, not NONE.
                networkType = NETWORK_UNKNOWN
            }
        }

        return networkType
    }

    /**
     * get Network name
     */
    fun getNetworkTypeName(): String {
        // getNetworkType only returns the codes listed here, so the else branch is never taken for
        // its results.
        return when(getNetworkType()) {
            NETWORK_WIFI -> {
                "WIFI"
            }
            NETWORK_5G -> {
                "5G"
            }
            NETWORK_4G -> {
                "4G"
            }
            NETWORK_3G -> {
                "3G"
            }
            NETWORK_2G -> {
                "2G"
            }
            NETWORK_UNKNOWN -> {
                "UNKNOWN"
            }
            NETWORK_NONE -> {
                "NONE"
            }
            else -> {
                "UNKNOWN"
            }
        }
    }

    fun getPhoneType(): Int {
        val telephonyManager =
            DetectionEntry.context
                .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Returns -1 when the service is not a TelephonyManager; otherwise it returns the platform
        // phone type.
        return telephonyManager?.getPhoneType() ?: -1
    }

    /**
     * get Network operator
     */
    fun getOperatorName(): String {
        // Nothing is read from telephony before policy consent; the caller gets an empty string.
        if(!DetectionEntry.policy.isAgreed) {
            return ""
        }

        val telephonyManager = telephonyManager ?: return ""
        val operator = telephonyManager.simOperator ?: return ""

        // Listed SIM operator codes map to fixed display names, and any other code, including an
        // empty one, is returned unchanged.
        return when(operator) {
            "46000", "46002", "46007", "46020" -> {
                "中国移动"
            }
            "46001", "46006", "46009" -> {
                "中国联通"
            }
            "46003", "46005", "46011" -> {
                "中国电信"
            }
            else -> operator
        }
    }

    /**
     * 当前网络是否为移动网络
     */
    fun isMobileNetwork(): Boolean {
        // E.g. wifi gives false, while an LTE subtype gives NETWORK_4G and so true.
        return MOBILE_NETWORK_TYPES.contains(getNetworkType())
    }

    /**
     * 当前网络是否链接
     */
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the result is false; otherwise it is that network's isConnected.
        connectivityManager.activeNetworkInfo?.let {
            return it.isConnected
        }
        return false
    }

    /**
     * 当前网络是否使用代理
     */
    fun isProxyEnabled(): Boolean {
        val context = DetectionEntry.context
        var proxyAddress: String?
        var proxyPort: Int

        // From this version on, the JVM proxy properties are read. A missing port property becomes
        // "-1", which makes the result false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyAddress = System.getProperty("http.proxyHost")
            val portStr: String = System.getProperty("http.proxyPort") ?: "-1"
            proxyPort = portStr.toInt()
        } else {
            proxyAddress = Proxy.getHost(context)
            proxyPort = Proxy.getPort(context)
        }

        // Both a non-empty host and a port other than -1 are needed, e.g. a host with no port
        // property gives false.
        return !proxyAddress.isNullOrEmpty() && proxyPort != -1
    }

    /**
     * 是否开启vpn
     */
    fun isVpnConnected(): Boolean {
        val connectivityManager = DetectionEntry.context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Scans every network, not just the active one. Networks with null capabilities are
        // skipped, and the first one with VPN transport returns true.
        val allNetworks = connectivityManager.allNetworks
        for(network in allNetworks) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: continue
            if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true
            }
        }
        return false
    }

    /**
     * get network 2G type
     */
    fun getNetwork2G(): Int {
        return NETWORK_2G
    }

    fun getNetworkTypeFlag(): HashSet<Int> {
        return MOBILE_NETWORK_TYPES
    }

    fun getActiveNetworkInfo(): NetworkInfo? {
        val cm = DetectionEntry.context.getSystemService(Context.CONNECTIVITY_SERVICE)
        // A service that is not a ConnectivityManager gives null, which getNetworkType reports as
        // NETWORK_NONE.
        if(cm !is ConnectivityManager) {
            return null
        }
        return cm.activeNetworkInfo
    }

    fun getCellId(): String {
        // As in getOperatorName, no location is read before policy consent.
        if (!DetectionEntry.policy.isAgreed) {
            return ""
        }

        val appContext = DetectionEntry.context

        // Without fine location permission, telephony is not touched and the result is an empty
        // string.
        if (ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                val manager =
                    appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // CDMA phones report the network id. Otherwise, or when the CDMA location is null,
                // the GSM location's lac is returned. Any exception in the lookup or casts ends in
                // an empty string.
                if (manager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                    val loc = manager.cellLocation as CdmaCellLocation?
                    if (loc != null) {
                        return loc.networkId.toString()
                    }
                }
                // falls back to GSM when no CDMA location is available
                val loc = manager.cellLocation as GsmCellLocation?
                if (loc != null) {
                    return loc.lac.toString()
                }
            } catch (e: Exception) {
                // cell location unavailable
            }
        }
        return ""
    }
}
