/*
 * Lazily gets a view model for a fragment or activity, passing any extra arguments to
 * ViewModelFactory when the instance is first created.
 */
package top.elvimex.utils.lifecycle.helper

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

inline fun <reified T : ViewModel> viewModelS(
    owner: ViewModelStoreOwner,
    vararg params: Any
): Lazy<T> {
    return lazy {
        // If the owner already holds an instance of T, the provider returns it and later params
        // are ignored.
        ViewModelProvider(owner, ViewModelFactory(*params)).get(T::class.java)
    }
}

inline fun <reified T : ViewModel> Fragment.viewModel(
    vararg params: Any
): Lazy<T> {
    return viewModelS(this, *params)
}

inline fun <reified T : ViewModel> ComponentActivity.viewModel(
    vararg params: Any
): Lazy<T> {
    return viewModelS(this, *params)
}
