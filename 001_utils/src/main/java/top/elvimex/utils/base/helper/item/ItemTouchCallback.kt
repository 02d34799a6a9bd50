/*
 * Lets the user drag RecyclerView rows in any direction. Each move reorders the AdapterHelper's
 * itemData to match, then tells the adapter about the move. Swiping is turned off.
 */
package top.elvimex.utils.base.helper.item

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import top.elvimex.utils.base.helper.AdapterHelper

/**
 * 拖动item时移动[AdapterHelper]中的数据并刷新
 */
class ItemTouchCallback<T>(private val adapter: AdapterHelper<T>) : ItemTouchHelper.Callback() {
    /**
     * Swipe flags are 0, so ItemTouchHelper never starts a swipe and onSwiped can stay empty.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
        )

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        // Removing and then reinserting shifts the rows in between. With a,b,c and a dragged from
        // 0 to 2, removeAt gives b,c and add(2) gives b,c,a.
        adapter.itemData.add(to, adapter.itemData.removeAt(from))
        adapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
