// Stand-in for the targeted mod's FacingUtil: only the members this project calls or its mixins name.
package com.hrznstudio.titanium.util;

public class FacingUtil {
    public enum Sideness { FRONT, BACK, TOP, BOTTOM, LEFT, RIGHT }
}
