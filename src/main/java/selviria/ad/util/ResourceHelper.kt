package selviria.ad.util

import android.content.Context

/**
 * Looks resources up by name in the host's package, so layouts and ids can be given by the host.
 */
object ResourceHelper {
    fun getResourceId(context: Context, name: String): Int = find(context, name, "id")

    fun getResourceLayout(context: Context, name: String): Int = find(context, name, "layout")

    fun getDrawableId(context: Context, name: String): Int = find(context, name, "drawable")

    private fun find(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)
}
