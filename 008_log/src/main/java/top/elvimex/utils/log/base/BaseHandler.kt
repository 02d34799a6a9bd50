/*
 * Adapts untyped input to the typed handle, turning any Exception, such as a type mismatch, into
 * null.
 */
package top.elvimex.utils.log.base

abstract class BaseHandler<T> : IBaseHandler<T> {
    @Suppress("UNCHECKED_CAST")
    override fun execute(any: Any?): String? {
        return try {
            handle(any as T)
        } catch (_: Exception) {
            null
        }
    }
}
