/*
 * Round-trips the DES and RSA helpers and compares both Base64Utils classes with java.util.Base64.
 * It also checks ConvertUtils conversions, the MD5 signer's verify results and AESCipher's block
 * handling. DES is used with a string key and with a generated key. The RSA keys are rebuilt from
 * their Base64-encoded forms before use, so the encode and decode paths are tested too.
 */
package com.selmenix.mobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ls.artemis.mobile.rechargecardxiaoc.alipay.MD5;
import com.ls.pegasus.optimus.api.AESCipher;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DES and RSA (on the host's "BC" provider, built in on Android and registered by Robolectric), and the encoders. */
@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

    @Test
    public void desAndRsaKeysEncryptDecryptSignAndVerify() throws Exception {
        String secret = DESSecurityUtils.encrypt("充值 100 元", "key-1");
        assertEquals("充值 100 元", DESSecurityUtils.decrypt(secret, "key-1"));
        // DES works on 8-byte blocks, so three bytes plus padding fill exactly one block, as
        // checked below.
        byte[] raw = DESSecurityUtils.encrypt(new byte[]{1, 2, 3}, DESSecurityUtils.newKey());
        try {
            // Decrypting with a different string key is expected to fail when the padding is
            // removed.
            DESSecurityUtils.decrypt(secret, "key-2");
            fail();
        } catch (BadPaddingException expected) {
        }
        assertEquals(8, raw.length);

        KeyPair pair = RSASecurityUtils.generateKeyPair();
        PublicKey pub = RSASecurityUtils.getPublicKey(Base64Utils.encodeBase64(pair.getPublic().getEncoded()));
        // A private key rebuilt from its Base64 encoding must equal the original.
        assertEquals(pair.getPrivate(), RSASecurityUtils.getPrivateKey(Base64Utils.encodeBase64(pair.getPrivate().getEncoded())));
        byte[] text = new byte[300];
        Arrays.fill(text, (byte) 'x');
        byte[] sealed = RSASecurityUtils.encryptDataByPublicKey(text, pub);
        // The output length is a whole multiple of the modulus size, so this number depends on the
        // key size generateKeyPair uses.
        assertEquals(512, sealed.length);
        assertArrayEquals(text, RSASecurityUtils.decryptDataByPrivateKey(sealed, pair.getPrivate()));
        // Encrypting with the private key is reversed with the public key.
        byte[] signedByKey = RSASecurityUtils.encryptDataByPrivateKey("card".getBytes(), pair.getPrivate());
        assertEquals("card", new String(RSASecurityUtils.decryptDataByPublicKey(signedByKey, pub)));
        byte[] sign = RSASecurityUtils.sign(text, pair.getPrivate());
        assertTrue(RSASecurityUtils.verify(text, pub, sign));
        // The same signature fails to verify over different data.
        assertFalse(RSASecurityUtils.verify("other".getBytes(), pub, sign));
    }

    @Test
    public void encodersMatchTheirStandards() throws Exception {
        // Worked sizes: 56 and 57 bytes both encode to exactly 76 characters, a single MIME line,
        // while 100 bytes encodes to 136 characters, which the line form splits over two lines; 0,
        // 1 and 2 cover every padding case.
        for (int n : new int[]{0, 1, 2, 56, 57, 100}) {
            byte[] data = new byte[n];
            Arrays.fill(data, (byte) (n * 7));
            String plain = Base64.getEncoder().encodeToString(data);
            // The expected line form uses 76-character lines joined by "\n", with one more "\n" at
            // the end that both helpers add.
            String lines = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(data) + "\n";
            assertEquals(plain, Base64Utils.encodeBase64(data));
            assertEquals(plain, com.ls.artemis.mobile.iccard.utils.Base64Utils.encodeBase64(data));
            assertEquals(lines, Base64Utils.encodeBase64(data, true));
            assertEquals(lines, com.ls.artemis.mobile.iccard.utils.Base64Utils.encodeBase64(data, true));
            if (n > 0) {
                assertArrayEquals(data, Base64Utils.decodeBase64(lines));
                assertArrayEquals(data, com.ls.artemis.mobile.iccard.utils.Base64Utils.decodeBase64(lines));
            }
        }
        assertEquals(12, ConvertUtils.convertTo("12", int.class));
        assertEquals(2.5, ConvertUtils.convertTo("2.5", Double.class));
        assertEquals(true, ConvertUtils.convertTo("true", boolean.class));
        // Converting to a char, primitive or boxed, takes the first character of the string.
        assertEquals('a', ConvertUtils.convertTo("abc", char.class));
        assertEquals('a', ConvertUtils.convertTo("abc", Character.class));
        assertEquals((byte) 5, ConvertUtils.convertTo("5", byte.class));
        try {
            // A non-numeric string throws NumberFormatException instead of giving a default.
            ConvertUtils.convertTo("x1", long.class);
            fail();
        } catch (NumberFormatException expected) {
        }

        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.sign("", "", null));
        // A signature made with k1 verifies with k1, but fails with k2 or when the signature is
        // null.
        String sign = MD5.sign("amount=100&card=c-1", "k1", "utf-8");
        assertTrue(MD5.verify("amount=100&card=c-1", sign, "k1", "utf-8"));
        assertFalse(MD5.verify("amount=100&card=c-1", sign, "k2", "utf-8"));
        assertFalse(MD5.verify("amount=100&card=c-1", null, "k1", "utf-8"));

        byte[] sealed = AESCipher.encrypt(new byte[0]);
        // BigInteger(1, ...) with %032x prints the 16 bytes as 32 hex digits, keeping leading
        // zeros.
        assertEquals("66e94bd4ef8a2c3b884cfa59ca342b2e", String.format("%032x", new java.math.BigInteger(1, sealed)));
        byte[] frame = "frame-17".getBytes(StandardCharsets.US_ASCII);
        // "frame-17" is 8 ASCII bytes, and it comes back as 16 bytes: the original 8 followed by 8
        // zero bytes.
        assertArrayEquals(Arrays.copyOf(frame, 16), AESCipher.decrypt(AESCipher.encrypt(frame)));
        // With a 5-byte first argument, the two-argument encrypt returns null rather than
        // throwing.
        assertNull(AESCipher.encrypt(new byte[5], frame));
    }
}
