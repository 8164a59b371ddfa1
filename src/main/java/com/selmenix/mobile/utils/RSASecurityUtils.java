/*
 * Offers RSA encryption, decryption, signing and key loading. Cipher, KeyFactory, KeyStore and
 * KeyPairGenerator instances come from the "BC" provider, while signatures and certificates use
 * the default providers. The ...Data... methods split long input into blocks sized from the static
 * key-size constants and call the single-block encrypt and decrypt methods for each block.
 * Ciphertext from one key of a pair is meant to be read back with the other. Keys can come from
 * Base64 PKCS#8 or X.509 text, from a PKCS12 keystore file or stream, or from an X.509 certificate
 * given as a file or as Base64.
 */
package com.selmenix.mobile.utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 非对称加密算法RSA算法组件 非对称算法一般是用来传送对称加密算法的密钥来使用的，相对于DH算法，RSA算法只需要一方构造密钥，不需交换双方都要构造密钥，
 * 简单一些，后来也陆续出现很多比较实用的非对称算法，如EIGamal算法等，不过一般都是基于DH或者RSA的变形
 * 
 * 
 */
public class RSASecurityUtils {

    public static final String KEY_ALGORITHM = "RSA";
    public static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * The "BC" provider must be registered with java.security.Security before any method that
     * passes it, or getInstance throws NoSuchProviderException.
     */
    public static final String KEY_PROVIDER = "BC";
    /**
     * Despite the constant's name, keystores are opened as PKCS12.
     */
    public static final String KEY_KEYSTORE_JKS = "PKCS12";

    public static int RSA_KEY_SIZE = 2048;
    /**
     * Computed once at class initialization: 2048/8 = 256 bytes per ciphertext block and 256-11 =
     * 245 plaintext bytes per block. Assigning RSA_KEY_SIZE later does not update either value, so
     * the chunking methods assume 2048-bit keys.
     */
    public static int MAX_CIPHER_LENGTH = RSA_KEY_SIZE / 8; // RSA密文分组大小
    public static int MAX_ENCRYPT_LENGTH = MAX_CIPHER_LENGTH - 11;// RSA最大加密明文大小(PKCS1填充占用11字节)

    /**
     * A new KeyFactory is created on every call; the cipher methods use it only for its algorithm
     * name.
     */
    private static KeyFactory getKeyFactory() throws Exception {
        return KeyFactory.getInstance(KEY_ALGORITHM, KEY_PROVIDER);
    }

    private static Cipher getCipher(String transformation) throws Exception {
        return Cipher.getInstance(transformation, KEY_PROVIDER);
    }

    public static KeyStore getKeyStore() throws Exception {
        return KeyStore.getInstance(KEY_KEYSTORE_JKS, KEY_PROVIDER);
    }

    public static KeyPairGenerator getKeyPairGenerator() throws Exception {
        return KeyPairGenerator.getInstance(KEY_ALGORITHM, KEY_PROVIDER);
    }

    /**
     * RSA 使用私钥加密数据
     * 
     * @param source
     * @param privateKey
     * 
     * @return
     * 
     * @throws Exception
     */
    public static byte[] encryptDataByPrivateKey(byte[] source, PrivateKey privateKey) throws Exception {
        int dataLength = source.length;//原数据字节长度
        byte[] encryptedData = null;
        // Input of at most 245 bytes takes the single-call path.
        if (dataLength > MAX_ENCRYPT_LENGTH) {
            int cipherTimes = 0;//执行加密次数
            // Ceiling division: 500 bytes gives 500/245 = 2 with remainder 10, so 3 blocks and a
            // 768-byte result.
            if (dataLength % MAX_ENCRYPT_LENGTH == 0) {
                cipherTimes = dataLength / MAX_ENCRYPT_LENGTH;
            } else {
                cipherTimes = (dataLength / MAX_ENCRYPT_LENGTH) + 1;
            }
            encryptedData = new byte[MAX_CIPHER_LENGTH * cipherTimes];
            for (int i = 0; i < cipherTimes; i++) {
                int beginIndex = i * MAX_ENCRYPT_LENGTH;
                int endIndex;
                // endIndex is inclusive, and the last block is clipped to the data. For 500 bytes
                // the blocks are 0–244, 245–489 and 490–499.
                if (beginIndex + MAX_ENCRYPT_LENGTH - 1 >= dataLength) {
                    endIndex = dataLength - 1;
                } else {
                    endIndex = beginIndex + MAX_ENCRYPT_LENGTH - 1;
                }

                //拆分最大限制长度加密
                byte[] temp = new byte[endIndex - beginIndex + 1];
                System.arraycopy(source, beginIndex, temp, 0, endIndex - beginIndex + 1);
                temp = encryptByPrivateKey(temp, privateKey);
                //拼接起来构成完整密文
                System.arraycopy(temp, 0, encryptedData, i * MAX_CIPHER_LENGTH, temp.length);
            }
        } else {
            encryptedData = encryptByPrivateKey(source, privateKey);
        }
        return encryptedData;
    }

