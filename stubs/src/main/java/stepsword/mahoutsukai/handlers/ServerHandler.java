// Stand-in for the targeted mod's ServerHandler: only the members this project calls or its mixins name.
package stepsword.mahoutsukai.handlers;

import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import stepsword.mahoutsukai.proxy.CommonProxy;

public class ServerHandler {
    private final CommonProxy proxy;

    public ServerHandler(CommonProxy proxy) {
        this.proxy = proxy;
    }

    public void tickCheck(PlayerTickEvent.Post event) {
        proxy.speedUp();
    }
}
