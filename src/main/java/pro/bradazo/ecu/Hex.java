package pro.bradazo.ecu;

/**
 * Hex text of adapter replies to bytes and numbers.
 */
class Hex {

	static byte[] toBytes(String hex) {
		// An odd length drops the last character: "0A1" gives {0x0A}.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Values above 7F wrap to negative bytes: "FF" gives -1. A non-hex pair throws
			// NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	static Double toNumber(String hex) {
		// "1A" gives 26.0. More than 15 significant hex digits, like "FFFFFFFFFFFFFFFF", overflows
		// long and throws.
		return (double) Long.parseLong(hex, 16);
	}
}
