/*
 * Checks the Compression helpers and the progress bar's label under Robolectric. Long, repetitive
 * text must shrink and restore exactly, while short text comes back as its raw bytes. Bytes that
 * are not compressed data must pass through decompress unchanged.
 */
package com.zy.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompressionTest {

    @Test
    public void longTextIsDeflatedAndRestoredShortTextStaysRaw() {
        StringBuilder sb = new StringBuilder();
        // Builds 50 copies of "AdsIntro-0" to "AdsIntro-4", each 10 characters, so 500 characters
        // in all. The repetition is what lets the output come out shorter.
        for (int i = 0; i < 50; i++) {
            sb.append("AdsIntro-").append(i % 5);
        }
        String text = sb.toString();
        byte[] packed = Compression.getGZipCompressed(text);
        assertTrue(packed.length < text.getBytes().length);
        assertEquals(text, new String(Compression.getGZipUncompress(packed)));

        // A short input is expected back as its plain bytes, not packed.
        assertArrayEquals("short".getBytes(), Compression.getGZipCompressed("short"));
        assertArrayEquals(text.getBytes(), Compression.decompress(Compression.compress(text.getBytes())));
    }

    @Test
    public void malformedInputComesBackUnchanged() {
        byte[] junk = {1, 2, 3, 4};
        // These four bytes are not valid compressed data, so decompress must return its input as
        // it is.
        assertArrayEquals(junk, Compression.decompress(junk));
    }

    @Test
    public void progressBarShowsPercentOfItsMax() {
        MyProgressBar bar = new MyProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(200);
        // 50 out of a max of 200 is 25 percent, so the text field must read "25%".
        bar.updateProgress(50);
        assertEquals("25%", bar.text);
    }
}
