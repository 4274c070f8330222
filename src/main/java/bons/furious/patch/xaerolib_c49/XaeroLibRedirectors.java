package bons.furious.patch.xaerolib_c49;

/**
 * Answered by redirector managers: whether a redirector is registered for the option.
 */
public interface XaeroLibRedirectors {
    /**
     * A true answer for the option makes knownRedirectors fail, which disables the memo.
     */
    boolean bons$xaerolibC49HasRedirector(Object option);
}
