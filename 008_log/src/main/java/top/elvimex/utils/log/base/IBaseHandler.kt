/*
 * Handler contract: execute takes any value, handle takes the typed one; null means not handled.
 */
package top.elvimex.utils.log.base

sealed interface IBaseHandler<T> {
    fun execute(any: Any?): String?
    fun handle(any: T?): String?
}
