package ad

import android.view.ViewGroup

/**
 * An ad the host shows in one of its containers: created for a slot of an ssp, then loaded into the
 * container.
 */
interface AdView {
    fun create(posId: String, sspName: String, sspIndex: Int): AdView

    fun loadAD(container: ViewGroup, autoShow: Boolean)

    fun destroy()

    fun isCached(posId: String, sspName: String, sspIndex: Int): Boolean
}
