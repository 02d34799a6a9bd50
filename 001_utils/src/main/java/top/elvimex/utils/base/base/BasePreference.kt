/*
 * Base preference screen whose subclass supplies an XML resource and a SharedPreferences file
 * name. onCreatePreferences points the preference manager at that file before loading the
 * resource. It logs lifecycle events, keeps the inflated root view as a LinearLayout for
 * subclasses, and forwards clicks on keyed preferences to an overridable onClick hook.
 */
package top.elvimex.utils.base.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import top.elvimex.utils.base.helper.activity
import top.elvimex.utils.log.L

abstract class BasePreference: PreferenceFragmentCompat() {
    abstract val resource: Int
    abstract val name: String

    protected val activity: BaseActivity by activity()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycle.addObserver(LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            L.d("Life", "$this\n${event.name}")
        })
    }

    protected lateinit var root: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast throws ClassCastException if the inflated view is not a LinearLayout; root is
        // set only here, so reading it before the view is created throws.
        root = super.onCreateView(inflater, container, savedInstanceState) as LinearLayout
        return root
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must be set before addPreferencesFromResource so the loaded preferences read and write
        // the named file.
        preferenceManager.sharedPreferencesName = name
        addPreferencesFromResource(resource)
        L.d(name)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Preferences without a key are not forwarded; the superclass still handles every click,
        // and its result is returned.
        if (preference.key != null)
            onClick(preference.key, preference)
        return super.onPreferenceTreeClick(preference)
    }

    protected open fun onClick(key: String, preference: Preference) {

    }
}
