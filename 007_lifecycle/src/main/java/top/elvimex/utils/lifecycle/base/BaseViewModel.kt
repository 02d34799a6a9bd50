/*
 * Open ViewModel base class whose one helper asks a Menu to show or hide its optional item icons
 * by reflectively calling a setOptionalIconsVisible(Boolean) method on the menu's class.
 */
package top.elvimex.utils.lifecycle.base

import android.annotation.SuppressLint
import android.view.Menu
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {

    @SuppressLint("RestrictedApi")
    fun setIconsVisible(menu: Menu?, flag: Boolean) {
        //判断menu是否为null
        if (menu != null) {
            // getDeclaredMethod searches only the runtime class itself, so a menu class that does
            // not declare this method throws NoSuchMethodException, which the catch logs and
            // ignores; a null menu does nothing.
            try {
                //如果不为null,通过反射获取menu类对象的setOptionalIconsVisible()方法
                @SuppressLint("PrivateApi") val method = menu.javaClass.getDeclaredMethod(
                    "setOptionalIconsVisible",
                    Boolean::class.java
                )
                method.isAccessible = true

                //反射执行调用
                method.invoke(menu, flag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
