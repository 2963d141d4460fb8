/*
 * Shows saved drafts in a grid, lets the user open a draft or remove one after confirmation, and
 * passes the chosen draft to a host handler. The view model publishes the draft list, which goes
 * to the adapter and switches between the grid and an empty-state view. It also publishes action
 * events, which either open the removal confirmation or forward the current draft to
 * resultHandler. Cell taps and options-menu choices only call the view model, and the fragment
 * acts when the matching event arrives. The handler is resolved in onAttach and cleared in
 * onDetach, and the binding exists only between onCreateView and onDestroyView.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.OnDraftResultHandler
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.getColumnsNumber
import com.fenriro.sdk.core.ui.EqualGridSpacingDecoration
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentDraftsBinding
import com.fenriro.sdk.veui.domain.DraftNameGenerator
import java.lang.ref.WeakReference
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Requirements
 * 1. Grid list
 * 2. Display each draft within the cell: an image, title, a duration
 * 3. Allow users to open a draft by pressing the cell
 * 4. Allow users to remove a draft
 */
class DraftsFragment : SdkBaseFragment() {

    companion object {
        const val TAG = "DraftsFragment"

        fun newInstance() = DraftsFragment()
    }

    /**
     * Built on first use, when the adapter is created in initView; requireActivity throws if the
     * fragment is not attached at that point.
     */
    private val imageLoader: ImageLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<ImageLoader> { parametersOf(requireActivity()) }
    }
    private val confirmationDialogProvider: ConfirmationDialogProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<ConfirmationDialogProvider>()
    }

    private val viewModel: DraftsViewModel by viewModel()
    /**
     * Created once per fragment instance and reused when the view is recreated; onDestroyView
     * detaches it from the old RecyclerView.
     */
    private val draftsAdapter: DraftAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DraftAdapter(
            imageLoader,
            durationFormatter,
            draftNameProvider,
            ::onDraftClicked,
            ::onDraftOptionsClicked
        )
    }
    var resultHandler: OnDraftResultHandler? = null
    private var _binding: FragmentDraftsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    private val durationFormatter: DurationFormatter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<DurationFormatter>(named("draftDurationFormatter"))
    }
    private val draftNameProvider: DraftNameGenerator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    private fun onDraftClicked(draft: Draft) {
        viewModel.setCurrentDraft(draft)
    }

    /**
     * anchorView is where the options dialog is positioned; the first callback opens the draft and
     * the second only requests removal, which is confirmed separately.
     */
    private fun onDraftOptionsClicked(draft: Draft, anchorView: View) {
        viewModel.draftOptionsDialogProvider.show(
            requireView(),
            anchorView,
            { viewModel.setCurrentDraft(draft) },
            { viewModel.sendDraftRemoveIntentEvent(draft) }
        )
    }

    /**
     * The draft is removed only on the positive answer; the negative answer does nothing.
     */
    private fun confirmDraftRemoval(draft: Draft) {
        confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = DraftAlertType.REMOVE,
            doOnPositive = {
                viewModel.removeDraft(draft)
            },
            doOnNegative = {
            }
        )
    }

    private fun initView() {
        binding.draftsBackView.setOneFirePerIntervalClickListener {
            activity?.onBackPressed()
        }

        binding.draftsRecyclerView.apply {
            // The column count comes from a theme attribute, so each host theme can change the
            // grid width.
            val columnsNumber = context.getColumnsNumber(R.attr.draftColumnsNumber)
            layoutManager = GridLayoutManager(context, columnsNumber)
            val spacing = resources.getDimensionPixelSize(R.dimen.grid_spacing)
            addItemDecoration(EqualGridSpacingDecoration(spacing))
            adapter = draftsAdapter
        }
    }

    private fun observeData() {
        // The lambda parameter is the whole list. An empty list hides the grid and shows the empty
        // description; any other list does the reverse.
        viewModel.draftsData.nonNull().observe(viewLifecycleOwner) { draft ->
            draftsAdapter.submitList(draft)
            binding.draftsEmptyDescriptionView.isVisible = draft.isEmpty()
            binding.draftsRecyclerView.isVisible = draft.isNotEmpty()
        }
        viewModel.draftActionData.nonNull().observe(viewLifecycleOwner) { event ->
            val action = event.contentIfNotHandled ?: return@observe
            when (action) {
                is DraftsViewModel.DraftAction.RemoveIntent -> confirmDraftRemoval(action.draft)
                is DraftsViewModel.DraftAction.CurrentChanged -> {
                    // If onAttach found no handler, the selection is dropped here without any
                    // error.
                    resultHandler?.handleCurrentDraftChanged(action.draft)
                }
            }
        }
    }

    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding.draftsTitleView)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment takes priority. If both it and the host context implement the
        // interface, the parent receives results. If neither does, the case is logged and the
        // handler stays null.
        resultHandler = if (parentFragment is OnDraftResultHandler) {
            parentFragment as OnDraftResultHandler
        } else if (this.context is OnDraftResultHandler) {
            this.context as OnDraftResultHandler
        } else {
            when {
                this.context == null -> Log.wtf(this::class.java.simpleName, "Fragment not attached to host")
                this.context != null -> Log.wtf(this::class.java.simpleName, "Can not get ${OnDraftResultHandler::class.java.simpleName} callback")
            }
            null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDraftsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter stops the long-lived adapter from keeping a reference to the
        // destroyed RecyclerView.
        binding.draftsRecyclerView.adapter = null
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the handler from outliving the fragment's attachment to its
        // host.
        resultHandler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        // Observers use viewLifecycleOwner, so they must be registered after the view exists, and
        // they stop when the view is destroyed.
        observeData()
    }
}
