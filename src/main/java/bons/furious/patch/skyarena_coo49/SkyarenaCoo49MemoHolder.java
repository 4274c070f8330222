package bons.furious.patch.skyarena_coo49;

/**
 * Duck type for the spawn-scan memo slot on {@link net.jrdemiurge.skyarena.block.entity.AltarBlockEntity}.
 *
 * <p>The memo holds ONE opaque object; {@code null} means no sweep yet.
 */
public interface SkyarenaCoo49MemoHolder {

    /** The held sweep memo, or {@code null} if none was set. */
    Object bons$skyarenaCoo49Memo();

    /** Replaces the held sweep memo. */
    void bons$skyarenaCoo49SetMemo(Object memo);
}
