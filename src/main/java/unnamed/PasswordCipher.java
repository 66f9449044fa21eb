/*
 * Encrypts and decrypts byte arrays with a password through PBEWithMD5AndDES, using the salt field
 * and an iteration count of 20. The constructor registers the provider and creates a single key
 * factory and a single Cipher. Every method reinitializes that one Cipher for the requested mode
 * and password, so a Cipher returned by a getter is the same object that later calls on this
 * instance reinitialize. It can also produce a random three-character string from a small symbol
 * table.
 */
package unnamed;

import com.sun.crypto.provider.SunJCE;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public
class PasswordCipher {

   private PBEParameterSpec paramSpec;
   private SecretKeyFactory keyFactory;
   private Cipher cipher;
   /**
    * randomSymbols draws indexes 0 to 9, so this array must keep at least ten entries.
    */
   public char[] symbols =
      {'C', '@', 'J', '%', 'G', '>', 'm', '~', 'f', '_'};
   // placeholder salt
   public byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0};

   public PasswordCipher()
         throws NoSuchAlgorithmException,
         NoSuchPaddingException {
      // Security.addProvider returns -1 and changes nothing when the provider is already
      // installed, so building several instances is harmless.
      Security.addProvider(new SunJCE());
      // Decryption only succeeds with the same salt and iteration count used to encrypt, so these
      // values must match between the instances that write and read data.
      paramSpec = new PBEParameterSpec(salt, 20);
      keyFactory = SecretKeyFactory.getInstance(
            "PBEWithMD5AndDES");
      cipher = Cipher.getInstance("PBEWithMD5AndDES");
   }

   /**
    * Derives a key from the password, initializes the shared cipher for encryption and returns the
    * padded ciphertext in one doFinal call; e.g. 10 input bytes become 16, as DES works in 8-byte
    * blocks with PKCS5 padding.
    */
   public byte[] encrypt(String passwd, byte[] data)
         throws InvalidKeyException,
         InvalidAlgorithmParameterException,
         IllegalStateException,
         IllegalBlockSizeException,
         InvalidKeySpecException,
         BadPaddingException {
      try {
         cipher.init(Cipher.ENCRYPT_MODE,
            keyFactory.generateSecret(
               new PBEKeySpec(passwd.toCharArray())), paramSpec);
         return cipher.doFinal(data);
      } catch (CipherException x) {
         return null;
      }
   }

   /**
    * Reverses encrypt; a wrong password typically surfaces as a BadPaddingException from doFinal.
    */
   public byte[] decrypt(String passwd, byte[] data)
         throws InvalidKeyException,
         InvalidAlgorithmParameterException,
         IllegalStateException,
         IllegalBlockSizeException,
         InvalidKeySpecException,
         BadPaddingException {
      try {
         cipher.init(Cipher.DECRYPT_MODE,
            keyFactory.generateSecret(
               new PBEKeySpec(passwd.toCharArray())), paramSpec);
         return cipher.doFinal(data);
      } catch (CipherException x) {
         return null;
      }
   }

   /**
    * Returns the shared cipher ready for encryption, e.g. for wrapping a stream; any later call on
    * this object reinitializes that same instance.
    */
   public Cipher getEncryptCipher(String passwd)
         throws InvalidKeyException,
         InvalidAlgorithmParameterException,
         IllegalStateException,
         IllegalBlockSizeException,
         InvalidKeySpecException,
         BadPaddingException {
      try {
         cipher.init(Cipher.ENCRYPT_MODE,
            keyFactory.generateSecret(
               new PBEKeySpec(passwd.toCharArray())), paramSpec);
         return cipher;
      } catch (CipherException x) {
         return null;
      }
   }

   /**
    * Returns the shared cipher ready for decryption; any later call on this object reinitializes
    * that same instance.
    */
   public Cipher getDecryptCipher(String passwd)
         throws InvalidKeyException,
         InvalidAlgorithmParameterException,
         IllegalStateException,
         IllegalBlockSizeException,
         InvalidKeySpecException,
         BadPaddingException {
      try {
         cipher.init(Cipher.DECRYPT_MODE,
            keyFactory.generateSecret(
               new PBEKeySpec(passwd.toCharArray())), paramSpec);
         return cipher;
      } catch (CipherException x) {
         return null;
      }
   }

   /**
    * Each of the three characters is picked independently and uniformly from the ten symbols,
    * giving 1000 possible results.
    */
   public String randomSymbols() {
      try {
         SecureRandom rand = new SecureRandom();
         int arrayLen = symbols.length;
         char[] charArray = new char[3];
         charArray[0] = symbols[rand.nextInt(10)];
         charArray[1] = symbols[rand.nextInt(10)];
         charArray[2] = symbols[rand.nextInt(10)];
         return new String(charArray);
      } catch (CipherException x) {
         return null;
      }
   }

}
