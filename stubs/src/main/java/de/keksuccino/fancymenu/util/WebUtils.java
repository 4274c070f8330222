// Stand-in for the targeted mod's WebUtils: only the members this project calls or its mixins name.
package de.keksuccino.fancymenu.util;

public class WebUtils {
}
