/*
 * Creates data-binding objects by reflectively calling the binding class's static
 * inflate(LayoutInflater) and running an initializer on the result. The activity and fragment
 * variants wrap this in lazy, so inflation runs once, on first read. A separate helper
 * reflectively toggles menu icons.
 */
package top.elvimex.utils.base.helper

import android.view.LayoutInflater
import android.view.Menu
import androidx.activity.ComponentActivity
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import top.elvimex.utils.base.base.BaseActivity
import java.lang.reflect.Method

/**
 * 懒加载绑定[ComponentActivity]
 */
inline fun <reified T : ViewDataBinding> ComponentActivity.inflate(crossinline initializer: T.() -> Unit) =
    lazy {
        inflate(layoutInflater, initializer)
    }

/**
 * 懒加载绑定[Fragment]
 */
inline fun <reified T : ViewDataBinding> Fragment.inflate(crossinline initializer: T.() -> Unit) =
    lazy {
        inflate(layoutInflater, initializer).apply {
            // viewLifecycleOwner throws while the fragment has no view, so this property must
            // first be read from onCreateView onward.
            setLifecycleOwner(viewLifecycleOwner)
        }
    }

/**
 * 绑定方法
 */
inline fun <reified T : ViewDataBinding> inflate(
    inflater: LayoutInflater,
    initializer: T.() -> Unit
): T {
    // Reified T supplies the class, and invoke gets null as its receiver because inflate is
    // static.
    return T::class.java.getMethod("inflate", LayoutInflater::class.java)
        .invoke(null, inflater)
        .let { it as T }
        .apply(initializer)
}

/**
 * 获取[BaseActivity]
 */
fun Fragment.activity() = lazy {
    requireActivity() as BaseActivity
}

/**
 * 显示菜单中隐藏的图标
 */
fun setIconsVisible(menu: Menu?, flag: Boolean) {
    if (menu == null) {
        return
    }
    try {
        // The lookup covers only the menu's own runtime class; if the method is absent there, the
        // caught exception leaves the icons unchanged.
        val method: Method =
            menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", Boolean::class.java)
        method.isAccessible = true
        method.invoke(menu, flag)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
