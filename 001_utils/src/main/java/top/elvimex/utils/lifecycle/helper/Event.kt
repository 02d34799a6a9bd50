/*
 * Keeps two subscriber sets for one tag: persistent ones that see every notify and one-shot ones
 * cleared after their first notify. notify passes each subscriber to the caller's callback, and
 * destroy empties both sets and unregisters the event from EventHelper.
 */
package top.elvimex.utils.lifecycle.helper

import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class Event<T>(private val tag: Any) {
    private val events = mutableSetOf<T>()
    private val once = mutableSetOf<T>()
    suspend fun notify(run: (T) -> Unit) = suspendCancellableCoroutine<Boolean> {
        Log.i("通知目标是否为空", (events.isEmpty() && once.isEmpty()).toString())
        // 等待至少有一个订阅者注册
        while (events.isEmpty() && once.isEmpty());
        events.forEach {
            run(it)
        }
        once.forEach {
            run(it)
        }.also {
            once.clear()
        }
        it.resume(true)
    }

    fun registry(event: T) = events.add(event)
    /**
     * Replaces all persistent subscribers with this one; one-shot subscribers stay.
     */
    fun singleRegistry(event: T) = events.run {
        clear()
        add(event)
    }

    fun once(event: T) = once.add(event)
    fun revoked(event: T) = once.remove(event).let {
        events.remove(event)
    }

    fun destroy() = events.clear().run {
        once.clear().let { EventHelper.drop(tag, true) }
    }
}
