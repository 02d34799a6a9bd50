/*
 * Data binding adapters that load an image into an ImageView through Glide, with no animation,
 * from a URL string (imgUrl) or from a Bitmap or resource Int (imgRes); data binding picks the
 * imgRes overload by the bound expression's type.
 */
package top.elvimex.utils.binding.helper

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import kotlin.jvm.JvmStatic

object BindingHelper {
    @JvmStatic
    @BindingAdapter("imgUrl")
    fun loadImage(view: ImageView?,url: String?){
        // A null view, or a view with no context, skips the load entirely.
        view?.context?.run {
            Glide.with(this)
                .load(url)
                .dontAnimate()
                .into(view)
        }
    }

    @JvmStatic
    @BindingAdapter("imgRes")
    fun loadImage(view: ImageView?,res: Bitmap?){
        view?.context?.run {
            Glide.with(this)
                .load(res)
                .dontAnimate()
                .into(view)
        }
    }

    @JvmStatic
    @BindingAdapter("imgRes")
    fun loadImage(view: ImageView?,res: Int?){
        view?.context?.run {
            Glide.with(this)
                .load(res)
                .dontAnimate()
                .into(view)
        }
    }
}
