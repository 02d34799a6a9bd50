/*
 * Reports dark mode by masking the night bits out of uiMode and comparing them with
 * UI_MODE_NIGHT_YES.
 */
package top.elvimex.utils.base.util.system

import android.content.Context
import android.content.res.Configuration

object SystemUtil {
    /**
     * 当前配置是否为深色模式
     */
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
}
