/*
 * Hosts one fragment picked by an integer id from the intent extras. onCreate resolves a
 * ContainConfig through FragmentContainer.config and builds its optional callback. It then sets
 * the layout, and viewInit either attaches the fragment or shows a tip text. Key presses reach the
 * hosted fragment first, and onDestroy releases the config by its id.
 */
package top.elvimex.utils.container

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import top.elvimex.utils.base.R
import top.elvimex.utils.base.base.BaseActivity
import top.elvimex.utils.base.base.BaseFragment
import top.elvimex.utils.base.databinding.ActivityContainBinding
import top.elvimex.utils.base.helper.inflate
import top.elvimex.utils.log.L

/**
 * 页面容器Activity
 */
open class ContainActivity : BaseActivity() {

    /**
     * 页面配置
     */
    var containConfig : ContainConfig? = null
    /**
     * 回调
     */
    private var containCallback : ContainCallback? = null
    /**
     * fragment
     */
    private var fragment : Fragment? = null

    /**
     * Lazy, so setConfig first runs at setContentView, after containConfig is assigned.
     */
    protected val bind : ActivityContainBinding by lazy {
        inflate<ActivityContainBinding>(layoutInflater) {
            setConfig(containConfig)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Null extras pass null; extras without "id" make getInt return 0.
        containConfig = FragmentContainer.config(intent.extras?.getInt("id"))
        containCallback = containConfig?.getCallback(this)
        // Fires before the layout is set and the fragment attached.
        containCallback?.onLoaded()

        setContentView(bind.root)
        viewInit()
    }

    /**
     * 页面初始化
     */
    private fun viewInit() {
        // After recreation the manager already holds restored fragments; the last is reused
        // instead of building a new one.
        supportFragmentManager.fragments.forEach {
            fragment = it
        }
        if (containConfig != null) {
            if (fragment == null) fragment = containConfig!!.getFragment()
            supportFragmentManager.beginTransaction().apply {
                if (!fragment!!.isAdded) add(R.id.layout_container, fragment!!, containConfig!!.tag)
                else show(fragment!!)
            }.commit()
            bind.txtTip.visibility = View.GONE
            containCallback?.onSucceed()
        } else {
            L.e("传入id为空，无法显示页面")
            bind.txtTip.visibility = View.VISIBLE
            containCallback?.onFailed()
        }
    }

    /**
     * 按键事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The fragment returning false makes the activity report the key as consumed.
        if (fragment is BaseFragment && !(fragment as BaseFragment).onKeyDown(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        containConfig?.let { FragmentContainer.destroy(it.id) }
    }
}
