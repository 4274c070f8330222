// Stand-in for the targeted mod's Services: only the members this project calls or its mixins name.
package net.xalcon.torchmaster.platform;

import net.xalcon.torchmaster.platform.services.IPlatformHelper;

public class Services {
    public static IPlatformHelper PLATFORM;
}
