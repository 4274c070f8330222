package bons.furious.patch.number_prechecks;

/**
 * An {@link IllegalArgumentException} for an unknown effect type or a typewriter
 * tag where it is not allowed, built the way {@link QuietNumberFormatException}
 * is: no stack trace, and the message is produced from the type name only when
 * asked for.
 */
final class QuietIllegalArgumentException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	private final String type;
	private final boolean typewriter;

	QuietIllegalArgumentException(String type, boolean typewriter) {
		this.type = type;
		this.typewriter = typewriter;
	}

	/**
	 * Returning this without filling in the trace skips the stack walk, which is the point of the
	 * quiet exception.
	 */
	@Override
	public Throwable fillInStackTrace() {
		return this;
	}

	@Override
	public String getMessage() {
		// The typewriter message wins over the type name, matching the order of checks in create.
		return typewriter ? "Typewriter effect is not allowed here" : "Unknown effect type: " + type;
	}
}
