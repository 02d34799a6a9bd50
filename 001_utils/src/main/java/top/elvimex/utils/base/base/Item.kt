package top.elvimex.utils.base.base

import kotlin.reflect.KProperty

/**
 * No setValue exists, so only val properties can delegate here.
 */
open class Item {
    // Property delegate: the delegated property's value is its own name
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String {
        return property.name
    }
}
