/*
 * Keyed in-process event bus built on SharedFlows. The toString of each key picks one
 * MutableSharedFlow, which is created on first use and shared by later posts and subscriptions
 * with that key. The top-level functions post or tryPost values and collect them, either inside a
 * Lifecycle, where collection restarts each time it reaches CREATED, or in a ViewModel's scope.
 */
package top.elvimex.utils.lifecycle.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

private object FlowEventBus {

    /**
     * Flows of any element type share this map, and the type parameter is only applied by an
     * unchecked cast on read.
     */
    private val bus = ConcurrentHashMap<String, MutableSharedFlow<*>>()

    private fun Any.formatKey(): String {
        return toString()
    }

    /**
     * 根据key获取对应的[SharedFlow]
     *
     * @param key 用来区分SharedFlow,[key]相同的将会收到同一个[Flow]的消息
     * @param isSticky true: 新订阅的成员可以收到上次订阅时发送的消息,false: 订阅后只能收到订阅后发送的消息
     * @param onBufferOverflow 当消息积压时处理方法
     */
    fun <T> with(
        key: Any,
        isSticky: Boolean = false,
        onBufferOverflow: BufferOverflow = BufferOverflow.DROP_OLDEST
    ): MutableSharedFlow<T> {
        val formatKey = key.formatKey()
        // Once a key exists, the isSticky and onBufferOverflow arguments of later calls are
        // ignored.
        if (!bus.containsKey(formatKey)) {
            // With an unbounded extra buffer, emit does not suspend for slow collectors. Replay 1
            // gives a new subscriber the last value.
            val flow = MutableSharedFlow<T>(
                replay = if (isSticky) 1 else 0,
                extraBufferCapacity = Int.MAX_VALUE,
                onBufferOverflow = onBufferOverflow
            )
            // Two threads creating the same key keep the first flow stored.
            bus.putIfAbsent(formatKey, flow)
        }
        @Suppress("UNCHECKED_CAST")
        return bus[formatKey] as MutableSharedFlow<T>
    }

    /**
     * 移除指定key的SharedFlow
     */
    fun remove(key: Any) {
        val formatKey = key.formatKey()
        // Current collectors stay on the removed flow, but later calls with this key create a new
        // flow, so those collectors receive no more posts.
        bus.remove(formatKey)
    }
}

fun <T> get(
    action: Any,
    isSticky: Boolean = false,
    onBufferOverflow: BufferOverflow = BufferOverflow.DROP_OLDEST
): SharedFlow<T> =
    FlowEventBus.with(action, isSticky, onBufferOverflow)

suspend fun <T> post(action: Any, data: T? = null) =
    FlowEventBus.with<Any?>(action).emit(data)

fun <T> tryPost(action: Any, data: T? = null) =
    FlowEventBus.with<T?>(action).tryEmit(data)

suspend fun <T> Lifecycle.subscribe(action: Any, block: (T) -> Unit) =
    repeatOnLifecycle(Lifecycle.State.CREATED) {
        FlowEventBus.with<Any?>(action)
            .collect {
                // The cast is unchecked, so a null from a post without data, or a value of another
                // type, reaches block as it is.
                block(it as T)
            }
    }

fun <T> ViewModel.subscribe(action: Any, block: (T) -> Unit) {
    viewModelScope.launch {
        // Qualified so the suspending collector is used, not this extension
        top.elvimex.utils.lifecycle.helper.subscribe(action, block)
    }
}

suspend fun <T> subscribe(action: Any, block: (T) -> Unit): Unit =
    FlowEventBus.with<Any?>(action)
        .collect {
            block(it as T)
        }

fun removeSubscribe(key: Any) {
    FlowEventBus.remove(key)
}
