/*
 * Lets a fragment be launched as a standalone activity. with() builds a ContainBean under a new
 * id, stores it in a map and returns a Container builder whose setters change that same bean.
 * start() launches the bean's container class with the id in the intent, and the activity takes
 * the bean back through bean(). The default container and callback are copied into each bean when
 * it is created, so changing them later leaves existing beans alone.
 */
package top.elvimex.utils.container

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import java.util.concurrent.ConcurrentHashMap

/**
 * 在某些情况下，Fragment作为Activity的替代品。使用Fragment Container，
 * 你可以将你的Fragment当作一个Activity存在，启动流程写法和标准Activity一样。
 */
object FragmentContainer {
    /**
     * 默认的container
     */
    private var defaultContainer: Class<*> = ContainActivity::class.java
    /**
     * Beans wait here between with() and the container's lookup; a bean that is never started
     * stays here.
     */
    private var beanMap: ConcurrentHashMap<Int, ContainBean> = ConcurrentHashMap()
    private var defaultCallback: IContainCallBack? = null

    @Volatile
    private var mId: Int = 0
    fun with(fragment: Fragment): Container {
        val bean = ContainBean()
        bean.id = mId
        bean.fragment = fragment
        bean.container = defaultContainer
        bean.callback = defaultCallback
        bean.backAble = false
        beanMap[mId++] = bean
        return Container(bean)
    }

    fun defaultContainer(container: Class<*>): FragmentContainer {
        defaultContainer = container
        return this
    }

    fun defaultCallback(callback: IContainCallBack?): FragmentContainer {
        defaultCallback = callback
        return this
    }

    /**
     * Gets and removes the bean in one step, so each id returns its bean only once and returns
     * null after that.
     */
    fun bean(id: Int): ContainBean? {
        val bean = beanMap[id]
        beanMap.remove(id)
        return bean
    }

    class Container(
        private val bean: ContainBean
    ) {
        fun callback(callBack: IContainCallBack?): Container {
            bean.callback = callBack
            return this
        }

        fun container(container: Class<*>?): Container {
            // A null argument keeps the default container that with() copied in.
            container?.run { bean.container = this }
            return this
        }

        fun back(backAble: Boolean): Container {
            bean.backAble = backAble
            return this
        }

        fun tag(tag: String): Container {
            bean.tag = tag
            return this
        }

        fun title(title: String): Container {
            bean.title = title
            return this
        }

        fun start(context: Context): ContainBean {
            val bean = bean
            val intent = Intent(context.applicationContext, bean.container)
            // Tag falls back to the title only when the tag is null. startFragment passes "" by
            // default, so startFragment(ctx, f, title = "Home") keeps tag "".
            if (bean.tag == null && bean.title != null) {
                bean.tag = bean.title
            }
            // The launch goes through the application context, which is not an activity, so a new
            // task flag is set.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(TAG_ID, bean.id)
            context.applicationContext.startActivity(intent)
            return bean
        }
    }

    /**
     * Intent中存放bean id的键
     */
    const val TAG_ID: String = "0"

    fun startFragment(
        context: Context,
        fragment: Fragment,
        title: String = "",
        tag: String = "",
        backAble: Boolean = true,
        callback: IContainCallBack? = null,
        container: Class<*>? = null
    ) {
        with(fragment)
            .title(title)
            .tag(tag)
            .container(container)
            .callback(callback)
            .back(backAble)
            .start(context)
    }
}
