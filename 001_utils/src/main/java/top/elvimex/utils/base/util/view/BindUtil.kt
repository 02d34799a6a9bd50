/*
 * Binds a "click" attribute by turning the view's clicks into a flow collected in the
 * lifecycleScope of the view tree's lifecycle owner, so each click calls the given lambda until
 * that scope ends.
 */
package top.elvimex.utils.base.util.view

import android.util.Log
import android.view.View
import androidx.databinding.BindingAdapter
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * @Description: 数据绑定工具
 */
object BindUtil {
    @JvmStatic
    @BindingAdapter("click")
    fun setClick(view: View, run: ((View) -> Unit)) {
        ViewTreeLifecycleOwner.get(view)?.lifecycleScope.run {
            if (this == null) {
                Log.w("BindUtil", "Scope == null，绑定点击事件失败")
                return
            }
            callbackFlow<View> {
                view.setOnClickListener { trySend(it) }
                // Suspends until the scope is cancelled, then clears the listener.
                awaitClose { view.setOnClickListener(null) }
            }
                .onEach { run(it) }
                .launchIn(this)
        }
    }


}
