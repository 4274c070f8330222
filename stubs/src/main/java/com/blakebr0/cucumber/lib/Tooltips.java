// Stand-in for the targeted mod's Tooltips: only the members this project calls or its mixins name.
package com.blakebr0.cucumber.lib;

import com.blakebr0.cucumber.util.Tooltip;

public class Tooltips {
    public static final Tooltip HOLD_CTRL_FOR_TAGS = new Tooltip("tooltip.cucumber.hold_ctrl_for_tags");
}
