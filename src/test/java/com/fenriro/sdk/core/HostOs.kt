package com.fenriro.sdk.core

import android.system.Os
import java.io.FileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's Os has no dup (it answers null), and ExifInterface, which the app's ImageConverter
 * reads a picture's orientation with, dups the picture's descriptor. Tests that read a picture
 * through a descriptor name this shadow: dup opens the same file again (through this machine's
 * /proc), as the kernel's dup gives a second descriptor of it. It takes the place of Robolectric's
 * own Os shadow, whose lseek then answers as the host's libcore does.
 */
@Implements(Os::class)
class HostOs {
    companion object {
        @JvmStatic
        @Implementation
        fun dup(fd: FileDescriptor): FileDescriptor {
            val number = FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }.getInt(fd)
            return FileInputStream("/proc/self/fd/$number").fd
        }
    }
}
