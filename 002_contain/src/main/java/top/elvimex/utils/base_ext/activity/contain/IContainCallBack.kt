/*
 * Hooks that ContainActivity calls through its life, each with an empty default so an implementer
 * overrides only what it needs.
 */
package top.elvimex.utils.base_ext.activity.contain

/**
 * [ContainActivity]的生命周期回调，按需重写
 */
interface IContainCallBack {
    fun onLoad(activity: ContainActivity) {}
    fun onCreate() {}
    fun onLoaded() {}
    fun onSucceed() {}
    fun onFailed() {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
}
