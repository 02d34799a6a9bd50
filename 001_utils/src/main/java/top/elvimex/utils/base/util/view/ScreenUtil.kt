/*
 * Converts a dp count to pixels with the display density; at density 2, 10.toPx(context) gives
 * 20f.
 */
package top.elvimex.utils.base.util.view

import android.content.Context
import android.util.TypedValue

object ScreenUtil {
    /**
     * dp转px
     */
    fun Int.toPx(context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)
}
