// Stand-in for the CCB bank SDK's MD5ONCE: the MD5 of a text (UTF-8), as lowercase hex from toString() after calc().
package CCB.UTIL;

import java.security.MessageDigest;

public class MD5ONCE {

	private final String text;
	private String hex = "";

	public MD5ONCE(String text) {
		this.text = text;
	}

	public void calc() {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			hex = sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return hex;
	}
}
