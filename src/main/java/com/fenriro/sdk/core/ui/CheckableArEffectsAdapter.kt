package com.fenriro.sdk.core.ui

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView
import java.io.File

/**
 * Horizontal list of checkable AR effects (e.g. color LUTs). Each row is inflated from
 * [itemLayout], whose root is a [CheckableArEffectView]. A tap selects a ready effect, starts the
 * download of a remote one that has no file yet, or cancels a running download.
 */
class CheckableArEffectsAdapter(
    @LayoutRes private val itemLayout: Int
) : ListAdapter<CheckableArEffect, AbstractViewHolder<CheckableArEffect>>(DIFF_CALLBACK) {

    /**
     * Receives the taps on the effects.
     */
    interface ActionCallback {

        fun onEffectSelected(effect: CheckableArEffect)

        fun onStartDownloading(effect: CheckableArEffect, position: Int)

        fun onCancelDownloading(effect: CheckableArEffect)
    }

    private var imageLoader: ImageLoader? = null
    private var actionCallback: ActionCallback? = null

    /**
     * The first checked effect of the current list, or null when none is checked.
     */
    val checkedEffect: CheckableArEffect?
        get() = currentList.firstOrNull { it.checked }

    /**
     * Read on every bind; while null, previews are not loaded.
     */
    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    /**
     * Read on every tap, so a new callback applies to rows already shown.
     */
    fun setActionCallback(callback: ActionCallback) {
        actionCallback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<CheckableArEffect> =
        EffectViewHolder(parent.context.layoutInflater.inflate(itemLayout, parent, false))

    override fun onBindViewHolder(holder: AbstractViewHolder<CheckableArEffect>, position: Int) {
        holder.onBind(getItem(position))
    }

    private inner class EffectViewHolder(view: View) : AbstractViewHolder<CheckableArEffect>(view) {

        private val effectView = view as CheckableArEffectView
        private val imageView: ImageView? = view.findViewById(R.id.effectImageView)
        private val downloadButton: View? = view.findViewById(R.id.effectDownloadBtn)
        private val downloadingView: View? = view.findViewById(R.id.downloadingAnimationView)

        init {
            containerView.setOneFirePerIntervalClickListener {
                // The position is read at tap time; a row being removed has none and is ignored.
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOneFirePerIntervalClickListener
                }
                val effect = getItem(position)
                when {
                    effect.isDownloading -> actionCallback?.onCancelDownloading(effect)
                    effect.needsDownload() -> actionCallback?.onStartDownloading(effect, position)
                    else -> actionCallback?.onEffectSelected(effect)
                }
            }
        }

        override fun onBind(data: CheckableArEffect) {
            effectView.effect = data
            effectView.animateScale()

            imageView?.let { view ->
                imageLoader?.loadThumbnail(
                    view,
                    data.previewUri(),
                    R.drawable.bg_effect_placeholder,
                    R.drawable.bg_effect_error
                )
            }

            // Exactly one of the two shows for a remote effect: the progress while it downloads,
            // the download button while its file is missing. Ready effects show neither.
            downloadingView?.visibility = if (data.isDownloading) View.VISIBLE else View.GONE
            downloadButton?.visibility =
                if (!data.isDownloading && data.needsDownload()) View.VISIBLE else View.GONE
        }
    }

    private companion object {

        /**
         * A remote effect whose file has not been fetched yet has no uri.
         */
        fun CheckableArEffect.needsDownload(): Boolean = !isLocal && arEffect.uri.isEmpty()

        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableArEffect>() {
            override fun areItemsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect): Boolean =
                oldItem.arEffect.id == newItem.arEffect.id && oldItem.arEffect.name == newItem.arEffect.name

            override fun areContentsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect): Boolean =
                oldItem == newItem
        }
    }
}

/**
 * A network preview is loaded from its url, any other from the local file path; no preview gives
 * Uri.EMPTY.
 */
internal fun CheckableArEffect.previewUri(): Uri {
    val preview = arEffect.preview ?: return Uri.EMPTY
    return if (URLUtil.isNetworkUrl(preview)) Uri.parse(preview) else Uri.fromFile(File(preview))
}
