package xq_e.xq_d.xq_d

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import java.net.URL
import java.util.concurrent.Executor

/** Loads an image from a URL into a Target, with placeholder and error resources. */
object ImageLoader {
    @JvmStatic
    fun with(context: Context): RequestBuilder<Any> = RequestBuilder(context.applicationContext)
}

/** Receives the placeholder at start, then the loaded image or the error resource. */
interface Target<T> {
    fun onLoadStarted(placeholderResId: Int)

    fun onResourceReady(resource: T)

    fun onLoadFailed(errorResId: Int)
}

interface RequestListener {
    fun onLoadFailed(e: Exception)
}

class RequestBuilder<T>(private val context: Context) {
    private var placeholderResId = 0
    private var errorResId = 0
    private var url: String? = null

    /** Only Drawable is loaded. */
    @Suppress("UNCHECKED_CAST")
    fun <R> asType(type: Class<R>): RequestBuilder<R> = this as RequestBuilder<R>

    fun placeholder(resId: Int) = apply { placeholderResId = resId }

    fun error(resId: Int) = apply { errorResId = resId }

    fun load(url: String?) = apply { this.url = url }

    /** Fetches on its own thread; the target hears of the result through executor. */
    @Suppress("UNCHECKED_CAST")
    fun into(target: Target<T>, listener: RequestListener?, options: RequestBuilder<*>, executor: Executor) {
        target.onLoadStarted(options.placeholderResId)
        Thread {
            try {
                val bitmap = URL(options.url).openStream().use { BitmapFactory.decodeStream(it) }
                    ?: throw IllegalArgumentException("not an image: " + options.url)
                val drawable = BitmapDrawable(context.resources, bitmap)
                executor.execute { target.onResourceReady(drawable as T) }
            } catch (e: Exception) {
                executor.execute {
                    listener?.onLoadFailed(e)
                    target.onLoadFailed(options.errorResId)
                }
            }
        }.start()
    }
}
