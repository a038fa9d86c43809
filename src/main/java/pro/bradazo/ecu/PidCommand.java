package pro.bradazo.ecu;

/**
 * Builds the mode 01 request and reads the value bytes from the third byte of the reply, scaled.
 */
class PidCommand {
	private String pid;
	private String command;
	private int length = 1;
	private int position = 3;
	private int offset = 0;
	private double multiplier = 1;

	PidCommand(String pid) {
		this.pid = pid;
		// The trailing '1' asks for a single response; for example "010D" becomes "010D1".
		this.command = pid + '1';
	}

	PidCommand(String pid, int length, double multiplier, int offset) {
		this(pid);
		this.length = length;
		this.multiplier = multiplier;
		this.offset = offset;
	}

	Double decode(String response) {
		// Position 3 gives begin 4, so for "410D3C" the bytes "3C" are decoded.
		int begin = (position - 1) * 2;
		Double val = Hex.toNumber(response.substring(begin, begin + length * 2));
		return val * multiplier + offset;
	}

	String getCommand() {
		return command;
	}

}
