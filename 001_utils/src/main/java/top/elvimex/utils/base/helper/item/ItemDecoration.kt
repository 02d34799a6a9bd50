/*
 * Spaces RecyclerView items laid out in a fixed number of columns, converting each margin with
 * toPx. Every item gets right and bottom space. Left and top space go only to the first column and
 * the first row, so neighbouring items never double a gap.
 */
package top.elvimex.utils.base.helper.item

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import top.elvimex.utils.base.util.view.ScreenUtil.toPx

/**
 * RecyclerView间距
 */
class ItemDecoration(
    private val marginLeft: Int, private val marginRight: Int,
    private val marginTop: Int, private val marginBottom: Int, private val columns: Int = 1
) : RecyclerView.ItemDecoration() {

    constructor(margin: Int, columns: Int = 1) :
            this(margin, margin, margin, margin, columns)

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val context = parent.context
        outRect.run {
            val pos = parent.getChildAdapterPosition(view)
            // columns must be above zero. With 3 columns, pos 5 gives column 2 and pos -1 gives
            // -1, so neither of them gets a left margin.
            val column = pos % columns
            val isLeft = column == 0
            // True only in the first row: with 3 columns, pos 2 gives column 2 and a top margin;
            // pos 4 gives column 1 and none. A removed row's NO_POSITION (-1) gets none.
            val isTop = pos >= 0 && column == pos
            left = if (isLeft) context.dp2px(marginLeft) else 0
            right = context.dp2px(marginRight)
            top = if (isTop) context.dp2px(marginTop) else 0
            bottom = context.dp2px(marginBottom)
        }
    }

    private fun Context.dp2px(value: Int) = value.toPx(this).toInt()

}
