/*
 * Base activity that logs each lifecycle event, plus window detach and state save and restore,
 * under the "Life" tag. After the subclass hook runs, it sets the system bar mode from the
 * dark-mode setting.
 */
package top.elvimex.utils.base.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import top.elvimex.utils.base.util.system.BarUtil
import top.elvimex.utils.base.util.system.SystemUtil
import top.elvimex.utils.log.L

open class BaseActivity : AppCompatActivity() {
    /**
     * Read only after onCreate() returns, so a subclass can turn it off inside onCreate() to skip
     * the bar change.
     */
    var isAutoDarkBar = true

    protected open fun onCreate() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            L.d("Life", "$this\n${event.name}")
        })
        // The no-argument hook runs after the observer is attached and before the bar check.
        onCreate()
        if (isAutoDarkBar) {
            // Passes true exactly when the system is not in dark mode.
            BarUtil.setMode(this, !SystemUtil.isDarkMode(this))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        L.d("Life", "$this\nonDetachedFromWindow")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        L.d("Life", "$this\nonSaveInstanceState")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        L.d("Life", "$this\nonRestoreInstanceState")
    }
}
