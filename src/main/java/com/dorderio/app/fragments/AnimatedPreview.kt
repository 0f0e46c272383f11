package com.dorderio.app.fragments

import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.loadImage
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.picasso
import com.solrelix.dorderio.R
import com.squareup.picasso.Callback
import com.squareup.picasso.RequestCreator
import java.io.File
import java.io.FileOutputStream
import java.util.WeakHashMap
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlinx.coroutines.withContext

/** Which row of a list plays its animated preview, and whether playing is paused. */
class AnimationState {
    var playingPosition = -1
    var paused = false
}

private val animationStates = WeakHashMap<AnimatedPreview<*>, AnimationState>()

/** Whether the list's screen is gone, so that its rows load nothing more. */
val Recycler<*>.isDestroyed: Boolean get() = !isActive()

/** Marks the list as having a row dragged, from the row at [position] ([holder], when known). */
@Suppress("UNUSED_PARAMETER")
fun Recycler<*>.onDragStarted(position: Int, holder: RecyclerViewHolder<*>?) {
    isDragging = true
}

/**
 * A list whose rows can play an animated preview of their item ([previewUrl], else
 * [previewUrlFallback] when that one can't be loaded) in place of the still one; one row plays at a
 * time, and only while the list is shown. Only a [Recycler] is such a list.
 */
interface AnimatedPreview<T> {
    /** The item's animated preview; null when it has none. */
    val T.previewUrl: String?

    /** Another form of the animated preview, tried when [previewUrl] can't be loaded. */
    val T.previewUrlFallback: String?

    @Suppress("UNCHECKED_CAST")
    private val list: Recycler<T> get() = this as Recycler<T>

    val animationState: AnimationState get() = synchronized(animationStates) { animationStates.getOrPut(this) { AnimationState() } }

    /** Plays the preview of the item at [position], stopping the one that played. */
    fun playAnimation(position: Int) {
        val previous = animationState.playingPosition
        animationState.playingPosition = position
        animationState.paused = false
        if (previous in list.items.indices) list.notifyItemChanged(previous)
        if (position in list.items.indices) list.notifyItemChanged(position)
    }

    /** Stops playing; the rows show their still previews again. */
    fun pauseAnimations() {
        if (animationState.paused) return
        animationState.paused = true
        animationState.playingPosition.takeIf { it in list.items.indices }?.let { list.notifyItemChanged(it) }
    }

    /** Plays again the preview that was paused. */
    fun resumeAnimations() {
        if (!animationState.paused) return
        animationState.paused = false
        animationState.playingPosition.takeIf { it in list.items.indices }?.let { list.notifyItemChanged(it) }
    }

    /** Forgets which row played, for a list that is built anew. */
    fun resetAnimations() {
        animationState.playingPosition = -1
        animationState.paused = false
    }

    /** Whether the row at [position] plays its preview now. */
    fun isPlaying(position: Int) = !animationState.paused && animationState.playingPosition == position

    fun onShown() = resumeAnimations()

    fun onVisibilityChanged(isVisibleToUser: Boolean) {
        if (isVisibleToUser) resumeAnimations() else pauseAnimations()
    }

    /** Starts the previews afresh, for a list that is built anew. */
    fun initPreviews() = resetAnimations()

    fun stopPreviews() = pauseAnimations()

    fun resumePreviews() = resumeAnimations()

    /** Waits until the list is laid out, so that its rows can show their previews; returns the list's view. */
    suspend fun awaitPreviews(): Any? {
        val view = list.recyclerView
        if (!view.isLaidOut) suspendCancellableCoroutine<Unit> { continuation -> view.post { continuation.resume(Unit) } }
        return view
    }

    /** The row shown now for [item]; null when none is. */
    fun findViewHolder(item: T): RecyclerViewHolder<T>? {
        val position = list.items.indexOf(item).takeIf { it >= 0 } ?: return null
        @Suppress("UNCHECKED_CAST")
        return list.recyclerView.findViewHolderForAdapterPosition(list.viewPosition(position)) as? RecyclerViewHolder<T>
    }

    /** The preview row shown now for [item]; null when none is. */
    fun findPreviewHolder(item: T): ViewHolder<T>? = findViewHolder(item) as? ViewHolder<T>

    fun onUserVisibilityChanged(isVisibleToUser: Boolean) = onVisibilityChanged(isVisibleToUser)

    /** Stops playing and forgets the list's preview state. */
    fun onDestroy() {
        pauseAnimations()
        synchronized(animationStates) { animationStates.remove(this) }
    }

    /**
     * Stops the preview of the row at [index], which leaves the list; the rows below move up, and
     * so does the one that plays. The item itself is removed by the list.
     */
    fun remove(index: Int): T? {
        val playing = animationState.playingPosition
        if (playing == index) animationState.playingPosition = -1
        else if (playing > index) animationState.playingPosition = playing - 1
        return list.items.getOrNull(index)
    }