    /**
     * RSA 使用公钥加密数据
     * 
     * @param source
     * @param publicKey
     * 
     * @return
     * 
     * @throws Exception
     */
    public static byte[] encryptDataByPublicKey(byte[] source, PublicKey publicKey) throws Exception {
        int dataLength = source.length;//原数据字节长度
        byte[] encryptedData = null;
        // Same block splitting as encryptDataByPrivateKey, with the public key used for each
        // block.
        if (dataLength > MAX_ENCRYPT_LENGTH) {
            int cipherTimes = 0;//执行加密次数
            if (dataLength % MAX_ENCRYPT_LENGTH == 0) {
                cipherTimes = dataLength / MAX_ENCRYPT_LENGTH;
            } else {
                cipherTimes = (dataLength / MAX_ENCRYPT_LENGTH) + 1;
            }
            encryptedData = new byte[MAX_CIPHER_LENGTH * cipherTimes];
            for (int i = 0; i < cipherTimes; i++) {
                int beginIndex = i * MAX_ENCRYPT_LENGTH;
                int endIndex;
                if (beginIndex + MAX_ENCRYPT_LENGTH - 1 >= dataLength) {
                    endIndex = dataLength - 1;
                } else {
                    endIndex = beginIndex + MAX_ENCRYPT_LENGTH - 1;
                }

                //拆分最大限制长度加密
                byte[] temp = new byte[endIndex - beginIndex + 1];
                System.arraycopy(source, beginIndex, temp, 0, endIndex - beginIndex + 1);
                temp = encryptByPublicKey(temp, publicKey);
                //拼接起来构成完整密文
                System.arraycopy(temp, 0, encryptedData, i * MAX_CIPHER_LENGTH, temp.length);
            }
        } else {
            encryptedData = encryptByPublicKey(source, publicKey);
        }
        return encryptedData;
    }

    /**
     * RSA 使用公钥解密数据
     * 
     * @param encryptedData
     * @param publicKey
     * 
     * @return
     * 
     * @throws Exception
     */
    public static byte[] decryptDataByPublicKey(byte[] encryptedData, PublicKey publicKey) throws Exception {
        byte[] decryptedData = null;
        // The loop runs only with at least two full blocks (512 or more bytes). A single 256-byte
        // block, or any shorter array, goes to one doFinal call.
        if (encryptedData.length / MAX_CIPHER_LENGTH > 1) {
            decryptedData = new byte[0];
            // Reads floor(length/256) blocks, so bytes after the last full 256-byte block are not
            // read. For 768 bytes, three blocks are decrypted.
            for (int i = 0; i < encryptedData.length / MAX_CIPHER_LENGTH; i++) {
                byte[] tempData = new byte[MAX_CIPHER_LENGTH];
                System.arraycopy(encryptedData, i * MAX_CIPHER_LENGTH, tempData, 0, MAX_CIPHER_LENGTH);
                tempData = decryptByPublicKey(tempData, publicKey);
                // The first block's plaintext is taken as is. Later blocks are appended by copying
                // both parts into a new array sized to hold them.
                if (decryptedData.length > 0) {
                    byte[] oldBytes = decryptedData;
                    decryptedData = new byte[oldBytes.length + tempData.length];
                    System.arraycopy(oldBytes, 0, decryptedData, 0, oldBytes.length);
                    System.arraycopy(tempData, 0, decryptedData, oldBytes.length, tempData.length);
                } else {
                    decryptedData = tempData;
                }
            }
        } else {
            decryptedData = decryptByPublicKey(encryptedData, publicKey);
        }
        return decryptedData;
    }

