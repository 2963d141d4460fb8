/*
 * Edits timed overlay effects (text, stickers, blur masks) and automatic captions on a video
 * timeline, on top of the shared timeline base class. initPlayer stores the record ranges,
 * restores the saved effects from the session file and takes them as the snapshot that
 * containsChanges, canDeleteEffect, discardChanges and saveEffects compare against. The captions
 * process reports status and progress through flows collected in init: a success becomes caption
 * text effects, and failures become bottom sheet events. Many LiveData fields carry this state to
 * the screen. initEffectData must be set before initPlayer, and setInitialCaptionStyle must run
 * before a caption style is reverted or applied to all.
 */
package objecteditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.ParcelUuid
import android.text.TextPaint
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import captions.CaptionsEditingData
import captions.CaptionsEvent
import captions.DiscardCaptionsEvent
import captions.CaptionsLanguageSelectionItem
import captions.CaptionsStyle
import captions.PlayableCaptionSegment
import captions.defaultSegment
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.extractTextLink
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyleGroup
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.JallaLioAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.utils.multipleTextAsBitmap
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.data.captions.calculateRightCorner
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface
import com.fenriro.sdk.veui.ext.drawBlurMask
import com.fenriro.sdk.veui.ext.toTextSegments
import com.fenriro.sdk.veui.ui.JallaLioColorProvider
import com.fenriro.sdk.veui.ui.JallaLioTypefaceProvider
import com.fenriro.sdk.veui.ui.getTextStyleFonts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import objecteditor2.ActionProviderParams
import objecteditor2.ActionProvider
import objecteditor2.EditorState
import objecteditor2.ObjectAction
import objecteditor2.ObjectEditorConfig
import app.resource.TimelineBaseViewModel
import app.resource.ObjectEffectTimelineBase
import buttonactions.ButtonItem
import app.state.PlaybackBlockReason
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * The first thirteen constructor arguments are handed to ObjectEffectTimelineBase. The rest serve
 * this class: the action provider and config for buttons and limits, the sticker loader for full
 * resolution GIFs, the color and typeface providers and text style renderers for text bitmaps, and
 * the captions process, utilities and connection manager for captions.
 */
