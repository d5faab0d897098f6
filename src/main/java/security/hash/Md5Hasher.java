/*
 * Turns a string into a disk-cache file name for the image loader: the MD5 of the input's bytes,
 * read as a big integer, made non-negative and written in base 36.
 */
package security.hash;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.L;

public class Md5Hasher implements FileNameGenerator {
	/**
	 * Logs and returns null when no MD5 provider exists.
	 */
	private byte[] md5Digest(byte[] messageBytes) {
		byte[] result;
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(messageBytes);
			result = m.digest();
		} catch (NoSuchAlgorithmException e) {
			L.e(e);
			result = null;
		}
		return result;
	}
	
	
	// Returns the MD5 digest of the input as a base-36 string
	@Override
	public String generate(final String input) {
		byte[] digest = md5Digest(input.getBytes());
		// The constructor reads the digest as two's complement, so a leading byte of 0x80 or above
		// gives a negative number; abs removes the sign.
		BigInteger bigInt = new BigInteger(digest);
		bigInt = bigInt.abs();
		return bigInt.toString(36);
	}
	
}
