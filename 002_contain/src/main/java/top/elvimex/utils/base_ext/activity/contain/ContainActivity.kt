/*
 * Hosts a single fragment that FragmentContainer hands over through its one-shot static slots and
 * intent extras. onCreate reads the callback first, then builds the view and reads the fragment,
 * so the callback's onLoad and onCreate run before the fragment is attached. With a fragment, it
 * is added to the frame and the action bar is configured. Without one, a tip text is shown and the
 * callback's onFailed runs. Lifecycle events are forwarded to the callback, and key presses go to
 * a BaseFragment first.
 */
package top.elvimex.utils.base_ext.activity.contain

import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import top.elvimex.utils.base.base.BaseActivity
import top.elvimex.utils.base.base.BaseFragment
import top.elvimex.utils.base_ext.R

//已兼容androidX
/**
 * Activity外壳，根据传递的intent生成对应fragment，通常由FragmentContainer进行页面跳转
 * @see [FragmentContainer]
 */
open class ContainActivity : BaseActivity() {

    private lateinit var tipText: TextView //对应 activity_contain.xml 中的内容

    private var fragment: Fragment? = null
    private var tag: String? = ""
    private var title: String? = ""
    private var back = true

    private var callBack: IContainCallBack? = null

    override fun onCreate() {
        super.onCreate()
        // getCallback clears the custom callback, so it is read once per launch; later launches
        // get the default callback unless a new one is set.
        callBack = FragmentContainer.getCallback()
        callBack?.onLoad(this)
        callBack?.onCreate()
        setContentView(R.layout.activity_contain)
        tipText = findViewById(R.id.contain_txt_tip)
        viewInit()
        callBack?.onLoaded()
    }

    private fun viewInit() {
        // The getter empties FragmentContainer's slot, so a second onCreate without a new with()
        // call gets null and takes the failure branch.
        fragment = FragmentContainer.fragment//获取fragment
        tag = intent.getStringExtra(FragmentContainer.TAG_TAG)//获取fragment标签
        title = intent.getStringExtra(FragmentContainer.TAG_TITLE)//获取fragment标题
        back = intent.getBooleanExtra(FragmentContainer.TAG_BACK,true)
        if (fragment != null) {//fragment 不为空
            //分配fragment到帧布局
            supportFragmentManager.beginTransaction()
                    .add(R.id.contain_frame_main, fragment!!, tag)
                    .commitAllowingStateLoss()
            //标题为空时不设置标题，不需要返回按钮时不显示返回按钮，均回调onSucceed
            if (title != null) supportActionBar?.let {
                // Only a null title skips this, so startFragment's default "" still sets an empty
                // title.
                it.title = title
                if (back) it.setDisplayHomeAsUpEnabled(true)//设置是否可以返回，给导航添加返回按钮
            }
            callBack?.onSucceed()
        } else {
            // Only FragmentContainer.start puts TAG_SOURCE, so the warning fires just for launches
            // through it that lacked a fragment.
            if (intent.hasExtra(FragmentContainer.TAG_SOURCE)) {
                Log.w("ContainActivity", "fragment为空，是否调用FragmentContainer.with()")
            }
            tipText.visibility = View.VISIBLE
            callBack?.onFailed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home//匹配导航中的返回按钮-模式->
            -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (fragment is BaseFragment) {
            // A false from the fragment returns at once and skips the activity's default key
            // handling.
            if (!(fragment as BaseFragment).onKeyDown(keyCode, event)) {
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        callBack?.onStart()
    }

    override fun onResume() {
        super.onResume()
        callBack?.onResume()
    }

    override fun onPause() {
        super.onPause()
        callBack?.onPause()
    }

    override fun onStop() {
        super.onStop()
        callBack?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        callBack?.onDestroy()
    }
}
