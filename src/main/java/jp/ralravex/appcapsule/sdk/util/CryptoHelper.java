package jp.ralravex.appcapsule.sdk.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    private String key = "";
    
    /**
     * 暗号化
     * @param clearBytes 元のbyte配列
     * @param keyBytes キーのbyte配列
     * @return 暗号化済みのbyte配列
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    private byte[] encryptAes(byte[] clearBytes, byte[] keyBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec sks = new SecretKeySpec(keyBytes,"AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sks);
        return cipher.doFinal(clearBytes);
    }
    
    /**
     * 復号化
     * @param cryptedBytes 暗号化済みのbyte配列
     * @param keyBytes キーのbyte配列
     * @return 復号化済みのデータ
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     */
    private String decryptAes(byte[] cryptedBytes,byte[] keyBytes) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec sks = new SecretKeySpec(keyBytes,"AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        byte[] decrypted = cipher.doFinal(cryptedBytes);
        return new String(decrypted, "UTF-8");
    }

    /**
     * Encrypt with the AES.
     * @param data data to encrypt.
     * @return encrypted data.
     */
    public String encrypt(String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encrypted = encryptAes(data.getBytes("UTF-8"), key.getBytes());
        return new String(Base64.encode(encrypted, Base64.DEFAULT));
    }

    /**
     * Decrypt with the AES.
     * @param encrypTeddata data to decrypt.
     * @return decrypted data.
     */
    public String decrypt(String encrypTeddata) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decrypted = Base64.decode(encrypTeddata, Base64.DEFAULT);
        return decryptAes(decrypted, key.getBytes());
    }

    /**
     * Set the key.
     * @param src Source text to make a key.
     */
    public void setKey(String src) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(src.getBytes());
            BigInteger bi = new BigInteger(1, md.digest());
            String ret = bi.toString(16);
            while(ret.length() < 32){
                ret = "0" + ret;
            }
            key = ret;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    
}
