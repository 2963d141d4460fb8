/*
 * Assigns the device a HardwareClass performance tier by trying four sources in a fixed order and
 * returning the first answer. It checks a table of known device names, then SoC names matched
 * against Build.HARDWARE, then GPU names matched against the GL renderer string the caller passes
 * in. If none match, it falls back to the CPU ABI reported by native code combined with the core
 * count. The tables are static and filled once at class load, every name match is a
 * case-insensitive substring test done by check, and the class cannot be instantiated.
 */
package com.fenriro.sdk.core;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public class HardwareCapabilitiesDetector {

    static final String TAG = "HardwareCapDetector";
    private static final Map<String, HardwareClass> DEVICES = new HashMap<>();
    /**
     * Each key is a pair of substrings that must both occur somewhere in the source for the entry
     * to match.
     */
    private static final Map<Pair<String, String>, HardwareClass> SOC_LIST = new HashMap<>();
    private static final Map<Pair<String, String>, HardwareClass> GPU_LIST = new HashMap<>();

    // Devices matched by hardware, board, device or model name
    static {
        DEVICES.put("SM-A105F", HardwareClass.PERF_C3_MEDIUM);
        DEVICES.put("SM-J260F", HardwareClass.PERF_C1_LOWEST);
        DEVICES.put("Redmi 6A", HardwareClass.PERF_C1_LOWEST);

        DEVICES.put("exynos7580", HardwareClass.PERF_C0_NOT_SUPPORTED);
        DEVICES.put("a5xelte", HardwareClass.PERF_C0_NOT_SUPPORTED);
        DEVICES.put("SM-A510F", HardwareClass.PERF_C0_NOT_SUPPORTED);
    }

    // SoCs matched by Build.HARDWARE
    static {
        SOC_LIST.put(new Pair<>("exynos", "8895"), HardwareClass.PERF_C4_HIGH);
        SOC_LIST.put(new Pair<>("exynos", "9810"), HardwareClass.PERF_C4_HIGH);
        SOC_LIST.put(new Pair<>("exynos", "9820"), HardwareClass.PERF_C4_HIGH);
        SOC_LIST.put(new Pair<>("exynos", "990"), HardwareClass.PERF_C5_HIGHEST);

        SOC_LIST.put(new Pair<>("kirin", "970"), HardwareClass.PERF_C4_HIGH);
        SOC_LIST.put(new Pair<>("kirin", "980"), HardwareClass.PERF_C4_HIGH);
        SOC_LIST.put(new Pair<>("kirin", "990"), HardwareClass.PERF_C5_HIGHEST);
    }

    // GPUs matched by the GL renderer string
    static {
        GPU_LIST.put(new Pair<>("adreno", "512"), HardwareClass.PERF_C4_HIGH);
        GPU_LIST.put(new Pair<>("adreno", "530"), HardwareClass.PERF_C4_HIGH);
        GPU_LIST.put(new Pair<>("adreno", "540"), HardwareClass.PERF_C4_HIGH);
        // Adds 30 entries, adreno 610 through 639, all at the high tier.
        for (int i = 610; i < 640; ++i) {
            GPU_LIST.put(new Pair<>("adreno", Integer.toString(i)), HardwareClass.PERF_C4_HIGH); //adreno High Tier
        }
        GPU_LIST.put(new Pair<>("adreno","640"), HardwareClass.PERF_C5_HIGHEST);
        GPU_LIST.put(new Pair<>("adreno","650"), HardwareClass.PERF_C5_HIGHEST);
        GPU_LIST.put(new Pair<>("mali","g78"), HardwareClass.PERF_C5_HIGHEST);
    }

    static {
        // Static blocks run in textual order, so the tables are filled before the library loads.
        // If loading fails, class initialization fails and no method here can be called.
        System.loadLibrary("native-core-sdk");
    }

    @NonNull
    private static native DeviceAbi getAbi();

    private HardwareCapabilitiesDetector() {
        // Throwing, rather than only being private, also blocks instantiation through reflection.
        throw new AssertionError("Constructor invocation is not allowed!");
    }

    private static HardwareClass getClassFromDevices() {
        // HashMap iteration order is unspecified, so if several keys match, which tier is returned
        // does not follow insertion order. Example: Build.MODEL "SM-A105FN" contains "sm-a105f"
        // after lowercasing, which gives PERF_C3_MEDIUM.
        for (Map.Entry<String, HardwareClass> entry : DEVICES.entrySet()) {
            String key = entry.getKey();
            if (check(Build.HARDWARE, key) ||
                    check(Build.BOARD, key) ||
                    check(Build.DEVICE, key) ||
                    check(Build.MODEL, key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Nullable
    private static HardwareClass getClassByMap(String renderer, Map<Pair<String, String>, HardwareClass> m) {
        // A null renderer skips the loop and yields null, so getHardwareClass falls through to the
        // next step.
        if (renderer != null) {
            for (Map.Entry<Pair<String, String>, HardwareClass> entry : m.entrySet()) {
                Pair<String, String> key = entry.getKey();
                // Both halves must be substrings: Build.HARDWARE "exynos9810" contains both
                // "exynos" and "9810", which gives PERF_C4_HIGH.
                if (check(renderer, key.first, key.second)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    @NonNull
    public static HardwareClass getHardwareClass(@Nullable String renderer) {
        DeviceAbi deviceAbi = getAbi();
        int cores = Runtime.getRuntime().availableProcessors();

        //Collect info about device
        StringBuilder log = new StringBuilder();
        log.append("Hardware.BOARD = ").append(Build.BOARD);
        log.append("Hardware.HARDWARE = ").append(Build.HARDWARE);
        log.append("Hardware.DEVICE = ").append(Build.DEVICE);
        log.append("Hardware.MODEL = ").append(Build.MODEL);
        log.append("Hardware.MANUFACTURER = ").append(Build.MANUFACTURER);
        log.append("Hardware.BRAND = ").append(Build.BRAND);
        log.append("Hardware.ABI = ").append(deviceAbi.toString());
        log.append("Hardware.Cores = ").append(cores);
        log.append("Hardware.Renderer = ").append(renderer);

        //Check device by model name
        HardwareClass result = getClassFromDevices();
        if (result != null) {
            return result;
        }
        //Check device by SOC
        result = getClassByMap(Build.HARDWARE, SOC_LIST);
        if (result != null) {
            return result;
        }

        //check device by GPU
        result = getClassByMap(renderer, GPU_LIST);
        if (result != null) {
            return result;
        }

        //Check perf class by abi
        switch (deviceAbi) {
            case ARM_V7:
                if (cores < 4) {
                    return HardwareClass.PERF_C0_NOT_SUPPORTED;
                } else if (cores < 8) {
                    if(isARMv8In32BitMode()){
                        return HardwareClass.PERF_C1_LOWEST;
                    }
                    return HardwareClass.PERF_C0_NOT_SUPPORTED;
                }
                break;
            case ARM_V8:
                if (cores >= 8) {
                    return HardwareClass.PERF_C3_MEDIUM;
                }
                break;
            case X86:
            case X86_64:
                return HardwareClass.PERF_C1_LOWEST;
            default:
                return HardwareClass.PERF_C0_NOT_SUPPORTED;
        }
        return HardwareClass.PERF_C2_LOW;
    }

    private static boolean isARMv8In32BitMode() {
        // Reads /proc/cpuinfo line by line, and a line like "CPU architecture: 8" or a processor
        // line naming AArch64 returns true. Any exception, such as an unreadable file, ends the
        // scan and returns false.
        try (Scanner s = new Scanner(new File("/proc/cpuinfo"))) {
            while (s.hasNextLine()) {
                String text = s.nextLine().toLowerCase(Locale.ENGLISH);

                if (text.contains("cpu") && text.contains("architecture") && text.contains("8")) {
                    return true;
                }

                if (text.contains("processor") && text.contains("aarch64")) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return false;
    }

    private static boolean check(@Nullable String source, String... items) {
        // A null or empty source never matches. With no items and a non-empty source the method
        // returns true.
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        source = source.toLowerCase(Locale.ENGLISH);
        for (String i : items) {
            if (!source.contains(i.toLowerCase(Locale.ENGLISH))) {
                return false;
            }
        }
        return true;
    }
}
