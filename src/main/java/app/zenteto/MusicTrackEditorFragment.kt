/*
 * Shows a non-cancelable bottom sheet for editing a music track: the title and audio preview come
 * from the selected effect in the activity-scoped ZenteToViewModel, and a horizontal list shows
 * the equalizer items that timelineItems emits. Tapping an item calls vm.onEqualizerToggled, and
 * each list that timelineItems emits is resubmitted and scrolled to its checked or default item.
 * The shared vm.editMusicPlayer follows this fragment's lifecycle: it is started with position
 * updates in onStart, paused and reset in onStop, and released with processing cancelled on
 * dismiss. Each newly selected effect prepares the player again with that effect's position range
 * and fade.
 */
package app.zenteto

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.getPositionRange
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.EditTrackBinding
import editor.effects.EffectListItem
import equalizer.EqualizerItemType
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import z4.ZenteToViewModel

class MusicTrackEditorFragment: BottomSheetDialogFragment() {

    companion object {
        fun create(): MusicTrackEditorFragment {
            return MusicTrackEditorFragment()
        }
    }

    // Injection delegate, will be initialized on first access
    private val vm: ZenteToViewModel by activityViewModel()
    /**
     * The fragment itself is passed as the injection parameter when the loader is first resolved.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(this) }
    private var _binding: EditTrackBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws on
     * the null backing field.
     */
    private val binding: EditTrackBinding
        get() = _binding!!

    /**
     * Created on first use without synchronization, so it must only be touched from the main
     * thread; a click forwards the item's checkable effect to the view model.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        EffectsAdapter(imageLoader) { effect ->
            vm.onEqualizerToggled(effect.checkableEffect)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Outside taps do not close the sheet, so it is dismissed only through the buttons or
            // other dismiss paths.
            setCanceledOnTouchOutside(false)
            setOnShowListener { _ ->
                expandBottomSheet(this)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflating with the theme from zenteToTrimViewStyle lets the layout pick up that
        // style.
        val contextThemeWrapper = ContextThemeWrapper(
            activity,
            requireContext().getResIdFromAttr(
                R.attr.zenteToTrimViewStyle
            )
        )
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        _binding = EditTrackBinding.inflate(localInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from keeping the old view hierarchy alive after
        // its view is destroyed.
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The player is shared through the view model, so it is released here along with any
        // running processing when the sheet goes away.
        vm.editMusicPlayer.release()
        vm.cancelProcessing()
    }

    override fun onStart() {
        super.onStart()
        vm.editMusicPlayer.start()
        // Uses the interface defaults: a 1 ms delay and a no-op callback.
        vm.editMusicPlayer.requestCurrentPositionUpdates()
    }

    override fun onStop() {
        super.onStop()
        vm.editMusicPlayer.pause()
        // Pausing before reset means the player is stopped when the sheet leaves the screen;
        // onStart starts it again.
        vm.editMusicPlayer.reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.editTrackDoneBtn.setOneFirePerIntervalClickListener {
            dismiss()
        }
        binding.editTrackCloseBtn.setOneFirePerIntervalClickListener {
            dismiss()
        }
        setupRecycler()
        observeData()
    }

    private fun observeData() {
        vm.getSelectedEffectData().observe(viewLifecycleOwner) { musicEffectData ->
            musicEffectData?.let { effect ->
                binding.editTrackTitle.setText(effect.sourceTitle)
                // Runs on every non-null emission, so re-selecting an effect restarts playback
                // with the new settings.
                playEffect(effect)
            }
        }
        vm.timelineItems.nonNull().observe(viewLifecycleOwner) { list ->
            updateEffects(list)
        }
    }

    private fun setupRecycler() {
        binding.editTrackEqualizerRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = this@MusicTrackEditorFragment.adapter
            // With no animator, items are not animated when a new list is submitted.
            itemAnimator = null
        }
    }

    private fun expandBottomSheet(dialog: Dialog) {
        val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet?.let {
            it.requestLayout()
            // Turning off hiding stops the user from swiping the sheet away.
            BottomSheetBehavior.from(it).isHideable = false
        }
    }

    private fun playEffect(effect: EditorMusicEffect) {
        val player = vm.editMusicPlayer
        // A player that is still playing is paused and released before it is prepared again; a
        // stopped player is prepared without a release.
        if (player.isPlaying()) {
            player.pause()
            player.release()
        }

        player.prepare(requireContext().applicationContext, effect)
        player.setPositionRange(effect.getPositionRange())
        player.setFadeEffect(effect.fadeEffect)
        player.start()
    }

    private fun updateEffects(list: List<EffectListItem>) {
        // An empty list hides the recycler view rather than showing a blank strip.
        binding.editTrackEqualizerRecyclerView.isVisible = list.isNotEmpty()
        adapter.submitList(list)
        // The target is the first item that is checked or of Default type, e.g. [A, B(checked), C]
        // gives 1; when no item matches, it falls back to 0.
        val selectedIndex = list
            .firstOrNull {
                it.checkableEffect.checked ||
                        it.type == EqualizerItemType.Default
            }?.let {
                list.indexOf(it)
            } ?: 0
        binding.editTrackEqualizerRecyclerView.scrollToPosition(selectedIndex)
    }
}
