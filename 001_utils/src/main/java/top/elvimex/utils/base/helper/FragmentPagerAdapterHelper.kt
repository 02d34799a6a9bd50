/*
 * Feeds a ViewPager2 from a list of Fragment classes and creates each page by calling that class's
 * no-argument constructor. Page ids come from the class hash, so the ids stay stable when pages
 * are inserted or removed. getItem uses that id to look up the live fragment in the
 * FragmentManager the adapter was built with. addItem and removeItem edit the list and then notify
 * the adapter, so changes to the list belong in them.
 */
package top.elvimex.utils.base.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 使用方法
 * lateinit var fragmentList: MutableList<Class<out Fragment>>
 * adapter = FragmentPagerAdapterHelper(this, fragmentList)
 * binding!!.vp.adapter = adapter
 * // 获取成功添加到容器的fragment
 * val item = adapter!!.getItem(fragmentList.indexOf(CameraFragment::class.java))
 */
class FragmentPagerAdapterHelper : FragmentStateAdapter {
    /**
     * The caller's list is stored by reference, so edits made outside this class change the pages
     * without any notify call.
     */
    private var fragments: MutableList<Class<out Fragment>> = ArrayList()
    private var manager: FragmentManager

    constructor(activity: FragmentActivity, fragmentClass: MutableList<Class<out Fragment>>? = null) : super(activity) {
        manager = activity.supportFragmentManager
        if (fragmentClass != null) {
            fragments = fragmentClass
        }
    }

    constructor(fragment: Fragment, fragmentClass: MutableList<Class<out Fragment>>? = null) : super(fragment) {
        manager = fragment.childFragmentManager
        if (fragmentClass != null) {
            fragments = fragmentClass
        }
    }

    constructor(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        fragmentClass: MutableList<Class<out Fragment>>? = null
    ) : super(fragmentManager, lifecycle) {
        manager = fragmentManager
        if (fragmentClass != null) {
            fragments = fragmentClass
        }
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // A class with no no-argument constructor, or one that cannot be accessed, makes this call
        // throw.
        return fragments[position].getDeclaredConstructor().newInstance()
    }

    /**
     * 以页面的fragment类作为item id，页面移除后其余页面id不变，FragmentStateAdapter以"f"+item id为tag添加fragment，getItem据此在fragmentManager中查找fragment
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        // Recomputes the id at every position, so an id is found only while its class is still in
        // the list.
        return fragments.indices.any { getItemId(it) == itemId }
    }


    fun getItem(position: Int): Fragment? {
        return manager.findFragmentByTag("f" + getItemId(position))
    }

    fun addItem(fragmentClass: Class<out Fragment>): Int {
        fragments.add(fragmentClass)
        val position = fragments.size - 1
        notifyItemInserted(position)
        return position
    }

    fun removeItem(fragmentClass: Class<out Fragment>) {
        val index = fragments.indexOf(fragmentClass)
        // A class that is not in the list gives index -1, and removeAt(-1) throws
        // IndexOutOfBoundsException.
        removeItem(index)
    }

    fun removeItem(position: Int) {
        fragments.removeAt(position)
        notifyItemRemoved(position)
    }

}
