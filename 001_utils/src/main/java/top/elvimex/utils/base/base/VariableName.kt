package top.elvimex.utils.base.base

import kotlin.reflect.KProperty

// Property delegate that yields the name of the property it is bound to
object VariableName {
    /**
     * Every read yields the property's own name, e.g. "tag" for tag.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>) = property.name
}
