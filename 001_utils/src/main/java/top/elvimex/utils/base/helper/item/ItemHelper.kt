/*
 * Builds an ItemTouchHelper whose ItemTouchCallback wraps the given AdapterHelper; the helper acts
 * only once it is attached to a RecyclerView.
 */
package top.elvimex.utils.base.helper.item

import androidx.recyclerview.widget.ItemTouchHelper
import top.elvimex.utils.base.helper.AdapterHelper

object ItemHelper {
    /**
     * 获取RecyclerView item移动helper
     */
    fun <T> getItemTouchHelper(
        adapter: AdapterHelper<T>
    ): ItemTouchHelper {
        return ItemTouchHelper(ItemTouchCallback(adapter))
    }
}
