package bons.furious.patch.number_prechecks;

/**
 * A {@link NumberFormatException} without a stack trace whose message is built
 * from the input on demand rather than at throw time, so a call site that
 * catches it and never reads the message pays no formatting cost. Blank input
 * gives {@code "empty String"}, anything else {@code For input string: "..."}.
 */
final class QuietNumberFormatException extends NumberFormatException {

	private static final long serialVersionUID = 1L;

	private final String input;

	QuietNumberFormatException(String input) {
		this.input = input;
	}

	@Override
	public Throwable fillInStackTrace() {
		return this;
	}

	@Override
	public String getMessage() {
		String s = input;
		// A null input gives a null message.
		if (s == null) return null;
		int i = 0;
		int n = s.length();
		while (i < n && s.charAt(i) <= ' ') i++;
		return i == n ? "empty String" : "For input string: \"" + s + "\"";
	}
}
