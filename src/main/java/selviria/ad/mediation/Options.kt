package selviria.ad.mediation

import com.bytedance.msdk.api.v2.slot.GMAdSlotBaiduOption
import com.bytedance.msdk.api.v2.slot.GMAdSlotGDTOption

/** The per-network slot options the GroMore requests carry. */
object Options {
    fun gdtOption(): GMAdSlotGDTOption = GMAdSlotGDTOption.Builder().build()

    fun baiduOption(): GMAdSlotBaiduOption = GMAdSlotBaiduOption.Builder().build()
}
