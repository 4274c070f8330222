// Stand-in for the targeted mod's ShoulderSurfingImpl: only the members this project calls or its mixins name.
package com.github.exopandora.shouldersurfing.client;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker;
import com.github.exopandora.shouldersurfing.client.world.phys.ObjectPicker;

public class ShoulderSurfingImpl implements IShoulderSurfing {
    private static final ShoulderSurfingImpl INSTANCE = new ShoulderSurfingImpl();

    private final ObjectPicker objectPicker = new ObjectPicker();
    private boolean shoulderSurfing;
    private boolean aiming;

    public static ShoulderSurfingImpl getInstance() {
        return INSTANCE;
    }

    public void setShoulderSurfing(boolean shoulderSurfing) {
        this.shoulderSurfing = shoulderSurfing;
    }

    @Override
    public boolean isShoulderSurfing() {
        return shoulderSurfing;
    }

    @Override
    public boolean isAiming() {
        // Nothing here ever sets aiming, so this stub always reports false, while Shoulder Surfing
        // works out aiming as the game runs.
        return aiming;
    }

    @Override
    public IObjectPicker getObjectPicker() {
        return objectPicker;
    }
}
