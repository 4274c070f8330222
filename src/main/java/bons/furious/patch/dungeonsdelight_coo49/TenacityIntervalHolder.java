/*
 * Gets and sets a Tenacity interval kept on the implementing object.
 */
package bons.furious.patch.dungeonsdelight_coo49;

public interface TenacityIntervalHolder {
    int bons$tenacityInterval();

    void bons$setTenacityInterval(int interval);
}
