/*
 * Empty hooks ContainActivity invokes during onCreate. Subclasses need this three-argument
 * constructor, which ContainConfig.getCallback finds by reflection.
 */
package top.elvimex.utils.container

/**
 * ContainActivity的回调
 */
open class ContainCallback(
        /**
         * Activity
         */
        protected val activity: ContainActivity,
        /**
         * 配置
         */
        protected val config: ContainConfig,
        /**
         * 参数
         */
        protected val params: List<Any>? = null
) {
    open fun onLoaded() {
    }

    open fun onSucceed() {
    }

    open fun onFailed() {
    }
}
