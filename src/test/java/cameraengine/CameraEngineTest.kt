/*
 * Builds a CameraEngine on the application context, an effect player manager and a
 * picture-in-picture provider, then checks the camera it hands out. The first test calls provide
 * twice, then clear, then provide again, so the order of those calls is what it checks. The second
 * test asks a newly built engine's camera whether it can apply AR effects.
 */
package cameraengine

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fenriro.android.sdk.camera.CameraSdkManager
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.ve.pip.ExoPlayerPictureInPictureProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The camera screen's engine is the Camera2 stack: one engine until it is cleared. Without the
 * native effect player the engine applies no AR effects, which hides masks and beauty.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraEngineTest {

    /**
     * Each size the manager asks for is the first Exact resolution, so no test depends on
     * device-specific size choices.
     */
    private val resolution = object : MediaResolutionProvider {
        override fun provideOptimalTrimmerVideoSize() = VideoResolution.Exact.values().first()
        override fun provideOptimalEditorVideoSize() = VideoResolution.Exact.values().first()
        override fun provideOptimalSlideShowVideoSize() = VideoResolution.Exact.values().first()
        override fun provideMaxFastTrimmerVideoSize() = VideoResolution.Exact.values().first()
        override fun provideOptimalCameraPreviewSize() = VideoResolution.Exact.values().first()
    }

    /**
     * Each call builds a new engine, so a camera cached by one test never reaches another.
     */
    private fun engine() = CameraEngine(
        applicationContext = ApplicationProvider.getApplicationContext(),
        arEffectPlayerProvider = SimpleEffectPlayerManager(
            MediaSizeResolver.MediaSizeResolverImpl(),
            resolution,
            object : AspectRatioProvider {
                override fun provide() = AspectRatio(9.0 / 16.0)
            }
        ),
        pictureInPictureProvider = ExoPlayerPictureInPictureProvider()
    )

    @Test
    fun oneCamera2EngineUntilCleared() {
        val engine = engine()
        val camera = engine.provide()

        assertTrue(camera is CameraSdkManager)
        // A second provide returns the cached camera rather than building a new one.
        assertSame(camera, engine.provide())

        // After clear, the next provide must build a new camera.
        engine.clear()

        assertNotSame(camera, engine.provide())
    }

    @Test
    fun withoutTheNativeEffectPlayerNoArEffectsApply() {
        // Checked on a fresh engine's first camera.
        assertFalse(engine().provide().canApplyArEffects())
    }
}
