/*
 * Calls UMUnionSdk.init with the given context, then records in a volatile flag that init has run.
 */
package selviria.ad.view.um

import android.content.Context
import com.umeng.union.UMUnionSdk

/** Initialises the Umeng SDK once. */
object UMSdkInitializer {
    @Volatile
    private var initialized = false

    fun isInitialized() = initialized

    fun init(app: Context) {
        UMUnionSdk.init(app)
        initialized = true
    }
}
