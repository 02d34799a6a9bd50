package top.elvimex.utils.base.helper

import android.view.LayoutInflater
import androidx.activity.ComponentActivity
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/**
 * 反射初始化
 * 目前反射绑定基于的类型都是以inflate//(inflater:LayoutInflater)当做第一个优先初始化顺序，如果inflater要求传递进三个参数的inflate，那么就必须使用DataBindingUtils初始化
 */
inline fun <reified T : ViewDataBinding> ComponentActivity.inflate(noinline initializer: T.() -> Unit) =
    lazy { inflate<T>(layoutInflater, initializer) }

inline fun <reified T : ViewDataBinding> Fragment.inflate(noinline initializer: T.() -> Unit) =
    lazy {
        inflate<T>(layoutInflater, initializer).apply {
            // Read the binding only while the fragment's view exists, since viewLifecycleOwner
            // throws outside that window.
            lifecycleOwner = this@inflate.viewLifecycleOwner
        }
    }

/**
 * Calls the binding class's static inflate(LayoutInflater) by reflection, so the one-argument
 * overload is required.
 */
inline fun <reified T : ViewDataBinding> inflate(
    inflater: LayoutInflater,
    initializer: T.() -> Unit,
) = (T::class.java.getMethod("inflate", LayoutInflater::class.java).invoke(
    null,
    inflater
) as T).apply(initializer)
