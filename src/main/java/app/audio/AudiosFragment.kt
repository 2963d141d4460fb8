/*
 * Shows a full-height bottom sheet that lists audio tracks from device storage or a server, lets
 * the user preview, seek and download a track, and passes the downloaded track's Uri and name back
 * through a callback. Tab clicks, row clicks and permission results write into AudiosViewModel.
 * The screen reacts only through coroutines in addObservers, which collect the view model's flows
 * while the fragment is at least STARTED and push the values into TrackAdapter and the empty-state
 * views. One lazily built AudioPlayer2 plays previews and feeds slider progress back into the same
 * adapter.
 */
package app.audio

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButtonToggleGroup
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R
import app.databinding.FragmentAudiosBinding
import app.ads.AdConfig
import util.ToastUtil
import util.hide
import util.setVisible
import util.show
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AudiosFragment : BottomSheetDialogFragment() {
    companion object {
        /**
         * A sheet that the framework re-created, after a rotation for example, gets the callback
         * again instead of a second sheet being shown.
         */
        fun show2(manager: FragmentManager, callBack: (Uri, String) -> Unit) {
            // Looks the sheet up by the same tag that the else branch passes to show(), so both
            // strings must stay identical.
            val restored = manager.findFragmentByTag("AudiosFragment") as AudiosFragment?
            if (restored != null) {
                restored.callBack = callBack
            } else {
                val audiosFragment = AudiosFragment()
                audiosFragment.callBack = callBack
                audiosFragment.show(manager, "AudiosFragment")
            }
        }
    }

    /**
     * The default does nothing, so a finished download is dropped unless show2 has set a callback.
     * A lambda field is not part of saved fragment state, which is why show2 sets it again on a
     * restored sheet.
     */
    private var callBack: (Uri, String) -> Unit = { _, _ -> }

    /**
     * READ_MEDIA_AUDIO applies from API 33 (TIRAMISU), so the permission that is checked and
     * requested depends on the running OS.
     */
    private val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Manifest.permission.READ_MEDIA_AUDIO
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }

    /**
     * Inflated lazily from the fragment's context rather than into the container, and kept for the
     * fragment's whole lifetime; onCreateView returns this same root each time.
     */
    private val binding by lazy { FragmentAudiosBinding.inflate(LayoutInflater.from(context)) }
    private val viewModel by viewModels<AudiosViewModel>()
    /**
     * Works as a toggle: tapping the row whose index equals progress stops playback and resets
     * progress. Tapping any other row plays its mediaSource and records that index, so tapping row
     * 3 while row 1 plays switches playback to row 3.
     */
    private val audioSelectListener = { idx: Int, item: AudioTrack ->
        if (idx == viewModel.progress.value) {
            downloader.stop2()
            viewModel.resetProgress()
        } else {
            downloader.playUrl(item.mediaSource)
            viewModel.setProgress(idx)
        }
    }


    /**
     * Same toggle rule for downloads: clicking the row whose index matches downloadIndex cancels
     * that download, and any other index starts a download into the app cache directory.
     */
    private val speedClickListener: (Int) -> Unit = { idx: Int ->
        if (idx == viewModel.downloadIndex.value) {
            viewModel.cancelDownload()
        } else {
            viewModel.downloadTrack(idx, requireContext().cacheDir)
        }
    }
    /**
     * Behaves exactly like speedClickListener; the adapter receives the two as separate arguments.
     */
    private val downloadClickListener: (Int) -> Unit = { idx: Int ->
        if (idx == viewModel.downloadIndex.value) {
            viewModel.cancelDownload()
        } else {
            viewModel.downloadTrack(idx, requireContext().cacheDir)
        }
    }

    /**
     * Builds a banner request sized to the screen width and loads it into the AdView made in
     * onViewCreated. loadAd returns Unit, so the elvis branch runs only when adView is null, not
     * when an ad fails to load.
     */
    private fun loadAdaptiveBanner() {
        val adRequest = AdRequest.Builder().build()
        val adSize = createAdSize()
        adView?.setAdSize(adSize)
        adView?.adUnitId = AdConfig.firstAdUnitId
        adView?.loadAd(adRequest) ?: run {
            Toast.makeText(requireContext(), "Adaptive Ad not Available", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Copies the given attribution text to the system clipboard as plain text and confirms with a
     * toast.
     */
    private val attributionCopyListener = { attrib: String ->
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("attribution", attrib)
        clipboard.setPrimaryClip(clip)
        ToastUtil.showToast(this@AudiosFragment, getString(R.string.copied_to_clipboard))
    }

    /**
     * Opens the system details page for this app, where the user can change its permissions; wired
     * to btnOpenSettings.
     */
    private fun openAppSettings(view: View) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireContext().packageName, null)
        intent.setData(uri)
        startActivity(intent)
    }


    /**
     * Slider positions from the adapter arrive in milliseconds and go straight to the player.
     */
    private val progressListener = { progressMs: Long ->
        downloader.seekTo2(progressMs)
    }
    /**
     * Registered in a field initializer so that registration happens before the fragment reaches
     * STARTED, as the Activity Result API requires.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        onPermissionResult(it)
    }
    /**
     * The toggle group also reports the button that becomes unchecked, so only the isChecked call
     * acts. Both tabs stop a playing preview and set progress to -1 before switching, so no row
     * stays marked as playing from the other list.
     */
    private val onTabChecked = { _: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean ->
        if (isChecked) {
            when (checkedId) {
                R.id.tabLocal -> {
                    viewModel.source.value = AudiosViewModel.AudioSource.LOCAL
                    if (downloader.isPlaying2) {
                        viewModel.progress.value = -1
                        downloader.stop2()
                    }
                    binding.noInternet
                        .setVisible(false)
                    // Local tracks load either at once or after the permission dialog answers,
                    // through onPermissionResult.
                    requestStoragePermission()
                }

                R.id.tabServer -> {
                    viewModel.source.value = AudiosViewModel.AudioSource.SERVER
                    if (downloader.isPlaying2) {
                        viewModel.progress.value = -1
                        downloader.stop2()
                    }
                    binding.noStoragePermission.setVisible(false)
                    viewModel.loadServerAudios()
                }
            }
        }
    }

    /**
     * A denial sets the Failed state, which the loadState observer shows as the
     * noStoragePermission view.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            viewModel.loadLocalAudios()
        } else {
            viewModel.loadState.value = LoadState.Failed
        }
    }

    private fun requestStoragePermission() {
        val context = requireContext()

        // Inside run, this is the Boolean from checkPermission: if granted, tracks load at once,
        // otherwise the launcher asks and onPermissionResult continues.
        ToastUtil.checkPermission(context, permission).run {
            if (this) {
                viewModel.loadLocalAudios()
                binding.noStoragePermission.setVisible(false)
            } else {
                permissionLauncher.launch(permission)
            }
        }
    }

    // Stretches the bottom sheet to the visible window height.
    private fun adjustSheetHeight(view: View) {
        val rectangle = Rect()
        val w = requireActivity().window
        w.decorView.getWindowVisibleDisplayFrame(rectangle)
        // Multiplying by 1f keeps the full height; for example, a 2000 px frame gives 2000 px.
        // Setting both the layout height and the peek height to this value makes the collapsed
        // sheet as tall as the expanded one.
        val height = (rectangle.height() * 1f).toInt()
        dialog?.let {
            // design_bottom_sheet is the Material container that holds this fragment's view; the
            // !! throws if the dialog lacks it.
            val bottomSheet = it.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val layoutParams: ViewGroup.LayoutParams = bottomSheet.layoutParams
            layoutParams.height = height
            val bsb = BottomSheetBehavior.from(bottomSheet)
            bsb.peekHeight = height
            view.requestLayout()
        }
    }

    /**
     * Each listener passed in is one of the fields above. The adapter is built on first use,
     * either in onViewCreated or by a player callback.
     */
    private val adapter: TrackAdapter by lazy {
        TrackAdapter(progressListener, speedClickListener, downloadClickListener, audioSelectListener, attributionCopyListener)
    }
    /**
     * Built on first use because requireContext() needs an attached fragment. Of the callbacks,
     * the second turns the adapter's progress display on, the third turns it off and sets the
     * slider maximum, the fourth forwards a playback position, and the first and last do nothing.
     */
    private val downloader: AudioPlayer2 by lazy {
        AudioPlayer2(requireContext(), {}, { adapter.setShowProgress(true) }, {
            adapter.setShowProgress(false)
            adapter.setSliderMax(it)
        }, { adapter.setPlaybackPosition(it) }, {})
    }


    private var adContainer: FrameLayout? = null
    private var adView: AdView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released in onDestroy, matching the lazy field that lives as long as the fragment rather
        // than its view.
        downloader.release()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Any dismissal, including the dismiss() after a completed download, also finishes the
        // host activity.
        requireActivity().finish()
    }

    private fun createAdSize(): AdSize {
        val display = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        // Anchored adaptive banners take a width in dp, so pixel width is divided by density; for
        // example, 1080 px at density 2.75 gives 392 dp.
        val adWidth = (widthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth)
    }

    override fun onPause() {
        super.onPause()
        // Stops any preview when the sheet leaves the foreground and clears the adapter's
        // highlighted row.
        downloader.stop2()
        adapter.setSelectedPosition(-1)
    }

    override fun onResume() {
        super.onResume()
        // Reloads local tracks on return, for example after the permission was granted in app
        // settings, but only while the local tab is active and the permission is held.
        if (viewModel.source.value == AudiosViewModel.AudioSource.LOCAL) {
            val context = requireContext()
            if (ToastUtil.checkPermission(context, permission)) {
                viewModel.loadLocalAudios()
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustSheetHeight(view)
        (requireView().parent as View).also {
            val bsb = BottomSheetBehavior.from(it)
            bsb.state = BottomSheetBehavior.STATE_EXPANDED
            bsb.isHideable = false
        }
        adContainer = binding.adContainer
        // A new AdView is added to the container each time the view is created, before the banner
        // is loaded into it.
        val newAdView = AdView(requireContext())
        adView = newAdView
        adContainer?.addView(newAdView)
        loadAdaptiveBanner()
        // Row animations are off, so frequent selection and progress updates redraw rows without
        // animating them.
        binding.rvAudios.itemAnimator = null
        binding.rvAudios.adapter = adapter
        binding.btnOpenSettings.setOnClickListener { openAppSettings(it) }
        binding.tabGroup.addOnButtonCheckedListener(onTabChecked)

        addObservers()
    }

    fun addObservers() {
        // Each flow gets its own coroutine because collectLatest suspends for as long as the flow
        // runs. repeatOnLifecycle cancels every collector below STARTED and restarts it on the
        // next start.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.source.collectLatest { source ->
                    when (source) {
                        AudiosViewModel.AudioSource.LOCAL -> {
                            binding.tvLocal.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                            binding.tvServer.setTextColor(ResourcesCompat.getColor(resources, R.color.gray, null))
                        }

                        AudiosViewModel.AudioSource.SERVER -> {
                            binding.tvLocal.setTextColor(ResourcesCompat.getColor(resources, R.color.gray, null))
                            binding.tvServer.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                        }

                        else -> {}
                    }
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.progress.collectLatest {
                    adapter.setSelectedPosition(it)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.downloadIndex.collectLatest {
                    adapter.setPlayingPosition(it)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.tracks.collectLatest { tracks ->
                    adapter.submitList(tracks)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each state shows exactly one of the four views and hides the other three: Idle
                // shows noInternet and Failed shows noStoragePermission.
                viewModel.loadState.collectLatest { loadState ->
                    when (loadState) {
                        LoadState.Loaded -> {
                            binding.rvAudios.show()
                            hide(binding.noInternet, binding.loader, binding.noStoragePermission)
                        }

                        LoadState.Loading -> {
                            binding.loader.show()
                            hide(binding.rvAudios, binding.noInternet, binding.noStoragePermission)
                        }

                        LoadState.Idle -> {
                            binding.noInternet.show()
                            hide(binding.rvAudios, binding.loader, binding.noStoragePermission)
                        }

                        LoadState.Failed -> {
                            binding.noStoragePermission.show()
                            hide(binding.rvAudios, binding.loader, binding.noInternet)
                        }
                    }
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A completed download passes its uri and track to the callback and closes the
                // sheet, which through onDismiss also finishes the activity. StopDownload only
                // shows a failure toast.
                viewModel.events.collectLatest { event ->
                    if (event is AudiosViewModel.AudioEvent.DownloadCompletedEvent) {
                        callBack(event.uri, event.track)
                        dismiss()
                    } else if (event == AudiosViewModel.AudioEvent.StopDownload) {
                        ToastUtil.showToast(this@AudiosFragment, getString(R.string.download_failed))
                    }
                }
            }
        }
    }
}