class ObjectEffectEditorViewModel internal constructor(
    private val context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectsRepository: EffectsRepository,
    mediaSizeResolver: MediaSizeResolver,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    sessionHelper: EditorSessionHelper,
    mediaResolutionProvider: MediaResolutionProvider,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    val editorConfig: EditorConfig,
    private val actionsProvider: ActionProvider,
    val objectEditorConfig: ObjectEditorConfig,
    private val stickerLoader: StickerLoader,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    thumbCollectorsCache: ThumbCollectorsCache,
    private val colorProvider: JallaLioColorProvider,
    private val typefaceProvider: JallaLioTypefaceProvider,
    private val captionsProcess: CaptionsProcess,
    private val captionsUtils: CaptionsUtils,
    private val connectionManager: ConnectionManager,
    private val textStyles: TextStyles,
    private val textRenderManager: TextRenderManager,
) : ObjectEffectTimelineBase(
    context, videoPlayerProvider,
    maskRenderFactory, effectsRepository, sessionHelper, mediaSizeResolver, vibrationManager,
    timelineDurationFormatter,
    mediaResolutionProvider, playerScaleType, aspectRatioProvider, thumbAspectProvider,
    thumbCollectorsCache
) {

    // Must be assigned before initPlayer, because restoreEffects and hasEffectsOfCurrentType read
    // its type without a check. getEffectClass is the only reader that tests isInitialized, and it
    // falls back to TextEffect.
    lateinit var initEffectData: ObjectEffectData
    // Read only in hasEffectsOfCurrentType. When true, a text editor counts only caption effects
    // as existing effects of its type, so ordinary texts do not stop the IdleState event.
    var captionsMode: Boolean = false
    // Set from the ranges in initPlayer. While it is true, isCaptionsAvailable returns false, so
    // every captions entry point does nothing.
    private var pipApplied: Boolean = false
    // Set only by setInitialCaptionStyle. revertCaptionsStylePreview and applyCaptionsStyleToAll
    // read it, and they throw UninitializedPropertyAccessException if it has not been set yet.
    private lateinit var initialCaptionStyle: CaptionsStyle
    // Only startTextEditing assigns it, to the selected text effect. Nothing in this class clears
    // it.
    var currentTextEffect: ObjectEffect.TextEffect? = null
        private set
    // When non-null, onPositionChanged stops tracking the playable segment and instead stops
    // playback at this caption's end. seekToEditingCaption sets it and clearEditingCaption resets
    // it.
    private var editingCaption: CaptionsData? = null
    // Last status taken from captionsProcess.statusFlow. The progress collector, the connection
    // collector and applyCaptionsLanguage read it to choose what the sheet shows.
    private var captionsProcessStatus: CaptionsProcessStatus? = null

    var objectEffectAreaSize: Size = Size(0, 0)
    // Effects as restored in restoreEffects. containsChanges compares against it by reference,
    // canDeleteEffect refuses its members, discardChanges puts it back, and saveEffects deletes
    // the files of its members that are gone.
    private var initialEffects: List<ObjectEffect> = emptyList()
    // Filled in initPlayer. It is passed to the captions upload and to the captions validation
    // check in isCaptionsAvailable.
    private val videoRecordRanges = mutableListOf<VideoRecordRange>()
    // Caption effects as they stood when startCaptionsEditing ran. discardCaptionChanges restores
    // them, and restartCaptions clears them unless it is told to keep them.
    private var initialCaptionEffects: List<ObjectEffect.TextEffect> = emptyList()
    // Number of timeline rows, returned by getTrackCount. findCaptionInsertIndex, findTrackIndex
    // and addTimeline add a row. getExcessLines removes the top offset, and restoreEffects
    // recomputes it from the restored effects.
    private var timelineCount: Int = objectEditorConfig.objectInitialTimelineCount

    // The only value posted here is IdleState, sent from restoreEffects when the editor opens with
    // no target effect and no effect of its type.
    private val actionEvent: MutableLiveData<Event<EditorState>> = MutableLiveData()
    // Starts from the language saved in the session. applyCaptionsLanguage changes it, and
    // restartCaptions uploads with it.
    private val captionsLanguage =
        MutableLiveData(sessionHelper.deserializeCaptionsLanguage())
    // Emits DiscardCaptionsEvent(false) once discardCaptionChanges has restored the captions.
    private val actionFlow = MutableSharedFlow<DiscardCaptionsEvent>()
    // retryCaptions fires this when there is no connection, instead of restarting captions.
    private val finishEvent = MutableLiveData<Event<Unit>>()
    private val languageItems = MutableLiveData<List<CaptionsLanguageSelectionItem>>()
    private val captionItems = MutableLiveData<List<CheckableData<CaptionsData>>>()

    // Merges captionItems with the play state, so that only the checked caption is marked as
    // playing and only while the player plays.
    private val playableCaptionsLiveData =
        MediatorLiveData<List<CheckableData<CaptionsEditingData>>>()

    // Index of the caption to highlight during playback. It starts at defaultSegment and is
    // updated by position changes and by updatePlayableEditingSegment.
    private val playableSegment = MutableLiveData(defaultSegment)

    // No state until the captions process or the sheet sets one.
    private val bottomSheetState = MutableLiveData<CaptionsEvent?>()

    private val typefaceItems = MutableLiveData<List<CheckableData<JallaLioTypeface>>>()
    // Starts disabled. It is enabled when captions are shown or editing ends, and disabled while a
    // single caption is being edited.
    private val previewScrollerEnabledLiveData = MutableLiveData(false)

    // Exactly one group is checked. BASIC is checked at start, and selectTextStyleGroup keeps a
    // single checked entry.
    private val textStyleGroupItems = MutableLiveData(
        listOf(
            CheckableData(TextStyleGroup.BASIC, true),
            CheckableData(TextStyleGroup.MULTICOLOR, false),
            CheckableData(TextStyleGroup.GRADIENT, false),
        )
    )

    // Four times the padding dimension. With NONE the lazy value is computed without locking, so
    // it is meant to be read from one thread. renderPlainTextBitmap divides it by its font scale
    // factor.
    private val backgroundPadding: Float by lazy(LazyThreadSafetyMode.NONE) {
        context.resources.getDimension(R.dimen.editor_text_background_padding) * 4
    }

    // Stays empty until loadTextStyles finds text style fonts. After that it holds None plus the
    // styles of the selected group, with the selected style checked.
    private val textStyleItems =
        MutableLiveData<List<CheckableData<TextStyleType>>>(emptyList())
    // Every style id in textStyles.mapOfStyles, built by loadTextStyles. updateTextStyleItems
    // filters it by group.
    private var availableStyles: List<TextStyleType.Style> = emptyList()
    internal var selectedTextStyle: TextStyleType = TextStyleType.None
        private set
    private var selectedTextStyleGroup: TextStyleGroup = TextStyleGroup.BASIC
    // retryCaptions restarts captions while this is true (connected) and fires finishEvent otherwise.
    private var shouldRestartCaptions: Boolean = true

    private val selectedCaptionsStyleLiveData =
        MutableLiveData<CaptionsStyle?>(null)

    // Kept as a field so that onCleared can remove the same observer instance that init registers
    // with observeForever.
    private val positionObserver = Observer<Int?> { position -> onPositionChanged(position) }

    private val typefaces = typefaceProvider.jallaLioTypefaceResources
    // Fonts offered while a text style is active. selectTextStyle swaps typefaceItems between this
    // list and the full typefaces list.
    private val textStyleFonts = typefaces.getTextStyleFonts()

    init {
        // The first typeface starts out checked, so getSelectedTypefaceName and
        // selectFirstTypeface have an item to read.
        typefaceItems.value = typefaces.map { CheckableData(it, it == typefaces.first()) }
        // A new caption list is re-mapped so that each checked item is marked playing when the
        // play state is true; unchecked items are never marked playing.
        playableCaptionsLiveData.addSource(captionItems) { items ->
            playableCaptionsLiveData.value = items.map {
                CheckableData(
                    CaptionsEditingData(it.data, if (it.checked) getPlayState().value ?: false else false),
                    it.checked
                )
            }
        }
        // When only the play state changes, the current merged list is re-mapped. If nothing has
        // merged yet, an empty list is emitted.
        playableCaptionsLiveData.addSource(getPlayState()) {
            playableCaptionsLiveData.value = playableCaptionsLiveData.value?.map { data ->
                CheckableData(
                    CaptionsEditingData(
                        data.data.captionsData,
                        if (data.checked) getPlayState().value ?: false else false
                    ),
                    data.checked
                )
            } ?: emptyList()
        }
        // observeForever has no lifecycle owner, so the matching removeObserver in onCleared is
        // required to stop callbacks after the ViewModel is cleared.
        getPositionLiveData().observeForever(positionObserver)
        // On success the status collector enables the preview scroller, posts the captions
        // unchecked, moves the sheet to StopEvent unless the language panel is open, and turns the
        // captions into text effects.
        viewModelScope.launch {
            captionsProcess.statusFlow.collect { status ->
                captionsProcessStatus = status
                // No connection clears the sheet, while failure or no recognized speech resets it;
                // neither replaces the language panel (PlayEvent).
                if (status == CaptionsProcessStatus.Failure ||
                    status == CaptionsProcessStatus.NoSpeechRecognized ||
                    status == CaptionsProcessStatus.NoInternetConnection) {
                    if (bottomSheetState.value != CaptionsEvent.PlayEvent) {
                        bottomSheetState.postValue(if (status == CaptionsProcessStatus.NoInternetConnection) CaptionsEvent.ClearEvent else CaptionsEvent.ResetEvent)
                    }
                } else if (status is CaptionsProcessStatus.Success) {
                    setPreviewScrollerEnabled(true)
                    postCaptionItems(status.captions.map { CheckableData(it, false) })
                    if (bottomSheetState.value != CaptionsEvent.PlayEvent) {
                        bottomSheetState.postValue(CaptionsEvent.StopEvent)
                    }
                    // addCaptions builds the caption bitmaps on Dispatchers.Default and adds the
                    // effects back on Main.
                    addCaptions(status.captions)
                }
            }
        }
        viewModelScope.launch {
            // Progress is shown unless the language panel is open or the captions have ended: a
            // value handed on before the process stopped its progress can come after its status.
            captionsProcess.animatedProgressFlow.collect { progress ->
                val status = captionsProcessStatus
                val ended = status is CaptionsProcessStatus.Success || status == CaptionsProcessStatus.Failure ||
                    status == CaptionsProcessStatus.NoSpeechRecognized || status == CaptionsProcessStatus.NoInternetConnection
                if (bottomSheetState.value != CaptionsEvent.PlayEvent && !ended) {
                    bottomSheetState.postValue(CaptionsEvent.Progress(progress))
                }
            }
        }
        // Listening starts before the collector below subscribes to hasConnection.
        connectionManager.startListenConnectionChanges()
        viewModelScope.launch {
            connectionManager.hasConnection.collect { hasConnection ->
                shouldRestartCaptions = hasConnection.isConnected()
                if (hasConnection.isConnected() && captionsProcessStatus == CaptionsProcessStatus.NoInternetConnection) {
                    // Only a recovery from NoInternetConnection restarts the captions. Passing
                    // false keeps initialCaptionEffects, so a later discard can still restore
                    // them.
                    restartCaptions(false)
                }
            }
        }
    }

    // Declared after the init block, so it is initialized only after init has run; init must not
    // touch it. Its ranges are set in initPlayer.
    private val durationHelper = DurationHelper()

    // A single matrix shared by every addBlurEffectToRepository call, which passes it to
    // RectParams.setCoordinates.
    private val rectMatrix = Matrix()

    internal fun getCaptionsActionEvent(): LiveData<Event<EditorState>> = actionEvent

    val selectedCaptionsLanguage: LiveData<CaptionsLanguage?>
        get() = captionsLanguage

    val captionsEvents: SharedFlow<DiscardCaptionsEvent>
        get() = actionFlow

    fun getFinishEvent(): LiveData<Event<Unit>> = finishEvent

    fun getLanguageItems(): LiveData<List<CaptionsLanguageSelectionItem>> = languageItems

    fun getCaptionItems(): LiveData<List<CheckableData<CaptionsData>>> = captionItems

    fun getPlayableCaptions(): LiveData<List<CheckableData<CaptionsEditingData>>> = playableCaptionsLiveData

    internal fun getPlayableSegment(): LiveData<PlayableCaptionSegment> = playableSegment

    val actionState: LiveData<CaptionsEvent?>
        get() = bottomSheetState

    fun getTypefaceItems(): LiveData<List<CheckableData<JallaLioTypeface>>> = typefaceItems

    fun getPreviewScrollerEnabled(): LiveData<Boolean> = previewScrollerEnabledLiveData

    fun getTextStyleGroupItems(): LiveData<List<CheckableData<TextStyleGroup>>> = textStyleGroupItems

    internal fun getTextStyleItems(): LiveData<List<CheckableData<TextStyleType>>> = textStyleItems

    val currentCaptionsStyle: LiveData<CaptionsStyle?>
        get() = selectedCaptionsStyleLiveData

    val maxTimelineCount: Int
        get() = objectEditorConfig.objectMaxVisibleTimelineCount

    val minEffectDurationMs: Long
        get() = objectEditorConfig.objectEffectMinDurationMs

    override fun getTrackCount(): Int = timelineCount

    // postValue applies the list later on the main thread. A read of captionItems.value straight
    // after this call still sees the old list.
    private fun postCaptionItems(items: List<CheckableData<CaptionsData>>) {
        captionItems.postValue(items)
    }

    private fun seekToCaption(caption: Int) {
        seekTo(caption)
    }

    private fun setPlayableSegment(segment: PlayableCaptionSegment) {
        playableSegment.value = segment
    }

    // A configured editor edits the type held in initEffectData. Before that is set, TextEffect is
    // assumed, which findTrackIndex uses to filter rows.
    private fun getEffectClass(): Class<out ObjectEffect> {
        return if (::initEffectData.isInitialized) {
            initEffectData.type
        } else {
            ObjectEffect.TextEffect::class.java
        }
    }

    override fun getThumbsTag(): String = TAG

    // Without an editing caption, the highlighted segment is posted only when it differs. With
    // one, playback is held inside it. For example, with endTime 4000, position 4000 pauses the
    // player, and position 4050 pauses it and seeks back to 4000.
    private fun onPositionChanged(position: Int?) {
        if (position == null) {
            return
        }
        val caption = editingCaption
        if (caption == null) {
            val segment = findPlayableSegment(position)
            val previous = playableSegment.value
            if (segment != null && previous != segment) {
                playableSegment.postValue(segment)
            }
        } else {
            val endTime = requireNotNull(caption).endTime.toInt()
            if (position == endTime) {
                playCaptions(false)
            }
            if (position > endTime) {
                playCaptions(false)
                seekToCaption(endTime)
            }
        }
    }

    // ALPHA_8 keeps one byte per pixel at the preferred video size. drawBlurMask fills in the
    // circle or square that the coordinates describe.
    private fun getBlurMaskBitmap(coordParams: ObjectEffectCoordinatesParams, shapeType: ObjectEffect.BlurEffect.ShapeType): Bitmap {
        val blurMask = Bitmap.createBitmap(
            getPreferredVideoSize().width,
            getPreferredVideoSize().height,
            Bitmap.Config.ALPHA_8
        )

        blurMask.drawBlurMask(coordParams, shapeType)

        return blurMask
    }

    // The typeface name must match an entry in typefaces, because first throws
    // NoSuchElementException otherwise. Colors are resource ids, resolved through ContextCompat.
    private fun renderTextBitmap(
        text: List<String>,
        textSize: Float,
        alignment: JallaLioAlignment,
        typeFaceName: String,
        isTextFillBackground: Boolean,
        currentForegroundTextColorRes: Int,
        currentBackgroundTextColorRes: Int
    ): Bitmap {
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = textSize
        textPaint.color = ContextCompat.getColor(context, currentForegroundTextColorRes)
        typefaces.first { it.name == typeFaceName }.let {
            textPaint.typeface = it.typeface
        }
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = ContextCompat.getColor(context, currentBackgroundTextColorRes)

        return context.multipleTextAsBitmap(
            text,
            null,
            textPaint,
            backgroundPaint,
            isTextFillBackground,
            alignment.value,
            15f,
            15f
        )
    }

    // The style id must be a key of textStyles.mapOfStyles, because the !! on its render settings
    // throws otherwise. The bitmap is rendered at the given size.
    private fun renderStyledBitmap(
        text: String,
        textStyleId: Long,
        alignment: JallaLioAlignment,
        font: JallaLioTypeface,
        height: Int,
        width: Int
    ): Bitmap {
        val textStyle = textStyles.mapOfStyles[textStyleId]
        val styleSetting = textStyle?.textRenderSettings
        return textRenderManager.renderBitmap(
            text,
            alignment,
            font.toFontBuffer(context),
            styleSetting!!,
            height,
            width
        )
    }

    // Renders a text effect without a text style, scaling the padding down for large font sizes
    private fun renderPlainTextBitmap(textEffect: ObjectEffect.TextEffect): Bitmap {
        val params = textEffect.appearanceParams
        // A font size of 0 or less falls back to 80. The paint size is capped at 256, and
        // scaleFactor records how far above the cap the size is. For example, size 512 gives paint
        // size 256, scaleFactor 2, and half the background padding.
        val textFontSize = if (params.textFontSize > 0f) params.textFontSize else 80f
        val paintTextSize = min(textFontSize, 256f)
        val scaleFactor = textFontSize / paintTextSize
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = paintTextSize
        textPaint.color = ContextCompat.getColor(context, params.foregroundColorRes)
        val typeface = typefaces.find { it.name == params.textFontName }
        textPaint.typeface = (typeface ?: typefaces.first()).typeface
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = ContextCompat.getColor(context, params.backgroundColorRes)
        // A non-empty link leaves lines empty and draws the link text instead. Otherwise stored
        // segment lengths cut the text. For example, text "hello world" with segments [5, 6] gives
        // "hello" and " world". Without segments, splitTextIntoLines is used.
        var lines = mutableListOf<String>()
        if (params.link.isNullOrEmpty()) {
            if (params.textSegments.isEmpty()) {
                lines = splitTextIntoLines(params.text).toMutableList()
            } else {
                var start = 0
                for (segment in params.textSegments) {
                    val end = segment + start
                    lines.add(params.text.substring(start, end))
                    start = end
                }
            }
        }
        val link = params.link
        return context.multipleTextAsBitmap(
            lines,
            link?.extractTextLink(),
            textPaint,
            backgroundPaint,
            params.isTextFillBackground,
            JallaLioAlignment.findByIndex(params.alignmentType).value,
            backgroundPadding / scaleFactor,
            15f
        )
    }

    // Builds one caption effect with the defaults: alignment DEFAULT, size 80, the first typeface,
    // no text style, and the default foreground color. The bitmap is centered at scale 1. It
    // reuses the caption's uuid, so replaceTextEffect and applyCaptionChanges can match it.
    private fun createCaptionEffectOf(captionsData: CaptionsData): ObjectEffect.TextEffect {
        val captionsIndex: Int = findCaptionInsertIndex(getEffects())

        val (currentForegroundTextColorRes, currentBackgroundTextColorRes) =
            resolveColorResources(false, colorProvider.defaultForegroundColorResource)

        val currentAlignment = JallaLioAlignment.DEFAULT
        val currentText = splitTextIntoLines(captionsData.text)
        val currentTextStyleId = TextStyleType.None.id
        val textSize = 80f

        val appearanceParams = JallaLioAppearanceParams(
            captionsData.text,
            null,
            currentAlignment.index,
            textSize,
            currentText.toTextSegments(),
            currentForegroundTextColorRes,
            currentBackgroundTextColorRes,
            0,
            false,
            typefaces.first().name,
            true,
            currentTextStyleId
        )

        val bitmap = renderTextBitmap(
            text = currentText,
            textSize = textSize,
            alignment = currentAlignment,
            typeFaceName = typefaces.first().name,
            isTextFillBackground = false,
            currentForegroundTextColorRes = currentForegroundTextColorRes,
            currentBackgroundTextColorRes = currentBackgroundTextColorRes
        )

        val coordinatesParams = getCenterEffectCoordinatesParams(
            width = bitmap.width,
            height = bitmap.height,
            videoSize = getPreferredVideoSize(),
            scale = 1f
        )

        return ObjectEffect.TextEffect(
            uuid = ParcelUuid(captionsData.uuid),
            startOnTimelineMs = captionsData.startTime,
            effectDurationMs = captionsData.endTime - captionsData.startTime,
            timelineIndex = captionsIndex,
            coordinatesParams = coordinatesParams,
            appearanceParams = appearanceParams,
            bitmap = bitmap,
            isCaptionType = true
        ).also {
            // The bitmap is saved to the session as soon as the effect is built, before the effect
            // is added to the list.
            getEditorSessionHelper().saveTextBitmap(it.uuid, it.bitmap, true)
        }
    }

    // Words are joined into lines of at most 20 characters
    private fun splitTextIntoLines(curText: String): List<String> {
        // Example: "hello world this is a caption" yields "hello world this is" (19 characters,
        // because adding " a" would make 21) and then "a caption". A single word longer than 20
        // stays whole on its own line. An empty string yields one empty line.
        val textList = curText.split(" ")

        val textString = StringBuilder()

        val finalList = mutableListOf<String>()
        for (word in textList) {
            var newText = word
            if (textString.isNotEmpty()) {
                if (textString.length + 1 + word.length > 20) {
                    finalList.add(textString.toString())
                    textString.clear()
                } else {
                    newText = " $word"
                }
            }

            textString.append(newText)
        }

        finalList.add(textString.toString())
        return finalList
    }

    // With a filled background, the chosen color becomes the background and the foreground is
    // looked up from it. Otherwise the chosen color is the foreground and the background is looked
    // up. The pair is returned as (foreground, background).
    private fun resolveColorResources(
        isTextFillBackground: Boolean,
        selectedColor: Int,
    ): Pair<Int, Int> {
        val currentForegroundTextColorRes: Int
        val currentBackgroundTextColorRes: Int

        if (isTextFillBackground) {
            currentForegroundTextColorRes =
                colorProvider.findColorResource(selectedColor, false)
            currentBackgroundTextColorRes = selectedColor
        } else {
            currentForegroundTextColorRes = selectedColor
            currentBackgroundTextColorRes =
                colorProvider.findColorResource(selectedColor, true)
        }
        return Pair(currentForegroundTextColorRes, currentBackgroundTextColorRes)
    }

    // An existing caption effect's row is reused. Otherwise the row below the lowest used row is
    // taken, growing the timeline when there is no room. For example, with 3 rows and effects on
    // rows 0 and 2, timelineCount becomes 4 and row 3 is returned. With effects only on row 0, row
    // 1 is returned.
    private fun findCaptionInsertIndex(currentEffects: List<ObjectEffect>): Int {
        var desiredIndex =
            currentEffects.find { it.isCaptionEffect }?.timelineIndex

        if (desiredIndex == null) {
            desiredIndex = currentEffects.maxByOrNull { it.timelineIndex }?.timelineIndex ?: -1

            if (desiredIndex >= getTrackCount() - 1) {
                timelineCount++
                desiredIndex = getTrackCount() - 1
            } else {
                desiredIndex++
            }
        }
        return desiredIndex
    }

    // Each effect becomes an unchecked caption item with end = start + duration. For example,
    // start 2000 and duration 1500 give end 3500.
    private fun toCaptionsItems(effects: List<ObjectEffect.TextEffect>): List<CheckableData<CaptionsData>> {
        return effects.map {
            CheckableData(
                CaptionsData(
                    it.uuid.uuid,
                    it.startOnTimelineMs,
                    it.startOnTimelineMs + it.effectDurationMs,
                    it.appearanceParams.text
                ),
                false
            )
        }
    }

    // Does nothing when captions are unavailable. Otherwise it empties the sheet state, the
    // segment and the caption list.
    private fun resetCaptionsState() {
        if (isCaptionsAvailable()) {
            bottomSheetState.value = null
            setPlayableSegment(defaultSegment)
            postCaptionItems(emptyList())
        }
    }

    // Clears the caption list, then removes every caption effect from the current effects, if
    // there is a current list.
    private fun removeCaptionEffects() {
        postCaptionItems(emptyList())
        getEffectsData().value?.let { effects ->
            removeEffects(effects.filter { it.isCaptionEffect })
        }
    }

    // Reads the style from the first caption effect and also selects its text style as a side
    // effect. The stored color is the background when the background is filled, and the foreground
    // otherwise. Returns null when there are no caption effects.
    private fun findCaptionsStyle(effects: List<ObjectEffect>): CaptionsStyle? {
        val captionEffect = effects.find { it.isCaptionEffect } as ObjectEffect.TextEffect?
        return captionEffect?.appearanceParams?.let { params ->
            selectTextStyleById(params.textStyleId)
            CaptionsStyle(
                JallaLioAlignment.findByIndex(params.alignmentType),
                params.textFontName,
                params.isTextFillBackground,
                if (params.isTextFillBackground) params.backgroundColorRes else params.foregroundColorRes,
                params.textStyleId
            )
        }
    }

    private fun setPreviewScrollerEnabled(enabled: Boolean) {
        previewScrollerEnabledLiveData.postValue(enabled)
    }

    // Matching compares exact classes, so a subclass of effectType is left out. With
    // showObjectEffectsTogether, the list comes back unfiltered.
    private fun List<ObjectEffect>.filterByType(effectType: Class<out ObjectEffect>): List<ObjectEffect> {
        if (objectEditorConfig.showObjectEffectsTogether) {
            return this
        }
        return filter { it.javaClass == effectType }
    }

    // Does nothing when there are no caption effects. Otherwise it shows them unchecked with the
    // sheet at StopEvent. postValue lets restoreEffects call this from a background dispatcher.
    private fun showCaptions(effects: List<ObjectEffect>) {
        val items = toCaptionsItems(effects.filterCaptions())
        if (items.isNotEmpty()) {
            bottomSheetState.postValue(CaptionsEvent.StopEvent)
            captionItems.postValue(items)
            setPreviewScrollerEnabled(true)
        }
    }

    // Position 0 maps to segment 0 without the flag. Otherwise the first caption whose range
    // includes the time wins, with boundaries inclusive. For example, with captions 0..1000 and
    // 1000..2000, time 1000 selects index 0. No match gives null, and onPositionChanged then keeps
    // the previous segment.
    private fun findPlayableSegment(time: Int): PlayableCaptionSegment? {
        val items = captionItems.value ?: emptyList()
        if (items.isNotEmpty()) {
            if (time == 0) {
                return PlayableCaptionSegment(0, false)
            }
            val position = time.toLong()
            items.forEachIndexed { index, item ->
                if (item.data.startTime <= position && item.data.endTime >= position) {
                    return PlayableCaptionSegment(index, !isLastCaptionChecked())
                }
            }
        }
        return null
    }

    private fun showCaptionsIfEmpty(effects: List<ObjectEffect>) {
        if (captionItems.value.isNullOrEmpty()) {
            showCaptions(effects)
        }
    }

    // The group is the one whose id set contains the style; BASIC is used when none does. The
    // group is selected first, so that textStyleItems lists that group's styles before the style
    // is looked up among them.
    private fun selectTextStyleById(styleId: Long) {
        val group = textStyles.mapOfGroups.toList().find { it.second.contains(styleId) }?.first
            ?: TextStyleGroup.BASIC
        selectTextStyleGroup(group)
        val style = textStyleItems.value?.first { it.data.id == styleId }?.data ?: TextStyleType.None
        selectTextStyle(style)
    }

    // The unchecked cast assumes that every effect for which isCaptionEffect is true is a
    // TextEffect.
    @Suppress("UNCHECKED_CAST")
    private fun List<ObjectEffect>.filterCaptions(): List<ObjectEffect.TextEffect> {
        return filter { it.isCaptionEffect } as List<ObjectEffect.TextEffect>
    }

    private fun saveCaptionsLanguage() {
        captionsLanguage.value?.let { getEditorSessionHelper().saveCaptionsLanguage(it) }
    }

    // Finds a caption whose range includes the playhead. A missing position counts as 0.
    private fun findCaptionAtCurrentPosition(): ObjectEffect? {
        val position = (getPositionLiveData().value ?: 0).toLong()
        return getEffects().find {
            it.isCaptionEffect && position >= it.startOnTimelineMs && position <= it.calculateRightCorner()
        }
    }

    private fun seekToClosestCaption() {
        val position = getPositionLiveData().value ?: 0
        captionsUtils.findClosestSeekPosition(position, getEffects())?.let {
            seekToCaption(it.startOnTimelineMs.toInt())
        }
    }

    // A one-shot observer: it removes itself on the first non-null effects list and then marks the
    // sticker as high resolution.
    private fun observeHiResSticker(uuid: ParcelUuid) {
        val liveData = getEffectsData().nonNull()
        liveData.observeForever(object : Observer<List<ObjectEffect>> {
            override fun onChanged(value: List<ObjectEffect>) {
                liveData.removeObserver(this)
                handleLoadHiResStickerResult(uuid)
            }
        })
    }

    // Serialization runs on the IO dispatcher and writes to the session params file. The helper
    // prepares the effects for serialization using the session helper.
    private suspend fun serializeEffects(effects: List<ObjectEffect>) {
        withContext(CoroutineDispatcherProvider.IO) {
            val sessionParamsFile = getEditorSessionHelper().sessionParamsFile
            val params = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(effects, getEditorSessionHelper())
            SessionJsonSerializer.serializeObjectEffects(sessionParamsFile, params)
        }
    }

    // Both ends are converted from total timeline milliseconds into time bundles, using the ranges
    // given to durationHelper in initPlayer. For example, start 1000 and duration 2000 give an end
    // of 3000.
    private fun createVisualTypedEffect(drawable: VisualEffectDrawable, startMs: Int, durationMs: Int): VisualTimedEffect {
        val startTimeBundle = durationHelper.getTimeBundleFromTotalPosition(startMs)
        val endMs = startMs + durationMs
        val endTimeBundle = durationHelper.getTimeBundleFromTotalPosition(endMs)
        return VisualTimedEffect(drawable, startTimeBundle, startMs, endTimeBundle, endMs)
    }

    // A known video length caps the default duration. For example, a 2000 ms video with a 5000 ms
    // default gives 2000. A length of 0 uses the configured default unchanged.
    private fun defaultDurationMs(): Long {
        return if (getVideoDurationMs() != 0L) {
            min(getVideoDurationMs(), objectEditorConfig.objectEffectDefaultDuration)
        } else {
            objectEditorConfig.objectEffectDefaultDuration
        }
    }

    private fun getCurrentBlurEffects(): List<ObjectEffect.BlurEffect> {
        return getEffects().filterIsInstance<ObjectEffect.BlurEffect>()
    }

    // Does nothing if the effect is gone or is not a sticker by the time the load finishes.
    private fun handleLoadHiResStickerResult(uuid: ParcelUuid) {
        val effect = findEffectByUuid(uuid) as? ObjectEffect.StickerEffect ?: return
        updateObjectEffect(effect.copy(isHiRes = true))
    }

    // Text style selection is reset before the default style is built, so the default style
    // carries the None style id. Bitmaps are built off the main thread, and the effects are added
    // on Main.
    private fun addCaptions(captions: List<CaptionsData>) {
        resetTextStyleSelection()
        setCurrentCaptionsStyle(buildDefaultCaptionStyle())
        viewModelScope.launch(Dispatchers.Default) {
            val captionEffects = captions.map { createCaptionEffectOf(it) }
            withContext(Dispatchers.Main) {
                captionEffects.forEach { replaceTextEffect(it) }
                showCaptionsIfEmpty(captionEffects)
            }
        }
    }

    // The repository entry is removed before it is added, so re-adding a blur with the same uuid
    // replaces its drawable rather than adding a second one.
    private fun addBlurEffectToRepository(effect: ObjectEffect.BlurEffect) {
        val rectParams = RectParams()
        val coordinatesParams = effect.coordinatesParams
        rectParams.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            rectMatrix
        )
        getEffectsRepository().removeEffect(effect.uuid.uuid)
        getEffectsRepository().addEffect(
            createVisualTypedEffect(
                VideoEffectsHelper.createBlurEffect(
                    effect.uuid.uuid,
                    effect.maskBitmap,
                    rectParams,
                    effect.squareSize
                ),
                effect.startOnTimelineMs.toInt(),
                effect.effectDurationMs.toInt()
            )
        )
    }

    // The effect is appended, then applyEffect selects it when its type matches and updates the
    // blur selection flags.
    private fun addEffect(effect: ObjectEffect) {
        setEffectListInternal(getEffects() + effect)
        applyEffect(effect)
    }

    // Uses the currently selected text style id. After resetTextStyleSelection that id is None.
    private fun buildDefaultCaptionStyle(): CaptionsStyle {
        return CaptionsStyle(
            JallaLioAlignment.DEFAULT,
            typefaces.first().name,
            false,
            colorProvider.defaultForegroundColorResource,
            selectedTextStyle.id
        )
    }

    // With a text style, the style renderer redraws at the effect's current bitmap size, using the
    // checked typeface or the first text style font. Without one, the text is re-split and drawn
    // at size 80. The effect's width and height are then set to the new bitmap, and
    // updateTextEffect saves it.
    private fun applyCaptionsStyle(effect: ObjectEffect.TextEffect, style: CaptionsStyle) {
        val (foregroundColorRes, backgroundColorRes) =
            resolveColorResources(style.isTextFillBackground, style.selectedColorRes)
        val appearanceParams = effect.appearanceParams
        val bitmap = if (style.textStyleId != TextStyleType.None.id) {
            val typeface = typefaceItems.value?.find { it.checked }?.data ?: textStyleFonts.first()
            renderStyledBitmap(
                effect.appearanceParams.text,
                style.textStyleId,
                style.alignment,
                typeface,
                effect.bitmap.height,
                effect.bitmap.width
            )
        } else {
            renderTextBitmap(
                splitTextIntoLines(effect.appearanceParams.text),
                80f,
                style.alignment,
                style.typefaceName,
                style.isTextFillBackground,
                foregroundColorRes,
                backgroundColorRes
            )
        }
        val coordinatesParams = effect.coordinatesParams
        val alignmentIndex = style.alignment.index
        val typefaceName = style.typefaceName
        // Is -1 when the style's typeface name is not among typefaces.
        val fontIndex = typefaces.indexOfFirst { it.name == style.typefaceName }
        val params = appearanceParams.copy(
            alignmentType = alignmentIndex,
            foregroundColorRes = foregroundColorRes,
            backgroundColorRes = backgroundColorRes,
            typefaceIndex = fontIndex,
            isTextFillBackground = style.isTextFillBackground,
            textFontName = typefaceName,
            textStyleId = style.textStyleId
        )
        updateTextEffect(
            effect.copy(
                coordinatesParams = coordinatesParams.copy(width = bitmap.width.toFloat(), height = bitmap.height.toFloat()),
                appearanceParams = params,
                bitmap = bitmap
            )
        )
    }

    // -1 stands for the last caption
    private fun resolveCaptionPosition(captionPosition: Int): Int {
        // Example: with 5 caption items, -1 resolves to 4. With no items the result stays -1, and
        // getOrNull returns null, so the callers do nothing.
        if (captionPosition == -1) {
            return captionItems.value?.let { it.size - 1 } ?: -1
        }
        return captionPosition
    }

    // Each supported copy gets a fresh creation timestamp. A blur copy also redraws its mask to
    // the new coordinates. Any other type yields null, and updateEffectCoordinates then skips the
    // update.
    private fun copyWithCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams
    ): ObjectEffect? {
        return when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.StickerEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.BlurEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            ).also { updateMaskBitmap(it) }
            else -> null
        }
    }

    // A null style resets the text style to None and leaves the typeface selection as it is. A
    // named typeface becomes the only checked item.
    private fun setCurrentCaptionsStyle(captionsStyle: CaptionsStyle?) {
        selectedCaptionsStyleLiveData.value = captionsStyle
        selectTextStyleById(captionsStyle?.textStyleId ?: TextStyleType.None.id)
        val typefaceName = captionsStyle?.typefaceName
        if (typefaceName != null) {
            typefaceItems.value = typefaceItems.value?.map {
                it.copy(checked = it.data.name == typefaceName)
            }
        }
    }

    // Rebuilds the effects from the session file on Dispatchers.Default, then touches LiveData and
    // players only on Main. Text bitmaps come from the session, while blur masks are redrawn from
    // their coordinates.
    private suspend fun restoreEffects() {
        withContext(Dispatchers.Default) {
            val sessionParamsFile = getEditorSessionHelper().sessionParamsFile
            val effects = SessionJsonSerializer.deserializeTypedEffects(sessionParamsFile).mapNotNull { params ->
                when (params) {
                    is SerializableObjectEffectParams.Text -> {
                        val textBitmap = getEditorSessionHelper().getTextBitmap(params.bitmapUri)
                        ObjectEffect.TextEffect(
                            params.uuid,
                            params.startOnTimelineMs,
                            params.effectDurationMs,
                            params.timelineIndex,
                            params.coordinatesParams,
                            params.creationTimestampMs,
                            params.appearanceParams,
                            textBitmap
                        )
                    }
                    is SerializableObjectEffectParams.Sticker -> ObjectEffect.StickerEffect(
                        params.uuid,
                        params.startOnTimelineMs,
                        params.effectDurationMs,
                        params.timelineIndex,
                        params.coordinatesParams,
                        params.creationTimestampMs,
                        params.uri,
                        params.isHiRes,
                        params.title,
                        params.hiResUrl
                    )
                    is SerializableObjectEffectParams.Blur -> {
                        // A blur whose stored shape is neither a circle nor a square yields null,
                        // and mapNotNull drops it.
                        val type = when {
                            ObjectEffect.BlurEffect.ShapeType.isCircle(params.type) ->
                                ObjectEffect.BlurEffect.ShapeType.Circle
                            ObjectEffect.BlurEffect.ShapeType.isSquare(params.type) ->
                                ObjectEffect.BlurEffect.ShapeType.Square
                            else -> null
                        }
                        type?.let { shapeType ->
                            val maskBitmap = getBlurMaskBitmap(params.coordinatesParams, shapeType)
                            ObjectEffect.BlurEffect(
                                params.uuid,
                                params.startOnTimelineMs,
                                params.effectDurationMs,
                                params.timelineIndex,
                                params.coordinatesParams,
                                params.creationTimestampMs,
                                false,
                                params.title,
                                params.titleIndex,
                                shapeType,
                                maskBitmap,
                                params.squareSize
                            )
                        }
                    }
                    else -> null
                }
            }
            showCaptionsIfEmpty(effects)
            // The timeline gets enough rows for the highest restored index of the edited type. For
            // example, an initial count of 3 with effects up to row 4 gives 5 rows, and no effects
            // gives 3.
            val maxIndex = effects.filterByType(initEffectData.type)
                .maxByOrNull { it.timelineIndex }?.timelineIndex ?: -1
            timelineCount = max(objectEditorConfig.objectInitialTimelineCount, maxIndex + 1)
            withContext(Dispatchers.Main) {
                setCurrentCaptionsStyle(findCaptionsStyle(effects))
                initialEffects = effects
                setEffectListInternal(effects)
                val uuid = initEffectData.uuid
                // An effect the editor was opened with is selected and shown; with none, and no
                // effect of this type yet, the screen is told to start adding one.
                if (uuid != null) {
                    findEffectByUuid(uuid)?.let { effect ->
                        applyEffect(effect)
                        setVideoPosition(effect.startOnTimelineMs.toInt(), true, false)
                    }
                } else if (!hasEffectsOfCurrentType(effects)) {
                    actionEvent.value = Event(EditorState.IdleState)
                }
                // Stickers still showing their small preview get their full resolution GIF loaded.
                effects.filterIsInstance<ObjectEffect.StickerEffect>().filterNot { it.isHiRes }.forEach {
                    // These sticker uris come from the session helper and are passed to
                    // loadHiResGif, which needs a file uri.
                    loadHiResGif(it.uuid, it.uri, it.hiResUrl)
                }
                // Restored blurs are registered with the effects repository so that they render;
                // other types are not registered here.
                effects.filterIsInstance<ObjectEffect.BlurEffect>().forEach { addBlurEffectToRepository(it) }
            }
        }
    }

    // When there are no text style fonts, no styles are loaded and textStyleItems stays empty.
    private fun loadTextStyles() {
        if (textStyleFonts.isNotEmpty()) {
            availableStyles = textStyles.mapOfStyles.toList().map { (id, info) ->
                TextStyleType.Style(id, info.textStyleRes)
            }
            updateTextStyleItems(selectedTextStyleGroup)
        }
    }

    // An equal effect is left alone. Otherwise any effect with the same uuid is removed before the
    // new one is appended and selected.
    private fun replaceTextEffect(effect: ObjectEffect.TextEffect) {
        val current = getEffects().find { it.uuid == effect.uuid }
        if (effect != current) {
            if (current != null) {
                removeEffect(current)
            }
            addEffect(effect)
        }
    }

    // Only drawables that implement MaskReloader are reloaded. Others, and effects missing from
    // the repository, are left as they are.
    private fun updateInRepository(effect: ObjectEffect.BlurEffect) {
        val timedEffect = getEffectsRepository().findEffect(effect.uuid.uuid)
        if (timedEffect != null) {
            if (timedEffect.drawable !is MaskReloader) {
                return
            }
            (timedEffect.drawable as MaskReloader).requestMaskReload()
            getEffectsRepository().updateEffect(timedEffect)
        }
    }

    private fun updateMaskBitmap(effect: ObjectEffect.BlurEffect) {
        effect.maskBitmap.drawBlurMask(effect.coordinatesParams, effect.type)
    }

    // Each of the four languages is checked when it equals the language stored in the session, and
    // captionsLanguage is reset to that stored language.
    private fun initCaptionsLanguages() {
        languageItems.value = listOf(
            CaptionsLanguageSelectionItem(
                CaptionsLanguage.ENGLISH,
                getEditorSessionHelper().deserializeCaptionsLanguage() == CaptionsLanguage.ENGLISH
            ),
            CaptionsLanguageSelectionItem(
                CaptionsLanguage.MANDARIN,
                getEditorSessionHelper().deserializeCaptionsLanguage() == CaptionsLanguage.MANDARIN
            ),
            CaptionsLanguageSelectionItem(
                CaptionsLanguage.PORTUGUESE,
                getEditorSessionHelper().deserializeCaptionsLanguage() == CaptionsLanguage.PORTUGUESE
            ),
            CaptionsLanguageSelectionItem(
                CaptionsLanguage.SPANISH,
                getEditorSessionHelper().deserializeCaptionsLanguage() == CaptionsLanguage.SPANISH
            )
        )
        captionsLanguage.value = getEditorSessionHelper().deserializeCaptionsLanguage()
    }

    fun isLastCaptionChecked(): Boolean {
        return captionItems.value?.lastOrNull()?.checked ?: false
    }

    // A typeface that is still checked stays checked in the new list. Otherwise the first font of
    // the new list is checked.
    private fun updateTypefaceItems(fonts: List<JallaLioTypeface>) {
        val selected = typefaceItems.value?.find { it.checked }
        if (fonts.contains(selected?.data)) {
            typefaceItems.value = fonts.map { CheckableData(it, it == selected?.data) }
        } else {
            typefaceItems.value = fonts.map { CheckableData(it, it == fonts.first()) }
        }
    }

    // A sticker editor checks for any sticker. A text editor checks for any caption or any text,
    // depending on captionsMode. Other types always count as having none.
    private fun hasEffectsOfCurrentType(effects: List<ObjectEffect>): Boolean {
        return when (initEffectData.type) {
            ObjectEffect.StickerEffect::class.java -> effects.any { it is ObjectEffect.StickerEffect }
            ObjectEffect.TextEffect::class.java -> if (captionsMode) {
                effects.any { it.isCaptionEffect }
            } else {
                effects.any { it is ObjectEffect.TextEffect }
            }
            else -> false
        }
    }

    // The list always starts with None, followed by the loaded styles that belong to the group.
    private fun updateTextStyleItems(group: TextStyleGroup) {
        val groupStyles = textStyles.mapOfGroups[group] ?: emptySet()
        val styles: List<TextStyleType> =
            listOf<TextStyleType>(TextStyleType.None) + availableStyles.filter { groupStyles.contains(it.id) }
        textStyleItems.value = styles.map { CheckableData(it, it == selectedTextStyle) }
    }

    // Moving between None and a real style swaps the typeface list between all typefaces and the
    // text style fonts. Moving from one real style to another keeps the list.
    private fun selectTextStyle(style: TextStyleType) {
        if (style is TextStyleType.None) {
            if (selectedTextStyle != TextStyleType.None) {
                updateTypefaceItems(typefaces)
            }
        } else if (selectedTextStyle is TextStyleType.None) {
            updateTypefaceItems(textStyleFonts)
        }
        selectedTextStyle = style
        textStyleItems.value = textStyleItems.value?.map {
            CheckableData(it.data, it.data == selectedTextStyle)
        }
    }

    // If the playhead lies outside the effect's inclusive range, it seeks to the start. For
    // example, an effect at 2000 lasting 1000 keeps position 3000 but moves from 3500 to 2000.
    fun startTextEditing() {
        val effect = getSelectedEffectData().value
        if (effect is ObjectEffect.TextEffect) {
            val start = effect.startOnTimelineMs
            val end = effect.startOnTimelineMs + effect.effectDurationMs
            val position = (getPositionLiveData().value ?: 0).toLong()
            if (position !in start..end) {
                setVideoPosition(start.toInt(), true, false)
            }
            currentTextEffect = effect
            selectTextStyleById(effect.appearanceParams.textStyleId)
        }
    }

    fun playCaptions(play: Boolean) {
        setPlayState(play)
    }

    // Blocks playback when too little video remains after the playhead. For example, duration
    // 10000, position 9500 and a minimum of 1000 leave 500 ms, which gives NotEnoughDuration.
    override fun getCurrentEditState(): PlaybackBlockReason? {
        val position = getPositionLiveData().value ?: 0
        return if (getVideoDurationMs() - position < objectEditorConfig.objectEffectMinDurationMs) {
            PlaybackBlockReason.NotEnoughDuration
        } else {
            null
        }
    }

    // The sticker starts at the playhead with the default duration, on the first free row;
    // findTrackIndex adds a row when none is free.
    fun addSticker(params: StickerEffectCreationParams) {
        val startMs = (getPositionLiveData().value ?: 0).toLong()
        val timelineIndex = findTrackIndex(getEffects(), startMs, defaultDurationMs())
        val coordinatesParams = getCenterEffectCoordinatesParams(
            width = params.width,
            height = params.height,
            videoSize = getPreferredVideoSize()
        )
        val uuid = ParcelUuid(UUID.randomUUID())
        // When the GIF cannot be saved, nothing is added and no high resolution load starts.
        val uri = getEditorSessionHelper().saveGif(uuid.toString(), params.stickerBuffer) ?: return
        addEffect(
            ObjectEffect.StickerEffect(
                uuid = uuid,
                startOnTimelineMs = startMs,
                effectDurationMs = defaultDurationMs(),
                timelineIndex = timelineIndex,
                coordinatesParams = coordinatesParams,
                uri = uri,
                isHiRes = false,
                title = params.title,
                hiResUrl = params.hiResUrl
            )
        )
        loadHiResGif(uuid, uri, params.hiResUrl)
    }

    // The text starts at the playhead on a free row and is centered at the given scale. Its bitmap
    // is saved after the effect is added.
    fun addText(bitmap: Bitmap, appearanceParams: JallaLioAppearanceParams, scale: Float) {
        val startMs = (getPositionLiveData().value ?: 0).toLong()
        val timelineIndex = findTrackIndex(getEffects(), startMs, defaultDurationMs())
        val coordinatesParams = getCenterEffectCoordinatesParams(
            width = bitmap.width,
            height = bitmap.height,
            videoSize = getPreferredVideoSize(),
            scale = scale
        )
        ObjectEffect.TextEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startOnTimelineMs = startMs,
            effectDurationMs = defaultDurationMs(),
            timelineIndex = timelineIndex,
            coordinatesParams = coordinatesParams,
            appearanceParams = appearanceParams,
            bitmap = bitmap
        ).also {
            addEffect(it)
            getEditorSessionHelper().saveTextBitmap(it.uuid, it.bitmap, true)
        }
    }

    fun clearCaptions() {
        playableCaptionsLiveData.value = emptyList()
        removeCaptionEffects()
    }

    fun selectFirstTypeface() {
        // typefaceItems is filled in init, so the !! does not fail here. If typefaceItems were
        // emptied, first would throw.
        selectTypeface(typefaceItems.value!!.first().data)
    }

    // Captions are matched by the selected effect's start and end times. Every caption item with
    // those exact times is removed from both lists. The selected effect itself is then removed
    // through removeSelectedEffect.
    fun deleteCaption() {
        val effect = getSelectedEffectData().value
        if (effect != null) {
            playableCaptionsLiveData.value = playableCaptionsLiveData.value?.filterNot {
                it.data.captionsData.endTime == effect.startOnTimelineMs + effect.effectDurationMs &&
                    it.data.captionsData.startTime == effect.startOnTimelineMs
            }
            postCaptionItems(
                captionItems.value?.filterNot {
                    it.data.endTime == effect.startOnTimelineMs + effect.effectDurationMs &&
                        it.data.startTime == effect.startOnTimelineMs
                } ?: emptyList()
            )
        }
        removeSelectedEffect()
    }

    // Order: pause, seek to 0, optionally forget the saved captions, remove the caption effects,
    // stop the old process, upload the ranges, then transcribe. Does nothing when captions are
    // unavailable.
    fun restartCaptions(resetInitialCaptions: Boolean = true) {
        if (isCaptionsAvailable()) {
            viewModelScope.launch {
                playCaptions(false)
                seekToCaption(0)
                if (resetInitialCaptions) {
                    initialCaptionEffects = emptyList()
                }
                removeCaptionEffects()
                captionsProcess.stop()
                captionsProcess.upload(
                    viewModelScope,
                    requireNotNull(selectedCaptionsLanguage.value),
                    videoRecordRanges
                )
                transcribeCaptions()
            }
        }
    }

    // Language items are reset to the language stored in the session. Caption effects added since
    // startCaptionsEditing are deleted with their files, and the saved ones are put back through
    // replaceTextEffect.
    fun discardCaptionChanges() {
        initCaptionsLanguages()
        viewModelScope.launch {
            captionItems.postValue(toCaptionsItems(initialCaptionEffects))
            (getEffects() subtract initialCaptionEffects)
                .filter { it.isCaptionEffect }
                .forEach { effect ->
                    deleteEffectFile(effect)
                    removeEffect(effect)
                }
            initialCaptionEffects.forEach { replaceTextEffect(it) }
            actionFlow.emit(DiscardCaptionsEvent(false))
        }
    }

    fun discardChanges(onFinish: () -> Unit) {
        // onFinish runs on Dispatchers.Default, after the initial list has been set back on Main.
        viewModelScope.launch(Dispatchers.Default) {
            // An edited effect keeps its uuid, and so its file: only effects added in this session
            // are matched by uuid. Edited texts have overwritten their bitmap, which is saved again.
            getEffects().filter { effect -> initialEffects.none { it.uuid == effect.uuid } }
                .forEach { deleteEffectFile(it) }
            initialEffects.filterIsInstance<ObjectEffect.TextEffect>().forEach {
                getEditorSessionHelper().saveTextBitmap(it.uuid, it.bitmap, true)
            }
            withContext(Dispatchers.Main) {
                setEffectListInternal(initialEffects)
            }
            onFinish()
        }
    }

    fun showCurrentCaptions() {
        showCaptions(getEffects())
    }

    // Captions buttons are enabled only when captions are available and no auto cut effects exist.
    // Every returned button is built with its second argument set to true.
    fun getActions(effectType: Class<out ObjectEffect>): List<ButtonItem> {
        val captionsEnabled = isCaptionsAvailable() && !getEffectsRepository().containsAutoCutEffects()
        return actionsProvider.provideActions(effectType, ActionProviderParams(captionsEnabled)).map { ButtonItem(it, true) }
    }

    // Rebuilds the current captions style from the first caption effect, in the same way as
    // findCaptionsStyle, and applies it to the typeface and style selections.
    fun restoreCaptionsStyle() {
        val effect = getEffects().find { it.isCaptionEffect }
        if (effect != null) {
            val textEffect = effect as ObjectEffect.TextEffect
            selectTextStyleById(textEffect.appearanceParams.textStyleId)
            val alignment = JallaLioAlignment.findByIndex(textEffect.appearanceParams.alignmentType)
            val textFillBackground = textEffect.appearanceParams.isTextFillBackground
            val textFontName = textEffect.appearanceParams.textFontName
            val colorRes = if (textEffect.appearanceParams.isTextFillBackground) {
                textEffect.appearanceParams.backgroundColorRes
            } else {
                textEffect.appearanceParams.foregroundColorRes
            }
            val textStyleId = textEffect.appearanceParams.textStyleId
            setCurrentCaptionsStyle(CaptionsStyle(alignment, textFontName, textFillBackground, colorRes, textStyleId))
        }
    }

    // Re-renders the caption under the playhead with the initial style, but only when the
    // previewed style differs from it.
    fun revertCaptionsStylePreview(currentCaptionsStyle: CaptionsStyle) {
        if (currentCaptionsStyle != initialCaptionStyle) {
            previewCaptionsStyle(initialCaptionStyle)
        }
    }

    // The record ranges and the PiP flag are stored before super.initPlayer and before the
    // restore. The duration helper gets the ranges before restored blurs convert their times.
    override fun initPlayer(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        textRenderManager.init()
        loadTextStyles()
        videoRecordRanges.replaceWith(videoRanges)
        pipApplied = videoRanges.isPipApplied
        super.initPlayer(surfaceHolder, videoRanges)
        durationHelper.setVideoRanges(videoRanges)
        viewModelScope.launch {
            restoreEffects()
        }
        initCaptionsLanguages()
    }

    // After the base player is released, caption UI state is cleared (only when captions are
    // available) and the text renderer is released.
    override fun releasePlayer() {
        super.releasePlayer()
        resetCaptionsState()
        textRenderManager.release()
    }

    // Every blur is unselected, and the list is rebuilt with blurs at the end. subtract returns a
    // set, so the remaining effects keep their order without duplicates.
    override fun clearSelection() {
        super.clearSelection()
        val currentBlurEffects = getCurrentBlurEffects()
        currentBlurEffects.forEach { it.selected = false }
        setEffectListInternal((getEffects() subtract currentBlurEffects).toList() + currentBlurEffects)
    }

    // Setting editingCaption switches onPositionChanged to hold playback inside this caption. The
    // scroller stays disabled until clearEditingCaption.
    fun seekToEditingCaption(caption: CaptionsData) {
        setPreviewScrollerEnabled(false)
        editingCaption = caption
        playCaptions(false)
        seekToCaption(caption.startTime.toInt())
    }

    fun seekToCaptionAt(position: Int) {
        captionItems.value?.getOrNull(resolveCaptionPosition(position))?.let {
            seekToCaption(it.data.startTime.toInt())
        }
    }

    fun selectCaptionAt(position: Int) {
        captionItems.value?.getOrNull(resolveCaptionPosition(position))?.let {
            selectCaption(it.data)
        }
    }

    // The returned LiveData re-filters the full effects list on every change, using filterByType.
    fun getEffects(effectType: Class<out ObjectEffect>): LiveData<List<ObjectEffect>> {
        return getEffectsData().map { sourceList ->
            sourceList.filterByType(effectType)
        }
    }

    // Leaving the language panel shows the sheet state that matches the current status. The
    // captions restart only when a different language has been selected, and the saved initial
    // captions are kept.
    fun applyCaptionsLanguage() {
        bottomSheetState.value = when (captionsProcessStatus) {
            CaptionsProcessStatus.NoSpeechRecognized,
            CaptionsProcessStatus.Failure -> CaptionsEvent.ResetEvent
            CaptionsProcessStatus.NoInternetConnection -> CaptionsEvent.ClearEvent
            is CaptionsProcessStatus.InProgress -> CaptionsEvent.Progress(captionsProcess.animatedProgressFlow.value)
            else -> CaptionsEvent.StopEvent
        }
        val selectedItem = languageItems.value?.find { it.isSelected }
        if (selectedItem != null && captionsLanguage.value != selectedItem.captionsLanguage) {
            captionsLanguage.value = selectedItem.captionsLanguage
            restartCaptions(false)
        }
    }

    // Posts a new list only when a different caption is chosen. That caption becomes the only
    // checked item.
    fun selectCaption(caption: CaptionsData) {
        val items = captionItems.value ?: emptyList()
        val checkedItem = items.find { it.checked }
        if (caption != checkedItem?.data) {
            postCaptionItems(items.map { it.copy(checked = caption == it.data) })
        }
    }

    fun selectTypeface(jallaLioTypeface: JallaLioTypeface) {
        typefaceItems.value = typefaceItems.value?.map {
            it.copy(checked = it.data == jallaLioTypeface)
        }
    }

    internal fun selectTextStyleItem(textStyle: CheckableData<TextStyleType>) {
        selectTextStyle(textStyle.data)
    }

    // Checks only the given group, then rebuilds the style items from that group.
    fun selectTextStyleGroup(textStyleGroup: TextStyleGroup) {
        selectedTextStyleGroup = textStyleGroup
        textStyleGroupItems.value = textStyleGroupItems.value?.map {
            CheckableData(it.data, it.data == textStyleGroup)
        }
        updateTextStyleItems(selectedTextStyleGroup)
    }

    // Effects are compared by reference with the effects the editor was opened with
    fun containsChanges(): Boolean {
        val effects = getEffects()
        if (effects.size != initialEffects.size) {
            return true
        }
        // Pairs are compared by reference, in order. For example, [a, b] against [b, a] counts as
        // changed even when every element is unchanged, and a copied but equal effect also counts.
        return effects.asSequence().zip(initialEffects.asSequence()).any { (current, initial) ->
            current !== initial
        }
    }

    // Besides storing the style used for revert and apply checks, it selects the text style of the
    // first caption effect, if there is one.
    fun setInitialCaptionStyle(captionsStyle: CaptionsStyle) {
        initialCaptionStyle = captionsStyle
        val effect = getEffects().find { it.isCaptionEffect }
        if (effect != null) {
            selectTextStyleById((effect as ObjectEffect.TextEffect).appearanceParams.textStyleId)
        }
    }

    // An effect that is present in the restored snapshot, compared with equals, cannot be deleted.
    override fun canDeleteEffect(effect: ObjectEffect): Boolean {
        return !initialEffects.contains(effect)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen also stops a running captions process.
        stopCaptions()
    }

    fun stopCaptions() {
        if (isCaptionsAvailable()) {
            viewModelScope.launch {
                captionsProcess.stop()
            }
        }
    }

    // Highlights the caption being edited, found by uuid, with the flag set. Does nothing without
    // an editing caption or a matching item.
    fun updatePlayableEditingSegment() {
        val caption = editingCaption ?: return
        captionItems.value?.forEachIndexed { index, item ->
            if (item.data.uuid == caption.uuid) {
                setPlayableSegment(PlayableCaptionSegment(index, true))
                return
            }
        }
    }

    // Only effects of the edited type are searched, unless all effects are shown together. When
    // the base search finds no free row, a new last row is added and returned.
    override fun findTrackIndex(
        currentEffects: List<ObjectEffect>,
        startPositionMs: Long,
        minDurationMs: Long
    ): Int {
        val index = super.findTrackIndex(
            currentEffects.filterByType(getEffectClass()),
            startPositionMs,
            minDurationMs
        )
        return if (index == null) {
            timelineCount++
            getTrackCount() - 1
        } else {
            index
        }
    }

    fun toggleEditingCaptionPlayback() {
        // A missing position becomes -1, which lies outside any caption. Inside [start, end)
        // playback toggles. Outside, it seeks to the start and plays.
        val position = (getPositionLiveData().value ?: -1).toLong()
        val caption = editingCaption ?: return
        val play = if (position >= caption.startTime && position < caption.endTime) {
            getPlayState().value == false
        } else {
            seekToCaption(caption.startTime.toInt())
            true
        }
        playCaptions(play)
    }

    // Every kept effect moves up by the offset. For example, a top offset of 2 moves row 3 to row
    // 1.
    override fun applyTopOffset(topOffset: Int, effects: List<ObjectEffect>): List<ObjectEffect> {
        return effects.mapNotNull { effect ->
            val timelineIndex = effect.timelineIndex
            // Types other than these four are left out of the result.
            when (effect) {
                is ObjectEffect.TextEffect -> effect.copy(timelineIndex = timelineIndex - topOffset)
                is ObjectEffect.StickerEffect -> effect.copy(timelineIndex = timelineIndex - topOffset)
                is ObjectEffect.InteractionEffect -> effect.copy(timelineIndex = timelineIndex - topOffset)
                is ObjectEffect.BlurEffect -> effect.copy(timelineIndex = timelineIndex - topOffset)
                else -> null
            }
        }
    }

    fun transcribeCaptions() {
        if (isCaptionsAvailable()) {
            captionsProcess.transcribe(viewModelScope)
        }
    }

    // Only StickerLoadingException is caught, and it is logged. After a successful load, the high
    // resolution flag is set once the effects LiveData next emits.
    fun loadHiResGif(effectUuid: ParcelUuid, sourceUri: Uri, url: String) {
        viewModelScope.launch(Dispatchers.Default) {
            // sourceUri must use the file scheme, since toFile throws otherwise.
            val loaded = try {
                stickerLoader.loadStickerFile(sourceUri.toFile(), url)
                true
            } catch (e: StickerLoadingException) {
                Log.w(TAG, e)
                false
            }
            if (loaded) {
                withContext(Dispatchers.Main) {
                    observeHiResSticker(effectUuid)
                }
            }
        }
    }

    // When the timeline has grown beyond its initial size, the result reports the empty rows above
    // and below the effects. For example, initial 3, count 6 and effects on rows 2..4 give top 2
    // and bottom 1. withNewTimeline gives top 1. No effects give top 0 and bottom 3.
    override fun getExcessLines(
        effects: List<ObjectEffect>,
        withNewTimeline: Boolean
    ): TimelineBaseViewModel.ExcessLines {
        val offsets = if (getTrackCount() > objectEditorConfig.objectInitialTimelineCount) {
            val indexes = effects.map { it.timelineIndex }
            val minIndex = indexes.minOrNull()
            val topOffset = if (withNewTimeline) {
                (minIndex ?: 0) - 1
            } else {
                minIndex ?: 0
            }
            val maxIndex = indexes.maxOrNull() ?: (objectEditorConfig.objectInitialTimelineCount - 1)
            TimelineBaseViewModel.ExcessLines(max(topOffset, 0), getTrackCount() - (maxIndex + 1))
        } else {
            TimelineBaseViewModel.ExcessLines(0, 0)
        }
        // Only the top rows are removed from the count here; applyTopOffset shifts the effects to
        // match.
        timelineCount -= offsets.top
        return offsets
    }

    fun getSelectedTypefaceName(): String {
        // Falls back to the first typeface when none is checked.
        val selected = typefaceItems.value?.find { it.checked } ?: typefaceItems.value!!.first()
        return selected.data.name
    }

    fun retryCaptions() {
        if (shouldRestartCaptions) {
            restartCaptions()
        } else {
            finishEvent.value = Event(Unit)
        }
    }

    // Changes are looked up by caption equality. A null or empty new text leaves a caption
    // unchanged. Each changed caption's effect is re-split and re-rendered with the current
    // captions style, or the default one, and the item texts are posted.
    fun applyCaptionChanges(changesMap: Map<CaptionsData, String>) {
        val items = captionItems.value ?: emptyList()
        if (changesMap.isNotEmpty() && items.isNotEmpty()) {
            val effects = getEffectsData().value ?: emptyList()
            val updatedItems = items.map { item ->
                val newText = changesMap[item.data]
                if (!newText.isNullOrEmpty()) {
                    val textEffect = effects.find {
                        it.isCaptionEffect && it.uuid.uuid == item.data.uuid
                    } as? ObjectEffect.TextEffect
                    if (textEffect != null) {
                        val updatedEffect = textEffect.copy(
                            appearanceParams = textEffect.appearanceParams.copy(
                                text = newText,
                                textSegments = splitTextIntoLines(newText).toTextSegments()
                            )
                        )
                        val style = currentCaptionsStyle.value ?: buildDefaultCaptionStyle()
                        applyCaptionsStyle(updatedEffect, style)
                    }
                }
                CheckableData(
                    item.data.copy(text = if (newText.isNullOrEmpty()) item.data.text else newText),
                    item.checked
                )
            }
            postCaptionItems(updatedItems)
        }
    }

    // All four conditions must hold: the license supports closed captions, no PiP, the ranges
    // validate as AVAILABLE, and the repository holds no auto cut effects.
    fun isCaptionsAvailable(): Boolean {
        return FenriroLicenseManager.getLicense().supportsClosedCaptions && !pipApplied &&
            captionsProcess.captionsProcessor.getCaptionsProcessingValidationType(videoRecordRanges) ==
            CaptionProcessingValidationType.AVAILABLE &&
            !getEffectsRepository().containsAutoCutEffects()
    }

    // A style equal to the initial one does nothing. Otherwise it becomes current and every
    // caption effect is re-rendered with it.
    fun applyCaptionsStyleToAll(captionsStyle: CaptionsStyle) {
        if (captionsStyle != initialCaptionStyle) {
            setCurrentCaptionsStyle(captionsStyle)
            getEffects().filter { it.isCaptionEffect }.forEach { effect ->
                applyCaptionsStyle(effect as ObjectEffect.TextEffect, captionsStyle)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        getPositionLiveData().removeObserver(positionObserver)
    }

    fun onTimelineActionStarted() {
        makeOneShotVibration(objectEditorConfig.objectEditorVibrateActionDurationMs)
    }

    fun previewCaptionsStyle(captionsStyle: CaptionsStyle) {
        val effect = findCaptionAtCurrentPosition()
        // Previews only while the style panel is open (PauseEvent) and a caption is under the playhead.
        if (bottomSheetState.value == CaptionsEvent.PauseEvent && effect != null && effect.isCaptionEffect) {
            applyCaptionsStyle(effect as ObjectEffect.TextEffect, captionsStyle)
        }
    }

    // The effect is removed from the effects repository by uuid before the base removal runs. Does
    // nothing when nothing is selected.
    override fun removeSelectedEffect() {
        val effect = getSelectedEffect() ?: return
        getEffectsRepository().removeEffect(effect.uuid.uuid)
        super.removeSelectedEffect()
    }

    fun setBottomSheetState(captionsEvent: CaptionsEvent) {
        bottomSheetState.value = captionsEvent
        // Opening the style panel also seeks to the caption that captionsUtils finds closest, so
        // that a preview has a caption under the playhead.
        if (captionsEvent is CaptionsEvent.PauseEvent) {
            seekToClosestCaption()
        }
    }

    // Restarts, and forgets the saved initial captions, only when captions are available and the
    // process reports that it was cancelled.
    fun restartCaptionsIfCanceled() {
        if (isCaptionsAvailable() && captionsProcess.isCanceled()) {
            restartCaptions()
        }
    }

    // Blur effects also get their repository drawable reloaded before the base update. The result
    // is the base update's result.
    fun updateObjectEffect(effect: ObjectEffect): Boolean {
        if (effect is ObjectEffect.BlurEffect) {
            updateInRepository(effect)
        }
        return super.updateEffect(effect)
    }

    fun saveEffects() {
        // runBlocking holds the calling thread until serialization on IO finishes. Files of
        // restored effects whose uuid is gone are deleted before the list is written and the
        // language is saved.
        runBlocking {
            // Matched by uuid, so an edited effect keeps its file.
            initialEffects.filter { effect -> getEffects().none { it.uuid == effect.uuid } }
                .forEach { deleteEffectFile(it) }
            serializeEffects(getEffects())
            saveCaptionsLanguage()
        }
    }

    // Selects the effect when its type is the edited one or all types are shown together. A
    // matching blur is marked selected and every other blur is unselected, and blurs are moved to
    // the end of the list.
    override fun applyEffect(effect: ObjectEffect) {
        if (objectEditorConfig.showObjectEffectsTogether || getEffectClass() == effect.javaClass) {
            selectEffect(effect)
        }
        val currentBlurEffects = getCurrentBlurEffects()
        val updatedBlurEffects = currentBlurEffects.map { blurEffect ->
            if (blurEffect.uuid == effect.uuid) {
                blurEffect.selected = true
                if (blurEffect.selected) {
                    selectEffect(blurEffect)
                }
            } else {
                blurEffect.selected = false
            }
            blurEffect
        }
        setEffectListInternal((getEffects() subtract currentBlurEffects).toList() + updatedBlurEffects)
    }

    // Only the checked language item changes here. applyCaptionsLanguage commits the choice.
    fun selectLanguage(language: CaptionsLanguage) {
        languageItems.value = languageItems.value?.map {
            it.copy(isSelected = language == it.captionsLanguage)
        }
    }

    fun addTimeline(shiftEffects: Boolean) {
        // With shiftEffects, text, sticker, interaction and blur rows each move down one, which leaves
        // row 0 empty. Other types are omitted from the replacement list.
        timelineCount++
        if (shiftEffects) {
            setEffectListInternal(
                getEffects().mapNotNull { effect ->
                    when (effect) {
                        is ObjectEffect.TextEffect -> effect.copy(timelineIndex = effect.timelineIndex + 1)
                        is ObjectEffect.StickerEffect -> effect.copy(timelineIndex = effect.timelineIndex + 1)
                        is ObjectEffect.InteractionEffect -> effect.copy(timelineIndex = effect.timelineIndex + 1)
                        is ObjectEffect.BlurEffect -> effect.copy(timelineIndex = effect.timelineIndex + 1)
                        else -> null
                    }
                },
                true
            )
        }
    }

    // Caption effects are moved through applyCaptionCoordinates with the old and new coordinates;
    // other effects are copied with the new coordinates and updated.
    fun updateEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        if (effect.isCaptionEffect) {
            applyCaptionCoordinates(effect.coordinatesParams, coordinatesParams)
        } else {
            copyWithCoordinates(effect, coordinatesParams)?.let { updateObjectEffect(it) }
        }
    }

    fun clearEditingCaption() {
        editingCaption = null
        setPreviewScrollerEnabled(true)
    }

    fun resetTextStyle() {
        selectTextStyle(TextStyleType.None)
    }

    // Returns a new effect and does not store it. With a real style, the effect's font is looked
    // up among the text style fonts (the first is used when it is absent), colors go back to the
    // defaults and the text is redrawn at the current bitmap size; null comes back when the font
    // or the settings are missing. With None, a plain bitmap is drawn. A selection that is not
    // text gives null.
    fun applyTextStyle(styleId: Long): ObjectEffect.TextEffect? {
        val effect = getSelectedEffectData().value
        var result: ObjectEffect.TextEffect? = null
        if (effect is ObjectEffect.TextEffect) {
            val noneStyle = TextStyleType.None
            if (styleId != noneStyle.id) {
                var fontIndex = textStyleFonts.indexOfFirst {
                    it.name == effect.appearanceParams.textFontName
                }
                if (fontIndex == -1) {
                    fontIndex = 0
                }
                val fontBuffer = textStyleFonts.getOrNull(fontIndex)?.toFontBuffer(context)
                val textRenderSettings = textStyles.mapOfStyles[styleId]?.textRenderSettings
                if (fontBuffer != null && textRenderSettings != null) {
                    val (foregroundColorRes, backgroundColorRes) =
                        resolveColorResources(false, colorProvider.defaultForegroundColorResource)
                    result = effect.copy(
                        appearanceParams = effect.appearanceParams.copy(
                            foregroundColorRes = foregroundColorRes,
                            backgroundColorRes = backgroundColorRes,
                            typefaceIndex = fontIndex,
                            isTextFillBackground = false,
                            textFontName = textStyleFonts[fontIndex].name,
                            textStyleId = styleId
                        ),
                        bitmap = textRenderManager.renderBitmap(
                            effect.appearanceParams.text,
                            JallaLioAlignment.findByIndex(effect.appearanceParams.alignmentType),
                            fontBuffer,
                            textRenderSettings,
                            effect.bitmap.height,
                            effect.bitmap.width
                        )
                    )
                }
                return result
            }
            val bitmap = renderPlainTextBitmap(effect)
            result = effect.copy(
                appearanceParams = effect.appearanceParams.copy(textStyleId = noneStyle.id),
                bitmap = bitmap
            )
        }
        return result
    }

    fun resetTextStyleSelection() {
        selectTextStyleById(TextStyleType.None.id)
    }

    // The bitmap is saved to the session under the effect's uuid before the effect is updated.
    fun updateTextEffect(effect: ObjectEffect.TextEffect) {
        getEditorSessionHelper().saveTextBitmap(effect.uuid, effect.bitmap, true)
        updateObjectEffect(effect)
    }

    fun hasCaptionEffects(): Boolean {
        return getEffectsData().value?.any { it.isCaptionEffect } ?: false
    }

    fun startCaptionsEditing() {
        // Takes the snapshot that discardCaptionChanges restores, then pauses and seeks to the
        // start.
        initialCaptionEffects = getEffects().filterCaptions()
        playCaptions(false)
        seekToCaption(0)
    }

    // A null uuid means the editor was opened without an effect to select. type chooses which
    // effects this editor edits.
    data class ObjectEffectData(val uuid: ParcelUuid?, val type: Class<out ObjectEffect>)

    companion object {
        private const val TAG = "EffectEditorViewModel"
    }
}
