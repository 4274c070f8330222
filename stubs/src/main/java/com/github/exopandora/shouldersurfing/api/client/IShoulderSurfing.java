// Stand-in for the targeted mod's IShoulderSurfing: only the members this project calls or its mixins name.
package com.github.exopandora.shouldersurfing.api.client;

import com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker;
import com.github.exopandora.shouldersurfing.client.ShoulderSurfingImpl;

public interface IShoulderSurfing {
    static IShoulderSurfing getInstance() {
        return ShoulderSurfingImpl.getInstance();
    }

    boolean isShoulderSurfing();

    boolean isAiming();

    IObjectPicker getObjectPicker();
}
