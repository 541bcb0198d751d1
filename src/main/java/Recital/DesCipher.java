package Recital;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES of the login: the text is encrypted with the 8-byte key in ECB mode, PKCS5-padded.
 */
public class DesCipher
  {
  private final SecretKeySpec key;

  public DesCipher(String key)
    {
    this.key = new SecretKeySpec(key.getBytes(), "DES");
    }

  public byte[] encrypt(byte[] clearText)
    {
    try
      {
      Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
      des.init(Cipher.ENCRYPT_MODE, this.key);
      // PKCS5 padding always adds 1 to 8 bytes, so 5 clear bytes encrypt to 8 and 8 clear bytes to
      // 16.
      return des.doFinal(clearText);
      }
    catch (java.security.GeneralSecurityException e)
      {
      throw new IllegalStateException(e);
      }
    }
  }
