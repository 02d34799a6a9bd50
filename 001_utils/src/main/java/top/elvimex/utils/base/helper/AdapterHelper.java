/*
 * A RecyclerView adapter that inflates each row through data binding and hands its item to one
 * binding variable. The layout chosen for an item by getItemLayout doubles as its view type, so
 * onCreateViewHolder receives a layout resource id and inflates it directly. The edit methods
 * change or replace the list in itemData, then send the matching RecyclerView notification so only
 * the affected rows are redrawn.
 */
package top.elvimex.utils.base.helper;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 重写的Databinding版的RecycleAdapter
 */
public class AdapterHelper<T> extends RecyclerView.Adapter<AdapterHelper.ViewHolder> {

    /**
     * Holds the caller's list itself rather than a copy, so add, set and remove calls here also
     * change the caller's list.
     */
    public List<T> itemData;
    private final int defaultLayout;
    private final int brId;

    /**
     * 重写的Databinding版的RecycleAdapter
     *
     * @param itemData      recyclerView的数据
     * @param defaultLayout 默认布局
     * @param brId          布局数据绑定Id
     */
    public AdapterHelper(List<T> itemData, int defaultLayout, int brId) {
        this.itemData = itemData;
        this.defaultLayout = defaultLayout;
        this.brId = brId;
    }

    /**
     * 重写此方法，用于变化的布局
     *
     * @param itemData recyclerView的数据项
     * @return 返回布局对应的ID
     */
    public int getItemLayout(T itemData) {
        return defaultLayout;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned layout id becomes the viewType passed to onCreateViewHolder, so items with
        // different layouts get separate holder pools.
        return getItemLayout(itemData.get(position));
    }

    @NotNull
    @Override
    public AdapterHelper.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // viewType is used as the layout resource id, so any value from getItemLayout must be a
        // data-binding layout.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                viewType, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(AdapterHelper.ViewHolder holder, int position) {
        holder.binding.setVariable(brId, itemData.get(position));
        // Applies the binding now instead of on the next frame, so the row is measured with the
        // new item's data.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and onBindViewHolder are not called on
        // it.
        return itemData == null ? 0 : itemData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewDataBinding binding;

        ViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * 在指定下标插入数据，同时刷新
     *
     * @param position 插入下标
     * @param item     插入的数据
     */
    public void addItem(int position, T item) {
        this.itemData.add(position, item);
        this.notifyItemInserted(position);
    }

    /**
     * 在最后插入数据，同时刷新
     *
     * @param item 插入的数据
     */
    public void addItem(T item) {
        this.itemData.add(item);
        // The new item sits at the last index, for example a list of 3 becomes 4 and row 3 is
        // reported as inserted.
        this.notifyItemInserted(this.itemData.size() - 1);
    }

    /**
     * 替换指定下标的数据，同时刷新
     *
     * @param position 指定下标
     * @param item     替换的数据
     */
    public void changeItem(int position, T item) {
        this.itemData.set(position, item);
        this.notifyItemChanged(position);
    }

    /**
     * 替换指定的数据，同时刷新
     *
     * @param item 替换的数据
     */
    public void changeItem(T item) {
        // The position comes from equals; if no element matches, indexOf gives -1 and set fails
        // before any notification.
        int pos = this.itemData.indexOf(item);
        this.itemData.set(pos, item);
        this.notifyItemChanged(pos);
    }

    /**
     * 删除指定下标的数据
     *
     * @param position 指定下标
     */
    public void removeItem(int position) {
        this.itemData.remove(position);
        this.notifyItemRemoved(position);
    }

    /**
     * 删除指定的数据
     *
     * @param item 指定的数据
     */
    public void removeItem(T item) {
        // Removes the first element equal to item, and the row at that same index is reported as
        // removed.
        int pos = this.itemData.indexOf(item);
        this.itemData.remove(pos);
        this.notifyItemRemoved(pos);
    }

    /**
     * 替换所有数据，同时刷新
     *
     * @param itemData 数据列表
     */
    @SuppressLint("NotifyDataSetChanged")
    public void changeAllItem(List<T> itemData) {
        this.itemData = itemData;
        this.notifyDataSetChanged();
    }

    /**
     * 替换指定范围的数据
     *
     * @param itemData      数据列表
     * @param positionStart 替换开头下标
     * @param itemCount     替换数据后项
     */
    public void changeRangeItem(List<T> itemData, int positionStart, int itemCount) {
        // The new list must already hold the changed data at positionStart through positionStart +
        // itemCount - 1, since only those rows are rebound.
        this.itemData = itemData;
        this.notifyItemRangeChanged(positionStart, itemCount);
    }

    /**
     * 插入指定范围的数据
     *
     * @param itemData      数据列表
     * @param positionStart 插入开头下标
     * @param itemCount     插入数据后项
     */
    public void insertRangeItem(List<T> itemData, int positionStart, int itemCount) {
        this.itemData = itemData;
        // The new list must already contain the inserted items, because RecyclerView reads the
        // count and positions from it after this notification.
        this.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * 删除指定范围的数据
     *
     * @param itemData      数据列表
     * @param positionStart 删除开头下标
     * @param itemCount     删除数据后项
     */
    public void removeRangeItem(List<T> itemData, int positionStart, int itemCount) {
        this.itemData = itemData;
        this.notifyItemRangeRemoved(positionStart, itemCount);
    }
}
