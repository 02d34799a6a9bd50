package top.elvimex.utils.base.helper

import androidx.fragment.app.Fragment
import top.elvimex.utils.base.base.BaseActivity

/**
 * Resolved on first read, which must happen while the fragment is attached.
 */
fun Fragment.activity() = lazy { requireActivity() as BaseActivity }
