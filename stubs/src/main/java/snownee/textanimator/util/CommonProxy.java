// Stand-in for the targeted mod's CommonProxy: only the members this project calls or its mixins name.
package snownee.textanimator.util;

public class CommonProxy {
}
