/*
 * Encrypts and decrypts with Triple DES in CBC mode without cipher padding, zero-padding the
 * plaintext itself to 8-byte blocks. The IV is the first 8 bytes of an HMAC-SHA1 of the sequence
 * number keyed with the session key, so both sides derive it from shared values. The session key
 * is stretched to a 24-byte DESede key. Each encrypt records the pad count on the instance, and
 * the caller must pass that count to decrypt, which strips that many trailing bytes.
 */
package com.norvono.im.work;

import com.norvono.util.Utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IMTripleDES
{
   /**
    * Reused by every IV derivation on this instance; getIv returns this same array, so a later
    * call overwrites what an earlier caller read.
    */
   private byte[] iv;
   private int numPaddingBytes;
   static final int BLOCK_SIZE = 8;

   public IMTripleDES()
   {
      iv = new byte[BLOCK_SIZE];
   }

   private IvParameterSpec getIvParameterSpec(byte[] sessionKey, byte[] seqNumber)
   {
      SecretKey secretKey = new SecretKeySpec(sessionKey, "HmacSHA1");

      Mac m;
      try {
         m = Mac.getInstance(secretKey.getAlgorithm());
      } catch(NoSuchAlgorithmException e) {
         String m2 = "Trouble getting Mac instance";
         throw new RuntimeException(m2, e);
      }

      try {
         m.init(secretKey);
      } catch(InvalidKeyException e) {
         String m2 = "Trouble initializing Mac instance";
         throw new RuntimeException(m2, e);
      }

      // The SHA-1 digest is 20 bytes; only its first 8 become the IV.
      byte[] digest = m.doFinal(seqNumber);

      System.arraycopy(digest, 0, iv, 0, iv.length);

      IvParameterSpec ivSpec = new IvParameterSpec(iv);
      return ivSpec;
   }

   private byte[] padData(byte[] orgData)
   {
      byte[] paddingData;

      // Input already a multiple of 8, including empty input, is returned as is with a count of 0.
      if (orgData.length % BLOCK_SIZE == 0) {
         numPaddingBytes = 0;

      } else {
         // Example: 13 bytes gives 13 % 8 = 5, so 3 zero bytes are appended for 16 bytes in total.
         numPaddingBytes = BLOCK_SIZE - (orgData.length % BLOCK_SIZE);
         paddingData = new byte[orgData.length + numPaddingBytes];
         System.arraycopy(orgData, 0, paddingData, 0, orgData.length);
         orgData = paddingData;
      }

      return orgData;
   }

   public byte[] encrypt(byte[] sessionKey, int sequenceNumber, byte[] data)
   {
      return encrypt(sessionKey, Utils.int2byte(sequenceNumber), data);
   }

   public byte[] encrypt(byte[] sessionKey, byte[] seqNumber, byte[] data)
   {
      byte[] data2 = padData(data);
      IvParameterSpec ivSpec = getIvParameterSpec(sessionKey, seqNumber);
      
      return crypt(ivSpec, sessionKey, data2, Cipher.ENCRYPT_MODE);
   }

   public byte[] decrypt(byte[] sessionKey, int sequenceNumber, byte[] encData, int numPaddingBytes)
   {
      return decrypt(sessionKey, Utils.int2byte(sequenceNumber), encData, numPaddingBytes);
   }

   public byte[] decrypt(byte[] sessionKey, byte[] seqNumber, byte[] encData, int numPaddingBytes)
   {
      IvParameterSpec ivSpec = getIvParameterSpec(sessionKey, seqNumber);

      return decrypt(sessionKey, ivSpec, encData, numPaddingBytes);
   }

   public byte[] decryptByIV(byte[] sessionKey, byte[] iv, byte[] encData, int numPaddingBytes)
   {
      IvParameterSpec ivSpec = new IvParameterSpec(iv);

      return decrypt(sessionKey, ivSpec, encData, numPaddingBytes);
   }

   /**
    * encData must be a multiple of 8 bytes, or doFinal fails with the wrapped RuntimeException
    * below. A numPaddingBytes larger than the decrypted length makes the array size negative and
    * throws.
    */
   public byte[] decrypt(byte[] sessionKey, IvParameterSpec ivSpec, byte[] encData, int numPaddingBytes)
   {
      byte[] decData =  crypt(ivSpec, sessionKey, encData, Cipher.DECRYPT_MODE);
      
      if (numPaddingBytes != 0) {
         byte[] decData2 = new byte[decData.length - numPaddingBytes];
         System.arraycopy(decData, 0, decData2, 0, decData2.length);
         return decData2;

      } else {
         return decData;
      }
   }

   private byte[] crypt(IvParameterSpec ivSpec, byte[] sessionKey, byte[] data, int cryptMode)
   {
      // A 16-byte key is copied to positions 0–15 and its first 8 bytes are repeated at 16–23,
      // giving a K1 K2 K1 layout. Any key shorter than 24 bytes has bytes 16–23 overwritten this
      // way, keys under 8 bytes throw from arraycopy, and keys over 24 bytes keep only their first
      // 24.
      byte[] provessionKey = new byte[24];
      int copyLength = Math.min(provessionKey.length, sessionKey.length);
      System.arraycopy(sessionKey, 0, provessionKey, 0, copyLength);

      if (copyLength < 24) {
    	  System.arraycopy(sessionKey, 0, provessionKey, 16, 8);
      }

      SecretKey key = new SecretKeySpec(provessionKey, "DESede");

      Cipher cipher;
      try {
         // NoPadding is why padData and the numPaddingBytes trimming exist.
         cipher = Cipher.getInstance("DESede/CBC/NoPadding");
      } catch(Exception e) {
         String m = "Trouble creating cipher";
         throw new RuntimeException(m, e);
      }

      try {
         cipher.init(cryptMode, key, ivSpec);
      } catch(Exception e) {
         String m = "Trouble initializing cipher";
         throw new RuntimeException(m, e);
      }

      try {
         byte[] c = cipher.doFinal(data);
         return c;
      } catch(Exception e) {
         String m = "Trouble crypting data";
         throw new RuntimeException(m, e);
      }
   }

   public byte[] getIv()
   {
      return iv;
   }

   public int getNumPaddingBytes()
   {
      return numPaddingBytes;
   }
}
