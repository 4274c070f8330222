// Stand-in for the targeted mod's CommonProxy: only the members this project calls or its mixins name.
package stepsword.mahoutsukai.proxy;

public class CommonProxy {
    public void speedUp() {
    }
}
