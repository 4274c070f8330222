// Stand-in for the targeted mod's CrosshairConfig: only the members this project calls or its mixins name.
package com.github.exopandora.shouldersurfing.config;

public class CrosshairConfig {
    public boolean isObstructionIndicatorEnabled() {
        return false;
    }

    public boolean isObstructionIndicatorOnlyShownWhenAiming() {
        return false;
    }
}
