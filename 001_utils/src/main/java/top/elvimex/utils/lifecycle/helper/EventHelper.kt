/*
 * Keeps one Event per tag string, created on first get; drop calls destroy, which re-enters drop
 * with fromEvent true to remove the entry, and absent tags yield true.
 */
package top.elvimex.utils.lifecycle.helper

import java.util.concurrent.ConcurrentHashMap

object EventHelper {
    private val events = ConcurrentHashMap<String, Event<*>>()
    fun <T> get(tag: Any): Event<T> {
        val key = tag.toString()
        val event = (events[key] ?: Event<T>(key)) as Event<T>
        events[key] = event
        return event
    }

    fun drop(tag: Any, fromEvent: Boolean = false): Boolean = events[tag.toString()]?.let {
        if (!fromEvent) it.destroy() else
            events.remove(tag.toString()) != null
    } ?: true
}
