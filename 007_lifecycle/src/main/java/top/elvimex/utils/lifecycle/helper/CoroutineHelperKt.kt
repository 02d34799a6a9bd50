package top.elvimex.utils.lifecycle.helper

/**
 * Coroutine api 的辅助。（方便对协程进行操作）
 */
