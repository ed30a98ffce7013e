/*
 * Keeps one shared instance that holds an RSA public key and private key, both parsed from the
 * Base64 constants on the first getInstance. encryptByPublicKeyNew turns UTF-8 text into Base64
 * ciphertext, and decryptByPrivateKeyNew reverses that. Both feed doFinalByBlock, which runs one
 * doFinal per fixed-size chunk and joins the outputs. Each call makes its own Cipher, so the
 * shared instance passes no cipher state between calls.
 */
package com.melvilia.tool.encrypt;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 请求加密: 公钥加密请求, 私钥解密服务器返回。
 * 1024位密钥, RSA/ECB/PKCS1Padding, 明文按117字节分段加密, 密文按128字节分段解密, 结果Base64(NO_WRAP)。
 */
public class Encrypt_RAS {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * 117 is the 128-byte block of a 1024-bit key minus the 11 bytes that PKCS#1 v1.5 padding
     * takes; a longer chunk would not fit in one block.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    /**
     * Each encrypted chunk comes out exactly 128 bytes long, so ciphertext is split at 128 to
     * decrypt each chunk on its own.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** X.509 公钥 */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl72YbAfxHD6dhDZ7oEJq5hagtapdtip2wCyfa85UavzpoGm86AeX+eCoqkysRqvHkzKtYbE3xNxHeC1XgiCKAXuAuMuCn93YLnswf34eqF6x4paasE1TpnFnVY+YKYGbCUmwH88AHIsoTBxtSJO9xTBV9bOiLeL69yjGgPWWPCwIDAQAB";
    /** PKCS#8 私钥 */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgFYIuPHZHXzMnnL/GmPo3TBdwxYgbdUvY9yu65GmhHJS2yauBu/JuyvwdoD4l66JjeUSqVz9vGIk6bvTgN8Fx2EJcHPBwTn3D9t1Fl6rxquzY/nt6eTnAqdfzwMTVkgMyHi4jcjOgYUcCvpwWnbczSXW4Sw24AGXN3g9Rx0cl8HAkZ1GJ7XEdBCOGJReMUekwg/K6z+30//XeatDStxEp4n1VCfSiBFCUt+MxPOLZywvdRhvgPOFu6LDDPOKyiMYVlGM41piwDxxqXQUGrpWpyRPOkKcJA0oBBbPdEEgghDSIHbP+cANw0kb24mfG8QbwMBvEF6CEDwvoRRaFmAvuY8oOY9kLjen8jgoc35CIKQUAJ94nY4R8dNK6KMqNKN65u3+lqE8slpzalqJmkYj9jPLMJPgBWfnfkYlHxV2Zv7cvmdCJhfFa5CjObRFMaCrXFRQGJVF+m/BfvRegyTQQeZuLf4u8o4Q9wtTCGNQB1E7PurJnkdPSC+tgPPhMLFnUyCSsKy1USsfUcIlSL3EaKch8A6MbAndTXfBfcdnDAYFbw0LUltLEoVulCiFd39BRj0MOt9FdPfZUAIhhUGKN47bIun6T3FczFjHbIfhih5Jp1zD+GfEnIoWp3ki5UTtcH04/ccZ7Yasp1y8H/8ntcDGko7e1hd0O2z9hPBHfZzVVjvPoSjI0JWijkxYprZhruDmjYqGcB3FuWBkuf38QpSSmEHCo8ravcg9rq/HijbToQ6AkeBR/JPoDAXEST+dEPIKsd3cp5Qi/GEj0DS4yrMNhYiNtkIXPv+WN==";

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static Encrypt_RAS instance;
    private Key publicKey;
    private Key privateKey;

    private Encrypt_RAS() throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
    }

    public static synchronized Encrypt_RAS getInstance() {
        if (instance == null) {
            try {
                instance = new Encrypt_RAS();
            } catch (Exception e) {
                // A key-parsing failure is rethrown unchecked. instance stays null, so the next
                // call tries again.
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * 公钥分段加密, 返回Base64文本
     */
    public String encryptByPublicKeyNew(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // For example, 300 bytes are split into chunks of 117, 117 and 66. They give 3 × 128 = 384
        // bytes of ciphertext, which is 512 Base64 characters.
        byte[] out = doFinalByBlock(cipher, data.getBytes(UTF8), MAX_ENCRYPT_BLOCK);
        // NO_WRAP keeps the Base64 on one line, with no line breaks.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * 私钥分段解密Base64密文, 返回UTF-8文本
     */
    public String decryptByPrivateKeyNew(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // trim drops surrounding whitespace, and DEFAULT decoding accepts line breaks inside the
        // text. The 384-byte example decrypts as three 128-byte chunks.
        byte[] out = doFinalByBlock(cipher, Base64.decode(data.trim(), Base64.DEFAULT), MAX_DECRYPT_BLOCK);
        // Decoding to text only after all chunks are joined keeps a multibyte UTF-8 character
        // intact even when it was split across two chunks.
        return new String(out, UTF8);
    }

    private static byte[] doFinalByBlock(Cipher cipher, byte[] input, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An empty input makes no doFinal calls and returns an empty array, so encrypting "" gives
        // "".
        for (int offset = 0; offset < input.length; offset += block) {
            // One block per doFinal. Cipher resets after doFinal, so the same cipher object is
            // reused for the next chunk.
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }
}
