/*
 * Encrypts strings under an AES key derived from a passphrase and hex-encodes the result, and
 * decrypts both the current "V2:" form and the older unprefixed form. encryptToHex draws fresh
 * random bytes, and createCipher uses their first half as the salt for deriveKey and their second
 * half as the CBC IV. decryptFromHex checks the prefix, parses the hex, and passes either the
 * leading salt and IV bytes or null, where null selects the older ECB path. The deterministic flag
 * changes only how the older form's key is derived.
 */
package com.zalsavo.gojira.crypto;

import com.ralrelix.logging.Logger;
import com.zalsavo.gojira.profile.ProfileManager;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{
	private static final Logger logger = ProximityPreferences.createLogger(ProfileManager.class.getName());
	
	/**
	 * Key length in bits, used both for KeyGenerator and as the PBEKeySpec length, so every
	 * derived key is 16 bytes.
	 */
	private static int keySize = 128;
	private static String algorithm = "AES";
	private static String prngAlgorithm = "SHA1PRNG";
	// values written now: this prefix, then hex of a random salt, a random IV (saltSize bytes each)
	// and the ciphertext; values stored before have no prefix and are only read
	private static String formatPrefix = "V2:";
	private static String transformation = "AES/CBC/PKCS5Padding";
	/**
	 * This length serves as both the salt length and the IV length, and the CBC IV must equal the
	 * 16-byte AES block.
	 */
	private static int saltSize = 16;
	private static int iterations = 10000;
	/**
	 * Only consulted by deriveKey when no salt is given, so it has no effect on prefixed values.
	 */
	private boolean deterministic;
	
	public AesCipher(boolean deterministic)
	{
		this.deterministic = deterministic;
	}

	// encryption
	
	public final String encryptToHex(String passphrase, String plaintext) throws Exception
	{
		// Layout: bytes 0..15 are the salt and bytes 16..31 are the IV, both written in front of
		// the ciphertext.
		byte[] saltAndIv = new byte[2 * saltSize];
		new SecureRandom().nextBytes(saltAndIv);
		Cipher cipher = createCipher(passphrase, Cipher.ENCRYPT_MODE, saltAndIv);
		// getBytes and the new String in decryptFromHex both use the platform default charset, so
		// a round trip relies on the same default.
		byte[] sealed = cipher.doFinal(plaintext.getBytes());
		// Example: a 5-byte plaintext pads to 16 sealed bytes, giving 48 bytes, which become 96
		// hex characters after "V2:", or 99 in all.
		byte[] ciphertext = Arrays.copyOf(saltAndIv, saltAndIv.length + sealed.length);
		System.arraycopy(sealed, 0, ciphertext, saltAndIv.length, sealed.length);
		if (ciphertext == null)
		{
			return "";
		}
		else
		{
			StringBuffer hexString = new StringBuffer(formatPrefix);
			for (int i = 0; i < ciphertext.length; i++)
			{
			    // The mask is needed because >> sign-extends a byte: 0xFF is -1, -1 >> 4 is still
			    // -1, and & 0x0f turns it into 15, which is 'F'.
			    hexString.append("0123456789ABCDEF".charAt((ciphertext[i] >> 4) & 0x0f)).
			        append("0123456789ABCDEF".charAt(ciphertext[i] & 0x0f));
			}
			return hexString.toString();
		}
	}
	
	private Cipher createCipher(String passphrase, int cipherMode, byte[] saltAndIv) throws GeneralSecurityException
	{
		byte[] keyBytes = deriveKey(passphrase, saltAndIv);
		SecretKeySpec secret = new SecretKeySpec(keyBytes, algorithm);
		// without salt and IV: the form stored before, AES in its default mode (ECB)
		Cipher cipher = Cipher.getInstance(saltAndIv == null ? algorithm : transformation);
		if (saltAndIv == null)
			cipher.init(cipherMode, secret);
		else
			cipher.init(cipherMode, secret, new IvParameterSpec(saltAndIv, saltSize, saltSize));
		return cipher; 
	}

	public final String decryptFromHex(String password, String hexCiphertext) throws Exception
	{
		boolean salted = hexCiphertext.startsWith(formatPrefix);
		if (salted)
			hexCiphertext = hexCiphertext.substring(formatPrefix.length());
		// An odd trailing hex character is dropped, since length 7 gives 3 bytes. A non-hex pair
		// throws NumberFormatException.
		byte[] b = new byte[hexCiphertext.length()/2];
		for (int i = 0; i < b.length; i++)
		{
		    String hex = hexCiphertext.substring(i * 2, i * 2 + 2);
		    // Integer.valueOf("FF", 16) is 255, and byteValue turns it into -1, which reverses the
		    // masking in encryptToHex.
		    b[i] = Integer.valueOf(hex, 16).byteValue();
		}
		Cipher c = createCipher(password, Cipher.DECRYPT_MODE, salted ? Arrays.copyOf(b, 2 * saltSize) : null);
		// Prefixed values skip the 32 salt and IV bytes. Older values decrypt from byte 0.
		int start = salted ? 2 * saltSize : 0;
		byte[] decryptedText = c.doFinal(b, start, b.length - start);
		return new String(decryptedText);
	}

	private byte[] deriveKey(String password, byte[] saltAndIv) throws GeneralSecurityException
	{
		byte[] keyBytes = null;
		SecretKeySpec outKey = null;

		try
		{
			// Prefixed values never take this branch and always use PBKDF2.
			if(this.deterministic && saltAndIv == null)
			{
				// key generated from a SHA1PRNG seeded with the password
				SecureRandom sr = SecureRandom.getInstance(prngAlgorithm);
				byte[] pwdBytes = password.getBytes();
				sr.setSeed(pwdBytes);
				KeyGenerator kg = KeyGenerator.getInstance(algorithm);
				kg.init(keySize, sr);
				keyBytes = kg.generateKey().getEncoded();
			}
			else
			{
				// PBKDF2 with the value's salt; values stored before used an all-zero salt and a single iteration
				SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		        // Only the first saltSize bytes are the salt. The IV half is ignored here.
		        byte[] salt = saltAndIv == null ? new byte[8] : Arrays.copyOf(saltAndIv, saltSize);
		        int iters = saltAndIv == null ? 1 : iterations;
		        SecretKey tmp = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, iters, keySize));
		        
		        outKey = new SecretKeySpec(tmp.getEncoded(), algorithm); 
		        keyBytes = outKey.getEncoded();
			}
		}
		catch (Exception e)
		{
			logger.warn("processing failed", e);
			// Every derivation failure reaches callers as GeneralSecurityException, after being
			// logged.
			throw new GeneralSecurityException("Key derivation failed", e);
		}
		return keyBytes;
	}	
}
