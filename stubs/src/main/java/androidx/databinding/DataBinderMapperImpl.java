/*
 * Stand-in for the mapper that the data-binding compiler generates in an app. It maps a layout id
 * to its binding class by the layout's resource name (item_user ->
 * <package>.databinding.ItemUserBinding) and builds that class through its
 * (DataBindingComponent, View) or (DataBindingComponent, View[]) constructor.
 */
package androidx.databinding;

import android.content.res.Resources;
import android.view.View;

import java.lang.reflect.InvocationTargetException;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Unlike a generated mapper, which throws when the root has no layout tag or a tag for
        // another layout, this stub never reads the view's tag.
        return bind(view.getResources(), layoutId, View.class, bindingComponent, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        return bind(views[0].getResources(), layoutId, View[].class, bindingComponent, views);
    }

    /**
     * Layout tags carry no resource table to look the name up in, so no tag is known here.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    /**
     * No BR class is generated, so no id has a name.
     */
    @Override
    public String convertBrIdToString(int id) {
        return null;
    }

    private static ViewDataBinding bind(Resources resources, int layoutId, Class<?> rootType,
            DataBindingComponent bindingComponent, Object root) {
        String className = resources.getResourcePackageName(layoutId) + ".databinding."
                + toClassName(resources.getResourceEntryName(layoutId)) + "Binding";
        Class<?> bindingClass;
        try {
            bindingClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A layout without a binding class has no binding, as in a generated mapper.
            return null;
        }
        try {
            return (ViewDataBinding) bindingClass
                    .getConstructor(DataBindingComponent.class, rootType)
                    .newInstance(bindingComponent, root);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + " has no public (DataBindingComponent, "
                    + rootType.getSimpleName() + ") constructor", e);
        }
    }

    private static String toClassName(String layoutName) {
        StringBuilder name = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return name.toString();
    }
}
