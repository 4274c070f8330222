/*
 * Lets purgeLater flag an entity for a deferred purge of beneficial effects.
 */
package bons.furious.patch.adamsarsplus_coo49;

public interface AapPurgeTarget {

    void bons$adamsarsplusMarkPurge();
}
