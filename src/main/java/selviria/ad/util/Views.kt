package selviria.ad.util

import android.view.View
import android.view.ViewGroup

/** Removes the view from its parent, if it has one. */
fun View.detach() {
    (parent as? ViewGroup)?.removeView(this)
}
