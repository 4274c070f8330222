// Stand-in for the targeted mod's Config: only the members this project calls or its mixins name.
package com.github.exopandora.shouldersurfing.config;

public class Config {
    public static final ClientConfig CLIENT = new ClientConfig();

    public static class ClientConfig {
        private final CrosshairConfig crosshairConfig = new CrosshairConfig();

        public CrosshairConfig getCrosshairConfig() {
            return crosshairConfig;
        }
    }
}
