package com.fenriro.sdk.core;

import android.content.res.AssetManager;
import java.io.IOException;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The host lists an apk's asset folder with the files of its subfolders too ("Quote/config.json"
 * beside "Quote"), where a device lists the folder's own entries only; so the bundled masks, each a
 * folder, would not be found. Every test runs with this shadow (robolectric.properties):
 * AssetManager.list names each entry of the folder once, as a device does. The rest is
 * Robolectric's own AssetManager shadow.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class HostAssetManager extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        return names == null ? null : Arrays.stream(names).map(name -> name.split("/", 2)[0]).distinct().toArray(String[]::new);
    }
}
