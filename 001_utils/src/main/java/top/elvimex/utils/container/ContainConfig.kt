package top.elvimex.utils.container

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Activity/Fragment配置
 * @property id [Int] ID
 * @property container [Class] 承载的容器
 * @property tag [String] TAG(可不传，默认为id)
 * @property isNewTask [Boolean] 是否新任务
 * @property isFit [Boolean] 是否填充
 * @property fragmentClass [Class] Fragment类
 * @property callbackClass [Class]<T : ContainCallback>? 回调类
 * @property intent [Intent]? Intent
 * @property params [List]<[Any]> 参数
 * @property callbackParams [List]<[Any]>? 回调参数
 */
data class ContainConfig(
        /**
         * ID
         */
        val id: Int,
        /**
         * 承载的容器
         */
        var container: Class<*>,
        /**
         * TAG(如不传递，则为id的值)
         */
        var tag: String = id.toString(),
        /**
         * 是否新任务
         */
        var isNewTask: Boolean = false,
        /**
         * 是否填充
         */
        var isFit: Boolean = true,
        /**
         * Fragment类
         */
        var fragmentClass: Class<*>,
        /**
         * 回调类
         */
        var callbackClass: Class<out ContainCallback>? = null,
        /**
         * Intent
         */
        var intent: Intent? = null,
        /**
         * 参数
         */
        var params: List<Any>,
        /**
         * 回调参数
         */
        var callbackParams: List<Any>? = null
) {

    /**
     * 获取Fragment
     */
    fun getFragment(): Fragment {
        // The constructor is matched by each value's exact runtime class, not supertypes or
        // primitives; an Int value is looked up as java.lang.Integer. Empty params select the
        // no-arg constructor.
        val types = arrayListOf<Class<Any>>()
        params.forEach { types.add(it.javaClass) }
        return fragmentClass.getConstructor(*types.toTypedArray()).newInstance(*params.toTypedArray()) as Fragment
    }

    /**
     * 获取回调
     */
    fun getCallback(activity: ContainActivity): ContainCallback? {
        if (callbackClass != null) {
            // The callback class needs a public constructor taking exactly (ContainActivity,
            // ContainConfig, List); callbackParams may be passed as null.
            return callbackClass!!.getConstructor(
                    ContainActivity::class.java, ContainConfig::class.java, List::class.java).newInstance(activity, this, callbackParams)
        }
        // Without a callback class the activity skips every callback.
        return null
    }
}