    /**
     * RSA 使用私钥解密数据
     * 
     * @param encryptedData
     * @param privateKey
     * 
     * @return
     */
    public static byte[] decryptDataByPrivateKey(byte[] encryptedData, PrivateKey privateKey) throws Exception {
        byte[] decryptedData = null;
        // Same block handling as decryptDataByPublicKey, with the private key used for each block.
        if (encryptedData.length / MAX_CIPHER_LENGTH > 1) {
            decryptedData = new byte[0];
            for (int i = 0; i < encryptedData.length / MAX_CIPHER_LENGTH; i++) {
                byte[] tempData = new byte[MAX_CIPHER_LENGTH];
                System.arraycopy(encryptedData, i * MAX_CIPHER_LENGTH, tempData, 0, MAX_CIPHER_LENGTH);
                tempData = decryptByPrivateKey(tempData, privateKey);
                if (decryptedData.length > 0) {
                    byte[] oldBytes = decryptedData;
                    decryptedData = new byte[oldBytes.length + tempData.length];
                    System.arraycopy(oldBytes, 0, decryptedData, 0, oldBytes.length);
                    System.arraycopy(tempData, 0, decryptedData, oldBytes.length, tempData.length);
                } else {
                    decryptedData = tempData;
                }
            }
        } else {
            decryptedData = decryptByPrivateKey(encryptedData, privateKey);
        }
        return decryptedData;
    }

