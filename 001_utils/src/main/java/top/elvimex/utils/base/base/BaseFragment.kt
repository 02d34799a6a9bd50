/*
 * Base fragment that logs lifecycle events from attach onward, plus detach, view destruction and
 * state save and restore, under the "Life" tag. It exposes its host as a BaseActivity through a
 * delegate and offers a key hook that subclasses may override.
 */
package top.elvimex.utils.base.base

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import top.elvimex.utils.base.helper.activity
import top.elvimex.utils.log.L

open class BaseFragment : Fragment() {

    /**
     * Typed as BaseActivity and resolved through the activity() delegate, so reading it depends on
     * that helper.
     */
    val activity: BaseActivity by activity()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach, so lifecycle events that happen before attaching are not logged.
        lifecycle.addObserver(LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            L.d("Life", "$this\n${event.name}")
        })
    }

    override fun onDetach() {
        super.onDetach()
        L.d("Life", "$this\nonDetach")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        L.d("Life", "$this\nonDestroyView")
    }

    /**
     * Returns true by default; nothing in this class calls it, so the caller decides what the
     * result means.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = true

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        L.d("Life", "$this\nonSaveInstanceState")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        L.d("Life", "$this\nonViewStateRestored")
    }
}
