/*
 * Sets whether the activity's status bar is drawn as light, which makes the system show dark icons
 * on it.
 */
package top.elvimex.utils.base.util.system

import android.app.Activity
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 状态栏工具
 */
object BarUtil {
    /**
     * @param isLight true: 浅色状态栏配深色图标；false: 浅色图标
     */
    fun setMode(activity: Activity, isLight: Boolean) {
        WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = isLight
    }
}
