/*
 * Thrown by WidgetHelper when its RemoteViews are used before a layout is set.
 */
package top.elvimex.utils.binding.helper

class WidgetHelperException(message: String) : Exception(message) {

}
