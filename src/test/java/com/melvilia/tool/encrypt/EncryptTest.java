/*
 * Pins down the MD5 and RSA helpers. MD5 must give lowercase hex matching the standard test
 * vectors, both for text and for a file holding the same bytes. The RSA envelope must split the
 * UTF-8 text into 117-byte blocks, encrypt each block to 128 bytes and decrypt back to the input.
 */
package com.melvilia.tool.encrypt;

import static org.junit.Assert.assertEquals;

import com.melvilia.tool.download.utils.FileMD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class EncryptTest {

    @Test
    public void md5IsLowerHexOfUtf8ForTextAndFile() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Encrpty_MD5.getMd5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Encrpty_MD5.getMd5(""));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "abc.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        assertEquals(Encrpty_MD5.getMd5("abc"), FileMD5Utils.getFileMD5(file));
    }

    @Test
    public void rsaEnvelopeCutsTextInto117ByteBlocksAndRoundTrips() throws Exception {
        Encrypt_RAS rsa = Encrypt_RAS.getInstance();
        String[] texts = {"", "x", new String(new char[117]).replace('\0', 'a'),
                new String(new char[118]).replace('\0', 'a'), new String(new char[100]).replace('\0', '钱')};
        // Expected block counts: 0 bytes gives 0 blocks, 1 and 117 bytes give 1, and 118 bytes
        // give 2. 100 three-byte UTF-8 characters (300 bytes) give ceil(300/117) = 3. The
        // Base64-decoded cipher is therefore 0, 128, 128, 256 or 384 bytes long.
        int[] blocks = {0, 1, 1, 2, 3};
        for (int i = 0; i < texts.length; i++) {
            String cipher = rsa.encryptByPublicKeyNew(texts[i]);
            assertEquals(texts[i], blocks[i] * 128, Base64.getDecoder().decode(cipher).length);
            assertEquals(texts[i], rsa.decryptByPrivateKeyNew(cipher));
        }
    }
}
