/*
 * Displays the music library error layout for a MusicLibraryAction passed in through its
 * arguments. newInstance stores the action in a bundle, and onCreate reads it back as a
 * Parcelable. An instance made with the no-argument constructor therefore has a null action.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.databinding.FragmentErrorMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ErrorMusicLibraryFragment: Fragment() {
    companion object {
        private const val ARG_ACTION = "arg_action"

        private const val TAG = "ErrorMusicLibraryFragm"

        fun newInstance(action: MusicLibraryViewModel.MusicLibraryAction): ErrorMusicLibraryFragment {
            return ErrorMusicLibraryFragment().apply {
                arguments = bundleOf(ARG_ACTION to action)
            }
        }
    }

    /**
     * Obtained with Koin's sharedViewModel, so it is scoped to the hosting activity rather than to
     * this fragment.
     */
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    private var _binding: FragmentErrorMusicLibraryBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView. Reading it outside that window throws.
     */
    private val binding: FragmentErrorMusicLibraryBinding get() = _binding!!
    private var action: MusicLibraryViewModel.MusicLibraryAction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        action = (arguments?.getParcelable(ARG_ACTION))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentErrorMusicLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared here so the fragment does not hold on to the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
