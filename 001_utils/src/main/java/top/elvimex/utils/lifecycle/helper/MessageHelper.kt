/*
 * Pools named messages keyed by tag string, each wrapping a coroutine channel. tag fetches or
 * creates a message and runs the open listeners; close closes its channel, marks it closed,
 * removes it from the pool and runs the close listeners. ONE messages carry values through the
 * channel, while ACTOR messages hand each sent value straight to registered callbacks.
 */
package top.elvimex.utils.lifecycle.helper

import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.Channel

object MessageHelper {
    private val messagePool by lazy { ConcurrentHashMap<String, Message<*>>() }
    private var onOpen = LinkedList<(tag: String, message: Message<*>, cause: Throwable?) -> Unit>()
    private var onClose =
        LinkedList<(tag: String, message: Message<*>, cause: Throwable?) -> Unit>()
    var closeDelay: Int = 0

    enum class MessageType {
        ONE, ACTOR
    }

    fun close(tag: String, cause: Throwable?) {
        messagePool[tag]?.let { close(it, cause) }
    }

    fun close(channel: Message<*>, cause: Throwable?) = channel.run {
        channel.channel.close(cause)
        channel.isClosed = true
        messagePool.remove(channel.tag)
        onClose.forEach {
            it(channel.tag, channel, cause)
        }
    }

    class Message<T : Any>(
        val tag: String,
        val type: MessageType,
        val channel: Channel<T>
    ) {
        private val actors = LinkedList<(T) -> Unit>()
        var isClosed = false
        fun close(cause: Throwable? = null) = apply { MessageHelper.close(this, cause) }
        suspend fun send(value: T) =
            apply { if (type == MessageType.ACTOR) actors.forEach { it(value) } else channel.send(value) }

        suspend fun receive() = channel.receive()
        fun actor(func: (T) -> Unit) = apply { if (type == MessageType.ACTOR) actors.add(func) }
    }

    fun addOnClose(func: (tag: String, message: Message<*>, cause: Throwable?) -> Unit) =
        apply { onClose.add(func) }

    fun addOnOpen(func: (tag: String, message: Message<*>, cause: Throwable?) -> Unit) =
        apply { onOpen.add(func) }


    fun <T : Any> tag(
        tag: Any,
        type: MessageType = MessageType.ONE,
        capacity: Int = 0
    ): Message<T> {
        val key = tag.toString()
        // An existing pooled message is returned as is, so type and capacity apply only when a new
        // one is created.
        val message: Message<T> = try {
            messagePool[key] as Message<T>?
        } catch (e: Throwable) {
            null
        } ?: Message(key, type, Channel<T>(capacity)).also {
            messagePool[key]?.close(Throwable("新建了同样tagString的消息")) //关闭同tag的旧消息，并将新消息放入
            // Must follow the close above: close removes the pool entry by tag, so closing
            // afterward would drop the new message.
            messagePool[key] = it
        }
        onOpen.forEach {
            it(key, message, null)
        }
        return message
    }
}
