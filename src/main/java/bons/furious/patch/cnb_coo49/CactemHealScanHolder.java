package bons.furious.patch.cnb_coo49;

import java.util.List;

import net.minecraft.world.level.Level;

/**
 * cnb_cactem_heal_scan_reuse: the heal search result a cactem goal keeps between calls, with the
 * level it came from and how often it has been reused.
 */
public interface CactemHealScanHolder {

    List<?> bons$cnbCoo49HealList();

    Level bons$cnbCoo49HealLevel();

    int bons$cnbCoo49HealUses();

    /**
     * A uses value of 0 marks a fresh search.
     */
    void bons$cnbCoo49KeepHeal(List<?> list, Level level, int uses);
}
