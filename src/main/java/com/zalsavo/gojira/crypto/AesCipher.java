package com.zalsavo.gojira.crypto;

import com.ralrelix.logging.Logger;
import com.zalsavo.gojira.profile.ProfileManager;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{
	private static final Logger logger = ProximityPreferences.createLogger(ProfileManager.class.getName());
	
	private static int keySize = 128;
	private static String algorithm = "AES";
	private static String prngAlgorithm = "SHA1PRNG";
	private boolean deterministic;
	
	public AesCipher(boolean b)
	{
		this.deterministic = b;
	}

	// encryption
	
	public final String encryptToHex(String passphrase, String plaintext) throws Exception
	{
		// 1 = Cipher.ENCRYPT_MODE
		Cipher cipher = createCipher(passphrase, 1);
		byte[] ciphertext = cipher.doFinal(plaintext.getBytes());
		if (ciphertext == null)
		{
			return "";
		}
		else
		{
			StringBuffer hexString = new StringBuffer(2 * ciphertext.length);
			for (int i = 0; i < ciphertext.length; i++)
			{
			    hexString.append("0123456789ABCDEF".charAt((ciphertext[i] >> 4) & 0x0f)).
			        append("0123456789ABCDEF".charAt(ciphertext[i] & 0x0f));
			}
			return hexString.toString();
		}
	}
	
	private Cipher createCipher(String passphrase, int cipherMode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException
	{
		byte[] keyBytes = deriveKey(passphrase);
		SecretKeySpec secret = new SecretKeySpec(keyBytes, algorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(cipherMode, secret);
		return cipher; 
	}

	public final String decryptFromHex(String password, String hexCiphertext) throws Exception
	{
		// 2 = Cipher.DECRYPT_MODE
		Cipher c = createCipher(password, 2);
		byte[] b = new byte[hexCiphertext.length()/2];
		for (int i = 0; i < b.length; i++)
		{
		    String hex = hexCiphertext.substring(i * 2, i * 2 + 2);
		    b[i] = Integer.valueOf(hex, 16).byteValue();
		}
		byte[] decryptedText = c.doFinal(b);
		return new String(decryptedText);
	}

	private byte[] deriveKey(String password)
	{
		byte[] keyBytes = null;
		SecretKeySpec outKey = null;

		try
		{
			if(this.deterministic)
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
				// PBKDF2 with an all-zero salt and a single iteration
				SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		        byte[] salt = new byte[8];
		        int iters = 1;
		        SecretKey tmp = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, iters, keySize));
		        
		        outKey = new SecretKeySpec(tmp.getEncoded(), algorithm); 
		        keyBytes = outKey.getEncoded();
			}
		}
		catch (Exception e)
		{
			logger.warn("processing failed", e);
		}
		return keyBytes;
	}	
}
