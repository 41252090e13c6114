/*
 * Wraps Glide requests that load an image from a URL string. They either draw it into an ImageView
 * or load it in the background. The two bitmap loaders share one listener factory, which forwards
 * a ready bitmap, or null on failure, and then lets Glide continue with its own handling. Disk
 * caching is off by default in every loader, while the memory cache stays enabled.
 */
package br.com.quanono.fullarm.mobile.ui.imagem.glide

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import br.com.quanono.fullarm.mobile.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target

object GlideUtil {

    /**
     * Draws into imageView with a cross-fade of fadeDuration milliseconds, so 0 makes the image
     * appear at once. On failure the imagem_nao_encontrada drawable is shown, and imagemCarregada
     * receives null.
     */
    fun loadImage(
        context: Context, url: String, imageView: ImageView, fadeDuration: Int = 0,
        imagemCarregada: (bitmap: Bitmap?) -> Unit = { }
    ) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .transition(BitmapTransitionOptions.withCrossFade(fadeDuration))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(false)
            .error(R.drawable.imagem_nao_encontrada)
            .addListener(getBitmapRequestListener(imagemCarregada))
            .into(imageView)
    }


    /**
     * This overload has no view to draw into: submit() starts the load, and the bitmap reaches the
     * caller only through callback. The returned future is discarded, so nothing here waits for or
     * cancels the request. strategy lets callers turn disk caching back on.
     */
    fun loadImage(
        context: Context,
        url: String,
        fadeDuration: Int = 0,
        strategy: DiskCacheStrategy = DiskCacheStrategy.NONE,
        callback: (bitmap: Bitmap?) -> Unit = { }
    ) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .transition(BitmapTransitionOptions.withCrossFade(fadeDuration))
            .skipMemoryCache(false)
            .diskCacheStrategy(strategy)
            .error(R.drawable.imagem_nao_encontrada)
            .addListener(getBitmapRequestListener(callback))
            .submit()
    }


    /**
     * Loads as a Drawable rather than a Bitmap and shows imgPlaceHolder until the load finishes or
     * fails.
     */
    fun carregaImagemDrawableComPlaceHolder(
        context: Context,
        url: String,
        imageView: ImageView,
        imgPlaceHolder: Int = R.drawable.fundo_branca_arredondado,
        imgError: Int? = R.drawable.imagem_nao_encontrada
    ) {
        try {
            val target = DrawableImageViewTarget(imageView)

            Glide.with(context)
                .load(url)
                .error(imgError ?: R.drawable.imagem_nao_encontrada)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(imgPlaceHolder)
                .into(target)

        } catch (e: OutOfMemoryError) {
            // Only an OutOfMemoryError thrown while building or starting the request is caught
            // here. Failures during the load itself end in the error drawable.
            e.printStackTrace()
        }
    }

    private fun getBitmapRequestListener(callback: (bitmap: Bitmap?) -> Unit): RequestListener<Bitmap> =
        object : RequestListener<Bitmap> {

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // A null resource is skipped rather than reported as null.
                if (resource != null) callback(resource)
                // Returning false lets Glide still deliver the bitmap to the target as usual.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                // A failed load is reported as null so the caller can tell it apart from success.
                callback(null)
                // Returning false lets Glide go on to show the error drawable.
                return false
            }
        }
}
