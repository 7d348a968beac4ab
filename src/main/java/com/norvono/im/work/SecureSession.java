/*
 * Handles the session encryption. A Triple DES key is derived from the password and id. That key
 * unwraps the session key the server sends in Base64, and the session key then encrypts outgoing
 * bodies. Both ciphers use DESede/CBC/PKCS5Padding with a fixed eight-byte IV, so the peer must
 * use the same settings.
 */
package com.norvono.im.work;

import com.norvono.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureSession {

	/**
	 * The unwrap succeeds only with the same id and password the server used. Any decode or cipher
	 * failure propagates to the caller.
	 */
	public Key decryptSessionKey(String esk, String id, String password) throws Exception {

		byte[] skByte = Base64.decode(esk.getBytes());

		Key skey = null;
		Key userKey = getUserKey(id, password);

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec(new byte[8]);
		cipher.init(Cipher.UNWRAP_MODE, userKey, ips);

		skey = cipher.unwrap(skByte, "DESede", Cipher.SECRET_KEY);

		return skey;
	}

	private Key getUserKey(String id, String password) {

		// The order is password first, then id. Swapping the concatenation gives a different
		// digest and key.
		String clearTextStr = password + id;

		byte[] digestedByte = null;
		byte[] byte24;
		MessageDigest md;

		try {
			md = MessageDigest.getInstance("MD5");
			digestedByte = md.digest(clearTextStr.getBytes());
		} catch (NoSuchAlgorithmException nsae) {
		}

		// the 16-byte digest's first 8 bytes repeated three times form the 24-byte key
		byte24 = new byte[24];
		System.arraycopy(digestedByte, 0, byte24, 0, 8);
		System.arraycopy(digestedByte, 0, byte24, 8, 8);
		System.arraycopy(digestedByte, 0, byte24, 16, 8);

		Key key = new SecretKeySpec(byte24, "DESede");

		return key;

	}

	/**
	 * Converts each byte to two uppercase hex digits. The masks handle negative bytes, so -1 gives
	 * "FF" and 0x3C gives "3C".
	 */
	private String[] getHexBytes(byte bytes[]) {
		char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		String[] hexString = new String[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			hexString[i] = new StringBuffer().append(HEX_CHARS[(b & 0xf0) >>> 4]).append(HEX_CHARS[b & 0xf]).toString();
		}

		return hexString;
	}
	
	/**
	 * The stream is read in 512-byte chunks until -1. Padding rounds the output up to a multiple
	 * of 8, so 13 UTF-8 bytes become 16, and a multiple of 8 gains a full extra block. The bytes
	 * are returned raw.
	 */
	public byte[] encryptBody(Key skey, String records) throws Exception{

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec(new byte[8]);
		cipher.init(Cipher.ENCRYPT_MODE, skey, ips);

		CipherInputStream cis = new CipherInputStream(new ByteArrayInputStream(
				records.getBytes("UTF-8")), cipher);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] results = new byte[512];
		int nGot = cis.read(results);
		while (nGot != -1) {
			baos.write(results, 0, nGot);
			nGot = cis.read(results);
		}

		return baos.toByteArray();
	}
}
