/*
 * Encrypts and decrypts strings with Triple DES (DESede) and carries the ciphertext as URL-safe
 * Base64. The constructor builds one SecretKey that both methods reuse.
 */
package ir.cytalin.map.mobile.Model;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class EncryptString {

    private SecretKey key;

    public EncryptString()
            throws UnsupportedEncodingException,
                InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException{
        // DESedeKeySpec needs at least 24 key bytes, and ASCII encoding gives one byte per
        // character of this constant.
        String codedkey = "YOUR_24_BYTE_DESEDE_KEY!";
        byte[] keyAsBytes = codedkey.getBytes("ASCII");
        DESedeKeySpec myKeySpec = new DESedeKeySpec(keyAsBytes);
        SecretKeyFactory mySecretKeyFactory = SecretKeyFactory.getInstance("DESede");
        key = mySecretKeyFactory.generateSecret(myKeySpec);
    }

    /**
     * Never throws. Blank input or input of "0" gives an empty string, and any failure, such as
     * null input, bad Base64 or a padding error, gives "0". Example: "  " returns "", while null
     * fails at trim and returns "0".
     */
    public String decrypt(String input) {

        String response="0";
        try {
            if(!input.trim().equals("") && !input.trim().equals("0")){
                Cipher cipher = Cipher.getInstance("DESede");
                byte[] message = Base64.decode(input, Base64.URL_SAFE);
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] plainText = cipher.doFinal(message);
                response = new String(plainText, "ASCII");
            }else{
                response="";
            }
        }catch (Exception e){
            response="0";
        }

        return response;
    }

    public String encrypt(String input)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The transformation names only the algorithm, so mode and padding are the provider's
        // defaults; decrypt uses the same name so that they match.
        Cipher cipher = Cipher.getInstance("DESede");
        byte[] inputBytes = input.getBytes();
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(inputBytes), Base64.URL_SAFE);
    }
}
