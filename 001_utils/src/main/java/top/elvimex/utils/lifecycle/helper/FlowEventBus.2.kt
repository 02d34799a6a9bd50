package top.elvimex.utils.lifecycle.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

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
                // The cast is unchecked because T is erased, so a mismatched event only fails
                // where block uses it.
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
