package top.elvimex.utils.base_ext.activity.contain

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Fragment容器，可用于页面跳转
 *
 * 可以调用[startFragment]方法快捷启动
 *
 * @see ContainActivity
 */
object FragmentContainer {
    //tag
    const val TAG_TAG = "TAG_TAG"
    //标题
    const val TAG_TITLE = "TAG_TITLE"
    //执行 activity跳转的
    const val TAG_SOURCE = "TAG_SOURCE"
    //是否启用返回按钮
    const val TAG_BACK = "TAG_BACK"

    /**
     * These fields are shared by every launch in the process. A with() call followed by start()
     * must not overlap another launch.
     */
    private var mFragment: Fragment? = null
    private var tag: String? = null
    private var title: String? = null
    private var backAble = true
    private var defaultContainer: Class<*> = ContainActivity::class.java
    private var container: Class<*>? = null
    private var defaultCallback: IContainCallBack? = null
    private var callback: IContainCallBack? = null

    /**
     * 用于获取自定义的callback或者默认的callback
     * @see [callback]
     * @see [ContainActivity]
     */
    fun getCallback(): IContainCallBack? {
        // A custom callback lasts for one launch; the default one stays until replaced.
        val tmp = callback ?: defaultCallback
        callback = null
        return tmp
    }

    /**
     * 快捷打开页面
     *
     * @param fragment     fragment实体
     * @param title        标题
     * @param tag          标签（用于区分fragment唯一性）
     * @param backAble     结束按钮
     * @param callback     页面生命周期监听
     * @param container    自定义外壳
     */
    fun Context.startFragment(
            fragment: Fragment,
            title: String = "",
            tag: String = "",
            backAble: Boolean = true,
            callback: IContainCallBack? = null,
            container: Class<*>? = null) {
        with(fragment)
                .title(title)
                .tag(tag)
                .container(container)
                .callback(callback)
                .back(backAble)
                .start(this)
    }


    /**
     * fragment
     */
    fun with(fragment: Fragment): FragmentContainer {
        mFragment = fragment
        return this
    }

    /**
     * 设置
     */
    fun defaultContainer(container: Class<*>):FragmentContainer{
        this.defaultContainer = container
        return this
    }
    fun defaultCallback(callback: IContainCallBack?):FragmentContainer{
        this.defaultCallback = callback
        return this
    }

    /**
     * container
     */
    fun container(container: Class<*>?): FragmentContainer {
        this.container = container
        return this
    }

    fun callback(callBack: IContainCallBack?): FragmentContainer {
        this.callback = callBack
        return this
    }

    /**
     * 设置标签
     *
     * @param tag 标签
     * @return FragmentContainer
     */
    fun tag(tag: String): FragmentContainer {
        this.tag = tag
        return this
    }

    /**
     * 设置标题
     *
     * @param title 标题
     * @return FragmentContainer
     */
    fun title(title: String): FragmentContainer {
        this.title = title
        return this
    }

    /**
     * 决定是否显示返回按钮
     * @param back
     */
    fun back(back: Boolean): FragmentContainer {
        backAble = back
        return this
    }


    /**
     * 获取mFragment
     *
     * @return mFragment
     */
    val fragment: Fragment?
        get() {
            // This is a one-time read: the first caller gets the fragment, and later callers get
            // null until with() runs again.
            val tmp = mFragment
            mFragment = null
            return tmp
        }

    /**
     * 执行跳转fragment到activity
     */
    fun start(context: Context) {
        if (container == null) {
            // Container is cleared after each launch, so a later defaultContainer() call takes
            // effect.
            container = defaultContainer//外壳
        }
        val i = Intent(context, container)//跳转到外壳
        // Without a tag (null or empty, as startFragment passes), the title is used as the fragment
        // tag. For example, title "Settings" gives tag "Settings".
        if (tag.isNullOrEmpty() && title != null) {//防止tag冲突
            tag = title
        }
        i.putExtra(TAG_TAG, tag)//tag
        i.putExtra(TAG_TITLE, title)//标题
        // Only the presence of this extra is checked, not the value 1.
        i.putExtra(TAG_SOURCE, 1)//表明是哪个activity执行的跳转操作
        i.putExtra(TAG_BACK,backAble)//是否需要后退按钮
        // Tag, title, back and container are reset to their defaults for the next launch. The
        // fragment and callback are cleared when the activity reads them.
        tag = null
        title = null
        backAble = true
        container = null
        context.startActivity(i)
    }
}
