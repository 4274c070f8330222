package bons.furious.patch.number_prechecks;

/**
 * The character check shared by the number pre-checks: it flags strings that
 * {@code parseFloat}/{@code parseDouble} would certainly reject, judging by the
 * first character after an optional sign and by the set of allowed characters.
 */
public final class FloatGrammar {

	private static final long LOW;
	private static final long HIGH;

	static {
		long low = 0L;
		long high = 0L;
		// Bitset of allowed characters: codes below 64 go in LOW, codes 64 to 127 in HIGH at c -
		// 64. For example, '0' (48) sets bit 48 of LOW and 'a' (97) sets bit 33 of HIGH.
		for (char c : "0123456789.+-abcdefABCDEFxXpPNIinty".toCharArray()) {
			if (c < 64) low |= 1L << c;
			else high |= 1L << (c - 64);
		}
		LOW = low;
		HIGH = high;
	}

	private FloatGrammar() {
	}

	/**
	 * Whether parsing the whole string is certain to fail.
	 */
	public static boolean mustThrow(String s) {
		return mustThrow(s, 0, s.length());
	}

	/**
	 * Whether parsing {@code s} from {@code from} (inclusive) to {@code to}
	 * (exclusive) is certain to fail.
	 */
	public static boolean mustThrow(String s, int from, int to) {
		// Characters up to ' ' are trimmed from both ends, as the parsers trim them, so " 1 " is
		// judged as "1".
		int end = to;
		int start = from;
		while (start < end && s.charAt(start) <= ' ') start++;
		while (end > start && s.charAt(end - 1) <= ' ') end--;
		if (start == end) return true; // "" and whitespace-only
		// After an optional sign a number starts with a digit, a dot, NaN or Infinity.
		int i = start;
		char c = s.charAt(i);
		if (c == '+' || c == '-') {
			if (++i == end) return true;
			c = s.charAt(i);
		}
		if (!((c >= '0' && c <= '9') || c == '.' || c == 'N' || c == 'I')) return true;
		for (int k = start; k < end; k++) {
			char ch = s.charAt(k);
			if (ch < 64) {
				if ((LOW >>> ch & 1L) == 0) return true;
			} else if (ch >= 128 || (HIGH >>> (ch - 64) & 1L) == 0) {
				return true;
			}
		}
		// False only means parsing may succeed: "1.2.3" passes every check here and still fails to
		// parse.
		return false;
	}
}
