package com.fenriro.sdk.core

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

/** Hardware class: known devices, then the SoC, then the GPU, then the ABI the native core library reports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HardwareCapabilitiesDetectorTest {

    @Test
    fun classComesFromDeviceThenSocThenGpuThenTheAbiOfThisMachine() {
        // Neither the device, the SoC nor the GPU is listed: the ABI decides, and this machine's is known.
        assertNotEquals(HardwareClass.PERF_C0_NOT_SUPPORTED, HardwareCapabilitiesDetector.getHardwareClass(null))
        assertEquals(HardwareClass.PERF_C5_HIGHEST, HardwareCapabilitiesDetector.getHardwareClass("Adreno (TM) 640"))
        assertEquals(HardwareClass.PERF_C4_HIGH, HardwareCapabilitiesDetector.getHardwareClass("Adreno (TM) 618"))

        ShadowBuild.setHardware("samsungexynos9810")
        assertEquals(HardwareClass.PERF_C4_HIGH, HardwareCapabilitiesDetector.getHardwareClass("Adreno (TM) 640"))

        ShadowBuild.setModel("Redmi 6A")
        assertEquals(HardwareClass.PERF_C1_LOWEST, HardwareCapabilitiesDetector.getHardwareClass("Adreno (TM) 640"))
    }
}
