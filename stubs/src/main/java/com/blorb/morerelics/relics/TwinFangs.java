// Stand-in for the targeted mod's TwinFangs: only the members this project calls or its mixins name.
package com.blorb.morerelics.relics;

public class TwinFangs {
    public static boolean inDualStrike;
}