    /**
     * A row that shows its item's still [preview], with a [playButton] that plays the animated one,
     * and a [message] about the preview.
     */
    abstract class ViewHolder<T>(private val animatedRecycler: AnimatedPreview<T>, v: View) :
        @Suppress("UNCHECKED_CAST")
        RecyclerViewHolder<T>(animatedRecycler as Recycler<T>, v), View.OnClickListener, View.OnLongClickListener {
        val preview: ImageView = v.findViewById(R.id.ivPreview)
        val playButton: View? = v.findViewById(R.id.ivPlay)
        val message: TextView? = v.findViewById<View>(R.id.tvMessage) as? TextView

        /** The position of the item that the row was last bound to; RecyclerView.NO_POSITION when none. */
        val currentPosition: Int get() = recyclePosition

        /** The image that carries the row into the screen it opens. */
        val sharedElement: ImageView get() = preview

        /** The spinner shown while the row's image loads, where the row has one. */
        val loadingIndicator: View? = v.findViewById(R.id.progressBar)

        /** The position of the row's item in the list; null while it shows none. */
        val itemIndex: Int? get() = shownPosition

        init {
            v.setOnClickListener(this)
            v.setOnLongClickListener(this)
            playButton?.setOnClickListener {
                itemIndex?.let { position ->
                    if (animatedRecycler.isPlaying(position)) animatedRecycler.pauseAnimations()
                    else animatedRecycler.playAnimation(position)
                }
            }
        }

        override fun bind(position: Int, item: T) {
            val url = with(animatedRecycler) { item.previewUrl }
            playButton?.visibility = if (url != null) View.VISIBLE else View.GONE
            if (url != null && animatedRecycler.isPlaying(position))
                loadWhenReady(position) {
                    loadImage(url, preview, this) { loaded ->
                        val fallback = with(animatedRecycler) { item.previewUrlFallback }
                        if (!loaded && fallback != null) loadImage(fallback, preview, this, null, null)
                    }
                }
        }

        override fun onClick(v: View) {
            itemIndex?.let { recycler.onItemClick(v, it) }
        }

        override fun onLongClick(v: View): Boolean {
            val position = itemIndex ?: return false
            recycler.onItemLongClick(v, position)
            return true
        }

        /** Runs [block] once the preview is laid out, while the row still shows the item at [position]. */
        fun loadWhenReady(position: Int, block: () -> Unit) {
            if (preview.width > 0) runForPosition(position, block)
            else preview.post { runForPosition(position, block) }
        }

        /** Loads the image at [url] into [imageView], tagged with [target]. */
        fun loadImage(
            url: String?,
            imageView: ImageView,
            target: Any?,
            modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
            onLoaded: ((Boolean) -> Unit)? = null
        ) = recycler.loadImage(url, imageView, target, modification, onLoaded)

        /** Loads the image file [file] into [imageView]. */
        fun loadImage(
            file: File?,
            imageView: ImageView,
            target: Any? = this,
            modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
            onLoaded: ((Boolean) -> Unit)? = null
        ) = loadCreator(if (file != null) picasso.load(file) else picasso.load(null as String?), imageView, target, modification, onLoaded)

        /** Loads the drawable [res] into [imageView]. */
        fun loadImage(
            @DrawableRes res: Int,
            imageView: ImageView,
            target: Any? = this,
            modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
            onLoaded: ((Boolean) -> Unit)? = null
        ) = loadCreator(picasso.load(res), imageView, target, modification, onLoaded)

        /**
         * Shows the frame at [timeMs] of the video at [path] in [imageView]: the frame is taken off
         * the main thread and kept beside the video's other frames in the cache folder.
         */
        fun loadVideoFrame(path: String, imageView: ImageView, timeMs: Long, modification: (Recycler<T>.(RequestCreator) -> Unit)?) {
            val position = itemIndex ?: return
            val cacheDir = imageView.context.cacheDir
            recycler.coroutineScope.launch {
                val frame = withContext(backgroundDispatcher) {
                    val file = File(cacheDir, "frame_${path.hashCode()}_$timeMs.jpg")
                    if (!file.exists()) {
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(path)
                            retriever.getFrameAtTime(timeMs * 1000)?.let { bitmap ->
                                FileOutputStream(file).use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
                            }
                        } catch (e: RuntimeException) {
                            file.delete()
                        } finally {
                            retriever.release()
                        }
                    }
                    file.takeIf { it.exists() }
                }
                runForPosition(position) { loadImage(frame, imageView, this@ViewHolder, modification, null) }
            }
        }

        private fun loadCreator(
            creator: RequestCreator,
            imageView: ImageView,
            target: Any?,
            modification: (Recycler<T>.(RequestCreator) -> Unit)?,
            onLoaded: ((Boolean) -> Unit)?
        ) {
            target?.let { creator.tag(it) }
            modification?.invoke(recycler, creator)
            creator.into(imageView, object : Callback {
                override fun onSuccess() {
                    onLoaded?.invoke(true)
                }

                override fun onError() {
                    onLoaded?.invoke(false)
                }
            })
        }
    }
}
