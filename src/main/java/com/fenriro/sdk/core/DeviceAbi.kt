package com.fenriro.sdk.core

/**
 * CPU ABI reported by the native core library (HardwareCapabilitiesDetector.getAbi).
 */
enum class DeviceAbi {
    ARM_V7,
    ARM_V8,
    X86,
    X86_64,
    UNKNOWN
}
