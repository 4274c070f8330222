package bons.furious.patch.ribbits_coo49;

import java.util.List;

import net.minecraft.world.level.Level;

/** Grafted interface: the goal instance carries the last result of the band scan, its level
 * and how often it has been reused. */
public interface BandScanHolder {

    /**
     * Null until the first scan; the holder keeps whatever list the scan returned.
     */
    List<?> bons$band();

    Level bons$bandLevel();

    /**
     * Reuses since the last fresh scan, 0 right after one.
     */
    int bons$bandUses();

    void bons$keepBand(List<?> band, Level level, int uses);
}
