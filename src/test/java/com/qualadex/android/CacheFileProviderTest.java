package com.qualadex.android;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The screenshot that the support email attaches is served from the cache directory at the URI the code names.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheFileProviderTest {

    @Test
    public void servesTheScreenshotFromTheCacheDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "screenshot"))) {
            out.write(png);
        }
        // Utils.SupportEmailIntentBuilder's URI ("...cache" + "/" + "/screenshot") and FlashcardContainerFragment's.
        for (String uri : new String[] {"content://com.qualadex.crc.cache//screenshot", "content://com.qualadex.crc.cache/screenshot"}) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
                assertArrayEquals(png, in.readAllBytes());
            }
        }
    }
}
