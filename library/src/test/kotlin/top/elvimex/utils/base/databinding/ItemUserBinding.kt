/*
 * A hand-made binding for item_user whose root is itself the TextView; setting its one variable
 * writes that value's string form into the view.
 */
package top.elvimex.utils.base.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import top.elvimex.utils.base.R

/** A caller's binding of the test layout item_user, with one variable: [BR_USER]. */
class ItemUserBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    val name = root as TextView

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Any other variable id is refused with false, as ViewDataBinding expects for ids it does
        // not know.
        if (variableId != BR_USER) return false
        // Kotlin's toString on a null value gives "null", so null shows as that text.
        name.text = value.toString()
        return true
    }

    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    companion object {
        const val BR_USER = 7

        @JvmStatic
        fun inflate(inflater: LayoutInflater): ItemUserBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_user, null, false)
    }
}
