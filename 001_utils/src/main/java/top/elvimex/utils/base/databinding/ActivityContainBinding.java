/*
 * Binds the activity_contain layout by hand. The constructor looks up the tip TextView, inflate
 * builds a detached instance through DataBindingUtil, and setConfig stores a ContainConfig. No
 * binding variable or observable field is wired to any view, so setVariable and onFieldChange
 * return false for every input, and hasPendingBindings always returns false.
 */
package top.elvimex.utils.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.elvimex.utils.base.R;
import top.elvimex.utils.container.ContainConfig;

/**
 * Binding of the layout activity_contain, written by hand in the shape the data-binding compiler
 * gives it.
 */
public class ActivityContainBinding extends ViewDataBinding {
    @NonNull
    public final TextView txtTip;

    @Nullable
    private ContainConfig mConfig;

    public ActivityContainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells ViewDataBinding there are no observable local fields, which leaves
        // onFieldChange with nothing to handle.
        super(bindingComponent, root, 0);
        txtTip = root.findViewById(R.id.txt_tip);
    }

    @NonNull
    public static ActivityContainBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToParent false returns a root that is in no view tree yet, so
        // the caller must add it.
        return DataBindingUtil.inflate(inflater, R.layout.activity_contain, null, false);
    }

    public void setConfig(@Nullable ContainConfig config) {
        mConfig = config;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
