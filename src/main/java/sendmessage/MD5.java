/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex.
 */
package sendmessage;

import java.security.MessageDigest;

public class MD5 {
	
	// The MD5 digest of s as 32 lowercase hex digits.
	public static String encode(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Negative bytes print unsigned, so every byte gives two digits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
