/*
 * Service that hands clients a binder holding itself, typed as the subclass S, so a bound client
 * can reach the service through MainBinder.service.
 */
package top.elvimex.utils.base.base

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

open class BaseService<S: BaseService<S>> : Service() {
    private lateinit var binder: MainBinder<S>

    class MainBinder<S>(val service: S): Binder()

    override fun onCreate() {
        super.onCreate()
        // Built in onCreate, so onBind relies on onCreate having run first.
        binder = MainBinder(cast())
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    @Suppress("UNCHECKED_CAST")
    fun cast() = this as S
}
