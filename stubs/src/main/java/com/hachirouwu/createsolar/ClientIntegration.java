// Stand-in for the targeted mod's ClientIntegration: only the members this project calls or its mixins name.
package com.hachirouwu.createsolar;

import java.lang.reflect.Method;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public class ClientIntegration {
    public static Method gogglesCheck;

    // The goggles check, by reflection so Create stays optional: is Create there, then the class and method to ask.
    // The stand-in looks up one of its own methods.
    public static void onRenderGui(RenderGuiEvent.Post event) {
        try {
            Class.forName("com.simibubi.create.foundation.block.IHaveBigOutline");
            Class<?> owner = Class.forName("com.hachirouwu.createsolar.ClientIntegration");
            gogglesCheck = owner.getMethod("onRenderGui", RenderGuiEvent.Post.class);
        } catch (ReflectiveOperationException e) {
            gogglesCheck = null;
        }
    }
}
