package top.elvimex.utils.container;

import androidx.fragment.app.Fragment;

/**
 * Plain mutable holder; unassigned fields stay null, id 0, backAble false.
 */
public class ContainBean {
    public String tag;//controller tag,use to find fragment when you want to close it.
    public String title;
    public int id;//this is container id;
    public Fragment fragment;
    public Class<?> container;//this is the container you want to show.
    public boolean backAble;
    public IContainCallBack callback;
}
