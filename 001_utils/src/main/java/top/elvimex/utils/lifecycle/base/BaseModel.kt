/*
 * Lets a ViewModel serve as a data-binding Observable. Callbacks added or removed here are kept in
 * one registry, and notifyChange or notifyPropertyChanged passes a change to all of them.
 */
package top.elvimex.utils.lifecycle.base

import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.ViewModel

/**
 * @Description: [BaseModel]将直接绑定给视图对象
 */
open class BaseModel : ViewModel(), Observable {

    /**
     * Created lazily, on the first add, remove or notify call.
     */
    private val callbacks by lazy {
        PropertyChangeRegistry()
    }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }

    fun notifyChange() {
        // Field id 0 tells listeners that every property may have changed.
        callbacks.notifyCallbacks(this, 0, null)
    }

    fun notifyPropertyChanged(fieldId: Int) {
        callbacks.notifyCallbacks(this, fieldId, null)
    }
}
