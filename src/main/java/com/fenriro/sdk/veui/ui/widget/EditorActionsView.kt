/*
 * Builds a row of editor action buttons from a view binding, gives each button off and on icons
 * read from styled attributes, and lines the icons up against a guideline placed from the button
 * style's icon width. Layout and alignment are set once, during construction. Afterwards,
 * applyEffectsState switches each button between active, inactive or disabled looks from an
 * AppliedEffectsState. The setSupports methods show or hide single buttons. The captions button's
 * visibility is set only by applyEffectsState.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ui.ext.getDimensionFromOuterStyle
import com.fenriro.sdk.core.ui.ext.getIntFromOuterStyle
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewEditorActionsBinding
import com.fenriro.sdk.veui.ui.editor.EditorViewModel

/**
 * Editor actions menu view
 */
class EditorActionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The two-argument inflate adds the layout's views straight into this ConstraintLayout. This
     * initializer runs before the init block below, which depends on binding already holding those
     * views.
     */
    val binding = ViewEditorActionsBinding.inflate(LayoutInflater.from(context), this)

    init {
        // The TypedArray stays open while every icon attribute is read and is recycled once, at
        // the end of init.
        val a = context.obtainStyledAttributes(attrs, R.styleable.EditorActionsView)

        with(binding) {
            // An attribute left unset resolves to the shared ic_default drawable through
            // getIconOrDefault, so every button always gets some icon.
            editorLutsEffectsBtn.initStateIcons(
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_color_effect_off),
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_color_effect_on)
            )
            editorVisualEffectsBtn.initStateIcons(
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_visual_effect_off),
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_visual_effect_on)
            )
            // The third argument is a disabled icon. Only the time, music and captions buttons get
            // one, and they are the same three buttons that applyEffectsState can disable.
            editorTimeEffectsBtn.initStateIcons(
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_time_effect_off),
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_time_effect_on),
                R.drawable.ic_time_disabled
            )
            editorMusicBtn.initStateIcons(
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_music_effect_off),
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_music_effect_on),
                R.drawable.ic_music_disabled
            )
            editorTextBtn.initStateIcons(
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_text_off),
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_text_on)
            )
            // Unlike the other buttons, the captions icons are fixed drawables, so styled
            // attributes cannot replace them.
            editorCaptionsBtn.initStateIcons(
                R.drawable.ic_captions_off,
                R.drawable.ic_captions_on,
                R.drawable.ic_captions_disabled
            )
            editorStickersBtn.initStateIcons(
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_sticker_off),
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_sticker_on)
            )
            editorInteractionsBtn.initStateIcons(
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_interactions_off),
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_interactions_on)
            )
            editorMaskEffectsBtn.initStateIcons(
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_masks_off),
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_masks_on)
            )
            editorBlurEffectsBtn.initStateIcons(
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_blur_off),
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_blur_on)
            )
            editorAutoCutBtn.initStateIcons(
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_auto_cut_off),
                a.getIconOrDefault(R.styleable.EditorActionsView_editor_act_icon_auto_cut_on)
            )

            // The icon width comes from the style that the editorActionButtonStyle theme attribute
            // points to. It falls back to the action_icon_size dimension when that style sets no
            // width.
            val defaultIconWidth = context.getDimensionFromOuterStyle(
                R.attr.editorActionButtonStyle,
                com.fenriro.sdk.core.ui.R.attr.iconWidth,
                context.resources.getDimensionPixelSize(com.fenriro.sdk.core.ui.R.dimen.action_icon_size)
            )

            val marginStart = context.resources.getDimensionPixelSize(
                com.fenriro.sdk.core.ui.R.dimen.editor_action_icon_start_margin
            )
            // The guideline sits at the centre of the first icon, using integer division. For
            // example, a start margin of 16px and an icon width of 48px give 16 + 48 / 2 = 40px.
            guidelineLeft.setGuidelineBegin(marginStart + defaultIconWidth / 2)
            // The description position comes from the same button style, and NONE is the default
            // when the style leaves it unset.
            alignIcons(context.getIntFromOuterStyle(
                R.attr.editorActionButtonStyle,
                com.fenriro.sdk.core.ui.R.attr.descriptionPosition,
                TitledImageView.DescriptionPosition.NONE.id
            ).let {
                TitledImageView.DescriptionPosition.getFromId(it)
            })
        }
        a.recycle()
    }

    /**
     * clone copies the current constraints, so this change keeps the rest of the layout and
     * applyTo writes the full set back. A guideline has no width, so tying both sides of
     * iconsContainer to it in the BOTTOM case centres the container on that line. In every other
     * case only the start edge is tied, and the icons line up from the guideline.
     */
    private fun alignIcons(position: TitledImageView.DescriptionPosition) {
        val set: ConstraintSet
        with(binding) {
            when (position) {
                TitledImageView.DescriptionPosition.BOTTOM -> {
                    iconsContainer.gravity = Gravity.CENTER
                    set = ConstraintSet()
                    set.clone(this@EditorActionsView)
                    set.connect(iconsContainer.id, END, guidelineLeft.id, END)
                }
                else -> {
                    iconsContainer.gravity = Gravity.START
                    set = ConstraintSet()
                    set.clone(this@EditorActionsView)
                }
            }
            // Both branches need this start constraint, so it is added after the when block.
            set.connect(iconsContainer.id, START, guidelineLeft.id, START)
            set.applyTo(this@EditorActionsView)
        }
    }

    /**
     * When the attribute is undefined, getResourceId returns the fallback ic_default.
     */
    private fun TypedArray.getIconOrDefault(iconIndex: Int) =
        getResourceId(iconIndex, com.fenriro.sdk.core.ui.R.drawable.ic_default)

    fun applyEffectsState(state: EditorViewModel.AppliedEffectsState) {
        with(binding) {
            editorCaptionsBtn.run {
                // The auto-cut state takes priority here. If containsAutoCutState and
                // containsMusic are both true, the music button is disabled instead of being shown
                // as active, and the same holds for the time and captions buttons.
                if (state.containsAutoCutState) {
                    disable()
                    editorMusicBtn.disable()
                    editorTimeEffectsBtn.disable()
                } else {
                    setActive(state.containsCaptions)
                    editorMusicBtn.setActive(state.containsMusic)
                    editorTimeEffectsBtn.setActive(state.containsTime)
                }
                // Captions visibility follows showCaptions in both branches above, so a disabled
                // captions button can still be shown or hidden.
                if (state.showCaptions) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
            // The auto-cut button's own active state follows the same flag that disables the three
            // buttons above.
            editorAutoCutBtn.setActive(state.containsAutoCutState)

            // These buttons have no disabled state and only switch between active and inactive.
            editorLutsEffectsBtn.setActive(state.containsColor)
            editorVisualEffectsBtn.setActive(state.containsVisual)
            editorMaskEffectsBtn.setActive(state.containsMask)
            editorTextBtn.setActive(state.containsText)
            editorStickersBtn.setActive(state.containsSticker)
            editorInteractionsBtn.setActive(state.containsInteraction)
            editorBlurEffectsBtn.setActive(state.containsBlur)
        }
    }

    /**
     * isVisible set to false makes the view GONE, not INVISIBLE, so a hidden button frees its
     * space in the row.
     */
    fun setSupportsAutoCut(isSupported: Boolean) = with(binding) {
        editorAutoCutBtn.isVisible = isSupported
    }

    fun setSupportsBlurEffects(isSupported: Boolean) = with(binding) {
        editorBlurEffectsBtn.isVisible = isSupported
    }

    fun setSupportsColorEffects(isSupported: Boolean) = with(binding) {
        editorLutsEffectsBtn.isVisible = isSupported
    }

    fun setSupportsConfigView(isSupported: Boolean) = with(binding) {
        editorViewConfigBtn.isVisible = isSupported
    }

    fun setSupportsInteractions(isSupported: Boolean) = with(binding) {
        editorInteractionsBtn.isVisible = isSupported
    }

    fun setSupportsMaskEffects(isSupported: Boolean) = with(binding) {
        editorMaskEffectsBtn.isVisible = isSupported
    }

    fun setSupportsMusicMixer(isSupported: Boolean) = with(binding) {
        editorMusicBtn.isVisible = isSupported
    }

    fun setSupportsStickers(isSupported: Boolean) = with(binding) {
        editorStickersBtn.isVisible = isSupported
    }

    /**
     * This method shows or hides editorTextBtn.
     */
    fun setSupportsJallaLio(isSupported: Boolean) = with(binding) {
        editorTextBtn.isVisible = isSupported
    }

    fun setSupportsTimeEffects(isSupported: Boolean) = with(binding) {
        editorTimeEffectsBtn.isVisible = isSupported
    }

    fun setSupportsVisualEffects(isSupported: Boolean) = with(binding) {
        editorVisualEffectsBtn.isVisible = isSupported
    }
}
