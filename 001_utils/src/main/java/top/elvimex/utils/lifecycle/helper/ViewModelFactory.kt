/*
 * Builds view models by reflection, calling the public constructor whose parameter types exactly
 * match the runtime classes of the given arguments, in order.
 */
package top.elvimex.utils.lifecycle.helper

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private vararg val params: Any) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Constructor is looked up by the runtime classes of the given params
        val types = mutableListOf<Class<*>>()
        val values = mutableListOf<Any>()
        params.forEach {
            types.add(it::class.java)
            values.add(it)
        }

        // getConstructor finds only public constructors and throws NoSuchMethodException when none
        // matches.
        val constructor =
            modelClass.getConstructor(*types.toTypedArray())
        return constructor.newInstance(*values.toTypedArray())
    }

}
