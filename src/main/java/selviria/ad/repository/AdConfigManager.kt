package selviria.ad.repository

import android.util.Log
import selviria.ad.data.AdConfig

/**
 * The host's strategy (its ssps in order, each with its slot config) and the reports the ad views and
 * preloaders make. No report server is known here, so each report is one log line with its values.
 */
object AdConfigManager {
    private const val TAG = "AdConfigManager"

    /** One ssp of the strategy; its position in the strategy is its sspIndex. */
    class Script(val sspName: String, val contentObj: AdConfig)

    @Volatile
    private var scripts: List<Script> = emptyList()

    /** The host hands in its strategy. */
    fun setStrategy(strategy: List<Script>) {
        scripts = strategy
    }

    fun getScript(sspName: String?, sspIndex: Int): Script? =
        scripts.getOrNull(sspIndex)?.takeIf { it.sspName == sspName }

    fun checkIsPreload(sspName: String?, sspIndex: Int): Boolean =
        getScript(sspName, sspIndex)?.contentObj?.isPreload == true

    fun reportApplyCache(sspName: String?, sspIndex: Int, requestId: String?, posId: String?) {
        Log.i(TAG, "applyCache ssp=$sspName index=$sspIndex requestId=$requestId posId=$posId")
    }

    fun reportNoS(sspName: String?, sspIndex: Int, requestId: String?, reportData: String?) {
        Log.i(TAG, "noCache ssp=$sspName index=$sspIndex requestId=$requestId data=$reportData")
    }

    fun reportRenderSuccess(sspName: String?, sspIndex: Int, posId: String?, requestId: String?, reportData: String?) {
        Log.i(TAG, "renderSuccess ssp=$sspName index=$sspIndex posId=$posId requestId=$requestId data=$reportData")
    }

    fun reportPreApplySuccess(count: Int, posId: String?, adType: Int, reportData: String?) {
        Log.i(TAG, "preloadSuccess count=$count posId=$posId adType=$adType data=$reportData")
    }

    fun reportPreFail(errorCode: Int, slotId: String?, posId: String?, adType: Int, reportData: String?) {
        Log.i(TAG, "preloadFail code=$errorCode slot=$slotId posId=$posId adType=$adType data=$reportData")
    }
}
