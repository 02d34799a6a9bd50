/*
 * Hosts a fragment registered with FragmentContainer as if it were its own activity. onCreate
 * reads the bean id from the intent extras, takes the bean out of the registry and calls its
 * callback's onLoad and onCreate before the layout is set. It then adds the fragment, title and up
 * button in viewInit and calls onLoaded. Later lifecycle events are forwarded to the same
 * callback. Key presses are offered to a BaseFragment first.
 */
package top.elvimex.utils.container

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import top.elvimex.utils.base.base.BaseActivity
import top.elvimex.utils.base.base.BaseFragment

open class ContainActivity : BaseActivity() {
    private var bean: ContainBean? = null
    private var callBack: IContainCallBack? = null
    private lateinit var tipText: TextView
    private val fragment: Fragment?
        get() = bean?.fragment

    override fun onCreate() {
        super.onCreate()
        intent.extras?.let {
            // bean() removes the entry, so a second lookup with the same id, such as after the
            // activity is recreated, gets null and the tip text is shown.
            bean = FragmentContainer.bean(it.getInt(FragmentContainer.TAG_ID))
            callBack = bean?.callback
        }
        callBack?.onLoad(this)
        callBack?.onCreate()
        setContentView(R.layout.activity_contain)
        // Must be bound before viewInit, which makes it visible when there is no fragment.
        tipText = findViewById(R.id.contain_txt_tip)
        viewInit()
        callBack?.onLoaded()
    }

    private fun viewInit() {
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.contain_frame_main, fragment!!, bean?.tag)
                .commitAllowingStateLoss()
            val title = bean?.title
            val actionBar: ActionBar? = supportActionBar
            if (actionBar != null && title != null) {
                actionBar.setTitle(title)
                // Read only when both the action bar and the title exist, so backAble has no
                // effect without a title.
                val backable = bean?.backAble!!
                if (backable) actionBar.setDisplayHomeAsUpEnabled(true)
            }
            callBack?.onSucceed()
        } else {
            // Logs only when an id was passed but no bean matched it; a launch with no id just
            // shows the tip.
            if (intent.hasExtra(FragmentContainer.TAG_ID)) {
                Log.w("ContainActivity", "container fragment id is null")
            }
            tipText.visibility = View.VISIBLE
            callBack?.onFailed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow enabled in viewInit closes the activity.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (fragment is BaseFragment) {
            // A BaseFragment returning true lets default key handling run; returning false makes
            // the activity report false. Any other fragment, or none, always goes to default
            // handling.
            if ((fragment as BaseFragment).onKeyDown(keyCode, event)) {
                return super.onKeyDown(keyCode, event)
            }
        } else {
            return super.onKeyDown(keyCode, event)
        }
        return false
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