    /**
     * RSA 使用公钥解密数据
     * 
     * @param encryptedData
     * @param publicKey
     * 
     * @return
     * 
     * @throws Exception
     */
    public static byte[] decryptByPublicKey(byte[] encryptedData, PublicKey publicKey) throws Exception {
        KeyFactory keyFactory = getKeyFactory();
        // The transformation is the KeyFactory's algorithm name, "RSA", resolved through the BC
        // provider.
        Cipher cipher = getCipher(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        return cipher.doFinal(encryptedData);
    }

    /**
     * RSA 使用私钥解密数据
     * 
     * @param encryptedData
     * @param privateKey
     * 
     * @return
     * 
     * @throws Exception
     */
    public static byte[] decryptByPrivateKey(byte[] encryptedData, PrivateKey privateKey) throws Exception {
        KeyFactory keyFactory = getKeyFactory();
        Cipher cipher = getCipher(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(encryptedData);
    }

    /**
     * RSA 使用公钥加密数据
     * 
     * @param data
     * @param publicKey
     * 
     * @return
     * 
     * @throws Exception
     */
    public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey) throws Exception {
        KeyFactory keyFactory = getKeyFactory();
        Cipher cipher = getCipher(keyFactory.getAlgorithm());
        // Single-block call: the input must fit one RSA block for the key in use, which the
        // ...Data... wrappers keep by splitting.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    /**
     * RSA 使用私钥加密数据
     * 
     * @param data
     * @param privateKey
     * 
     * @return
     * 
     * @throws Exception
     */
    public static byte[] encryptByPrivateKey(byte[] data, PrivateKey privateKey) throws Exception {
        KeyFactory keyFactory = getKeyFactory();
        Cipher cipher = getCipher(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    /**
     * 用私钥对信息生成数字签名
     * 
     * @param data 待签名数据
     * @param privateKey
     * 
     * @return 签名
     * 
     * @throws Exception
     */
    public static byte[] sign(byte[] data, PrivateKey privateKey) throws Exception {
        // Uses the default providers, not BC, and hashes the data with SHA-1 before signing.
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    /**
     * 校验数字签名
     * 
     * @param data 待验签数据
     * @param publicKey
     * @param sign 数字签名
     * 
     * @return 校验成功返回true 失败返回false
     * 
     * @throws Exception
     */
    public static boolean verify(byte[] data, PublicKey publicKey, byte[] sign) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKey);
        signature.update(data);
        // Returns false when the signature does not match the data and key.
        return signature.verify(sign);
    }

    /**
     * 取得私钥
     * 
     * @param encodeStr base64编码的私钥
     * @return
     * @throws Exception
     */
    public static PrivateKey getPrivateKey(String encodeStr) throws Exception {
        // The decoded bytes are parsed as a PKCS#8 DER structure. Only the bare Base64 body is
        // expected: the decoder would read the letters of a text header as data.
        byte[] keyBytes = Base64Utils.decodeBase64(encodeStr);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = getKeyFactory();
        return keyFactory.generatePrivate(pkcs8KeySpec);
    }

    /**
     * 取得公钥
     * 
     * @param encodeStr base64编码的公钥
     * @return
     * @throws Exception
     */
    public static PublicKey getPublicKey(String encodeStr) throws Exception {
        byte[] keyBytes = Base64Utils.decodeBase64(encodeStr);
        // The decoded bytes are parsed as an X.509 SubjectPublicKeyInfo structure.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = getKeyFactory();
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 从密钥库文件读取私钥
     * 
     * @param keystore 密钥库文件路径
     * @param password 密钥库密码
     * @param keyAlias 私钥别名
     * 
     * @return
     * 
     * @throws Exception
     */
    public static PrivateKey loadPrivateKeyByKeystore(String keystore, String password, String keyAlias) throws Exception {
        InputStream inputStream = null;
        try {
            // The stream is closed in finally even when loading throws, and any exception from
            // close is ignored.
            inputStream = new FileInputStream(keystore);
            return loadPrivateKeyByStream(inputStream, password, keyAlias);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 从密钥库流中读取私钥
     * 
     * @param inputStream 密钥库文件流
     * @param password 密钥库密码
     * @param keyAlias 私钥别名
     * 
     * @return
     * 
     * @throws Exception
     */
    public static PrivateKey loadPrivateKeyByStream(InputStream inputStream, String password, String keyAlias) throws Exception {
        KeyStore ks = getKeyStore();
        // The same password opens the store and protects the key entry.
        ks.load(inputStream, password.toCharArray());
        // A missing alias makes getEntry return null, which then throws NullPointerException. An
        // entry that is not a private key fails the cast with ClassCastException.
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(keyAlias, new KeyStore.PasswordProtection(password.toCharArray()));
        return privateKeyEntry.getPrivateKey();
    }

    /**
     * 从用base64编码过的证书字符串中读取公钥
     * 
     * @param base64Code base64编码的字符串
     * @return
     * @throws Exception
     */
    public static PublicKey loadPublicKeyByCertificateBase64(String base64Code) throws Exception {
        Certificate certificate = loadCertificateByBase64(base64Code);
        return certificate.getPublicKey();
    }

    /**
     * 从证书中读取公钥
     * 
     * @param certificatePath 证书路径
     * @return
     * @throws Exception
     */
    public static PublicKey loadPublicKeyByCertificate(String certificatePath) throws Exception {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(certificatePath);
            Certificate certificate = loadCertificateByStream(inputStream);
            return certificate.getPublicKey();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 加载证书
     * 
     * @param in 证书输入流
     * 
     * @throws Exception
     */
    public static Certificate loadCertificateByStream(InputStream in) throws Exception {
        // Certificates are parsed by the default X.509 factory, not through the BC provider.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Certificate certificate = certificateFactory.generateCertificate(in);
        return certificate;
    }

    /**
     * 加载证书
     * 
     * @param base64Code 经过base64编码后的证书
     * 
     * @throws Exception
     */
    public static Certificate loadCertificateByBase64(String base64Code) throws Exception {
        ByteArrayInputStream inputStream = null;
        try {
            // The decoded certificate bytes are read from memory; closing a ByteArrayInputStream
            // has no effect.
            inputStream = new ByteArrayInputStream(Base64Utils.decodeBase64(base64Code));
            return loadCertificateByStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 生成密钥对(公钥和私钥)
     * 
     * @return
     * @throws Exception
     */
    public static KeyPair generateKeyPair() throws Exception {
        // The literal 2048 matches the default RSA_KEY_SIZE but is not read from it.
        return generateKeyPair(2048);
    }

    /**
     * 生成密钥对(公钥和私钥)
     * 
     * @param keysize 密钥长度
     * @return
     * @throws Exception
     */
    public static KeyPair generateKeyPair(int keysize) throws Exception {
        KeyPairGenerator keyPairGenerator = getKeyPairGenerator();
        // Other sizes are accepted, but the block methods still split and read using the 256-byte
        // and 245-byte constants.
        keyPairGenerator.initialize(keysize);
        final KeyPair keyPair = keyPairGenerator.generateKeyPair();
        return keyPair;
    }

}
