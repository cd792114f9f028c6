/*
 * Robolectric tests of NetworkUtils, which reads its context from DetectionEntry. Each test shapes
 * the device state: the active network through the shadow ConnectivityManager, SIM and cell data
 * through the shadow TelephonyManager, and the proxy through JVM system properties. Then it checks
 * what NetworkUtils reports. setUp resets the context and withdraws consent. tearDown clears the
 * proxy properties.
 */
package com.pelvivel.detection.utils

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation

import com.pelvivel.detection.DetectionEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkUtilsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Getters, so every use fetches the service again from the application.
     */
    private val cm get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val tm get() = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)

    @Before
    fun setUp() {
        DetectionEntry.context = app
        // Consent starts withdrawn, so the carrier and cell tests see the answer given before
        // consent first.
        DetectionEntry.policy.isAgreed = false
    }

    @After
    fun tearDown() {
        // System properties are JVM-wide and would otherwise carry into later tests.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /**
     * Builds a NetworkInfo of the given type and subtype and makes it the active network.
     * subtypeName, when given, replaces the subtype's name, so tests can reach the name-based
     * fallback.
     */
    private fun activeNetwork(type: Int, subtype: Int = 0, subtypeName: String? = null, connected: Boolean = true) {
        val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        val detailed = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        val info = ShadowNetworkInfo.newInstance(detailed, type, subtype, true, state)
        subtypeName?.let { info.setSubtype(subtype, it) }
        shadowOf(cm).setActiveNetworkInfo(info)
    }

    @Test
    fun networkTypeJob() {
        // An LTE subtype is asserted to give type 4 and the name "4G".
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        assertEquals(4, NetworkUtils.getNetworkType())
        assertEquals("4G", NetworkUtils.getNetworkTypeName())
        assertTrue(NetworkUtils.isMobileNetwork())

        activeNetwork(ConnectivityManager.TYPE_WIFI)
        assertEquals("WIFI", NetworkUtils.getNetworkTypeName())
        assertFalse(NetworkUtils.isMobileNetwork())

        // With no active network the name is "NONE".
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("NONE", NetworkUtils.getNetworkTypeName())
    }

    @Test
    fun mobileSubtypesMapToGenerations() {
        // Pairs subtype values, raw and named, with the generation name each is asserted to map
        // to.
        val expected = mapOf(
            16 to "2G", TelephonyManager.NETWORK_TYPE_EDGE to "2G", 17 to "3G",
            TelephonyManager.NETWORK_TYPE_HSPAP to "3G", 18 to "4G", TelephonyManager.NETWORK_TYPE_NR to "5G"
        )
        for ((subtype, name) in expected) {
            activeNetwork(ConnectivityManager.TYPE_MOBILE, subtype)
            assertEquals("subtype $subtype", name, NetworkUtils.getNetworkTypeName())
        }
    }

    @Test
    fun unlistedSubtypeFallsBackToItsNameAndOtherTypesAreUnknown() {
        // Subtype 0 carries no generation itself, so the result comes from the name. "cdma2000"
        // gives "3G". "LTE_CA" gives "UNKNOWN", and isMobileNetwork is then false even though the
        // type is mobile.
        activeNetwork(ConnectivityManager.TYPE_MOBILE, 0, "cdma2000")
        assertEquals("3G", NetworkUtils.getNetworkTypeName())
        activeNetwork(ConnectivityManager.TYPE_MOBILE, 0, "LTE_CA")
        assertEquals("UNKNOWN", NetworkUtils.getNetworkTypeName())
        assertFalse(NetworkUtils.isMobileNetwork())
        activeNetwork(ConnectivityManager.TYPE_ETHERNET)
        // Ethernet is asserted to give type 6.
        assertEquals(6, NetworkUtils.getNetworkType())
    }

    @Test
    fun connectivityJob() {
        activeNetwork(ConnectivityManager.TYPE_WIFI)
        assertTrue(NetworkUtils.isNetworkConnected(app))
        // A disconnected network that is still active counts as not connected, and so does no
        // network at all.
        activeNetwork(ConnectivityManager.TYPE_WIFI, connected = false)
        assertFalse(NetworkUtils.isNetworkConnected(app))
        shadowOf(cm).setActiveNetworkInfo(null)
        assertFalse(NetworkUtils.isNetworkConnected(app))
    }

    @Test
    fun carrierInfoJob() {
        // Before consent the operator name is empty even with a SIM operator set. After consent
        // "46001" maps to a carrier name, and the unmapped "31026" comes back as the code itself.
        tm.setSimOperator("46001")
        assertEquals("", NetworkUtils.getOperatorName())
        DetectionEntry.policy.isAgreed = true
        assertEquals("中国联通", NetworkUtils.getOperatorName())
        tm.setSimOperator("31026")
        assertEquals("31026", NetworkUtils.getOperatorName())
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        assertEquals(TelephonyManager.PHONE_TYPE_GSM, NetworkUtils.getPhoneType())
    }

    @Test
    fun cellIdNeedsConsentAndFineLocation() {
        // Cell id needs both consent and fine location: with the permission alone it is empty. On
        // GSM the asserted value is the first number passed, 4321, not 99.
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        tm.setCellLocation(GsmCellLocation().apply { setLacAndCid(4321, 99) })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("", NetworkUtils.getCellId())

        DetectionEntry.policy.isAgreed = true
        assertEquals("4321", NetworkUtils.getCellId())

        tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA)
        tm.setCellLocation(CdmaCellLocation().apply { setCellLocationData(1, 2, 3, 4, 77) })
        // On CDMA the asserted value is the last number passed to setCellLocationData, 77.
        assertEquals("77", NetworkUtils.getCellId())

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Taking the permission back empties the cell id again, even with consent.
        assertEquals("", NetworkUtils.getCellId())
    }

    @Test
    fun phoneTypeIsMinusOneWithoutTheService() {
        // A context whose telephony service is null makes getPhoneType return -1.
        DetectionEntry.context = object : ContextWrapper(app) {
            override fun getSystemService(name: String): Any? =
                if (name == Context.TELEPHONY_SERVICE) null else super.getSystemService(name)
        }
        assertEquals(-1, NetworkUtils.getPhoneType())
    }

    @Test
    fun proxyNeedsHostAndPort() {
        // Host alone is not enough; the proxy counts as enabled only once a port is set too.
        assertFalse(NetworkUtils.isProxyEnabled())
        System.setProperty("http.proxyHost", "proxy.test")
        assertFalse(NetworkUtils.isProxyEnabled())
        System.setProperty("http.proxyPort", "8080")
        assertTrue(NetworkUtils.isProxyEnabled())
    }

    @Test
    fun vpnOnAnyNetworkCounts() {
        // Removes the default networks, so only the two added here are seen. Wi-Fi without a VPN
        // transport gives false, and adding a second network with the VPN transport gives true.
        shadowOf(cm).clearAllNetworks()
        val wifi = ShadowNetwork.newInstance(1)
        val vpn = ShadowNetwork.newInstance(2)
        shadowOf(cm).addNetwork(wifi, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).setNetworkCapabilities(wifi, ShadowNetworkCapabilities.newInstance())
        assertFalse(NetworkUtils.isVpnConnected())

        shadowOf(cm).addNetwork(vpn, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(cm).setNetworkCapabilities(vpn, caps)
        assertTrue(NetworkUtils.isVpnConnected())
    }
}
