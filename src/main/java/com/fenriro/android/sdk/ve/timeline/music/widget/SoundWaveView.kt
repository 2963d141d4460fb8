package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.veui.R

/**
 * Draws a sound as a row of bars, one bar per [blockDurationMs] of sound (or, without a block
 * duration, as many bars of [blockWidth] as fit the view), each as high as the block is loud,
 * with [descriptionText] over them.
 */
class SoundWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Width of one bar with its gap, in px. */
    val blockWidth: Float

    /** Sound time one bar stands for; 0 fits the bars to the view's width. */
    var blockDurationMs: Float

    var descriptionText: String = ""
        set(value) {
            field = value
            invalidate()
        }

    private val blockPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val descriptionStartPadding: Float
    private val descriptionTopPadding: Float
    private val descriptionVisible: Boolean

    private var soundData: SoundRawData? = null
    private var totalDurationMs = 0L
    private var visibleDurationMs = 0L
    private var startMs = 0L
    private var blocks: List<Float> = emptyList()

    init {
        val density = resources.displayMetrics.density
        context.obtainStyledAttributes(attrs, R.styleable.SoundWaveView, defStyleAttr, 0).apply {
            blockPaint.color = getColor(R.styleable.SoundWaveView_block_color, Color.WHITE)
            blockWidth = getDimension(R.styleable.SoundWaveView_block_width, 4 * density)
            blockDurationMs = getFloat(R.styleable.SoundWaveView_block_sec_duration, 0f) * 1000
            textPaint.color = getColor(R.styleable.SoundWaveView_description_text_color, Color.WHITE)
            textPaint.textSize = getDimension(R.styleable.SoundWaveView_description_text_size, 12 * density)
            descriptionStartPadding = getDimension(R.styleable.SoundWaveView_description_start_padding, 0f)
            descriptionTopPadding = getDimension(R.styleable.SoundWaveView_description_top_padding, 0f)
            descriptionVisible = getBoolean(R.styleable.SoundWaveView_description_text_visibility, true)
            recycle()
        }
    }

    /**
     * Shows [data] of [totalDurationMs] from [startMs]; [visibleDurationMs] of it spans the bars
     * that are drawn.
     */
    fun setWaveData(data: SoundRawData?, totalDurationMs: Long, visibleDurationMs: Long, startMs: Long) {
        soundData = data
        this.totalDurationMs = totalDurationMs
        this.visibleDurationMs = visibleDurationMs
        this.startMs = startMs
        updateBlocks()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBlocks()
    }

    private fun updateBlocks() {
        val blocksNumber = if (blockDurationMs > 0f) {
            visibleDurationMs / blockDurationMs
        } else {
            width / blockWidth
        }
        blocks = soundData?.getResampleData(blocksNumber, totalDurationMs, visibleDurationMs, startMs).orEmpty()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barWidth = blockWidth / 2
        val centerY = height / 2f
        blocks.forEachIndexed { index, level ->
            val left = index * blockWidth
            if (left > width) return@forEachIndexed
            val halfHeight = maxOf(level * height / 2f, barWidth / 2)
            canvas.drawRect(left, centerY - halfHeight, left + barWidth, centerY + halfHeight, blockPaint)
        }
        if (descriptionVisible && descriptionText.isNotEmpty()) {
            canvas.drawText(
                descriptionText,
                descriptionStartPadding,
                descriptionTopPadding - textPaint.ascent(),
                textPaint
            )
        }
    }
}
