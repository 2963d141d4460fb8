package com.fenriro.sdk.core;

import android.graphics.ImageDecoder;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The host decodes no picture file on SDK 35: ImageView.setImageURI reaches ImageDecoder's
 * nCreate(FileDescriptor, long, ...), which Robolectric's image decoder shadow lacks, and the view
 * is handed no decoder. Tests that show a picture file (a sticker's GIF on the timeline) name this
 * shadow: the file's bytes are decoded as that shadow decodes a picture in memory.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class HostImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source)
            throws IOException {
        byte[] data = new FileInputStream(fd).readAllBytes();
        return nCreate(data, 0, data.length, preferAnimation, source);
    }
}
