package bons.furious.patch.xaerolib_c49;

/**
 * Implemented by tracked configs; a config marked quiet is not counted by the memos.
 */
public interface XaeroLibTracked {
    /**
     * After this, counts() returns false, so the memo gates reject the config.
     */
    void bons$xaerolibC49MarkQuiet();

    boolean bons$xaerolibC49Quiet();
}
