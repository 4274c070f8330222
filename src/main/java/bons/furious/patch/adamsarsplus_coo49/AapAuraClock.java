/*
 * Per-entity tick at which the next Flame Deity aura search may run.
 */
package bons.furious.patch.adamsarsplus_coo49;

public interface AapAuraClock {

    int bons$adamsarsplusAuraNext();

    void bons$adamsarsplusSetAuraNext(int next);
}
