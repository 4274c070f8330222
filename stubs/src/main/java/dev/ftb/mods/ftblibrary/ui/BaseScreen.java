// Stand-in for the targeted mod's BaseScreen: only the members this project calls or its mixins name.
package dev.ftb.mods.ftblibrary.ui;

public class BaseScreen {
}
