// Stand-in for the targeted mod's GeoRenderer: only the members this project calls or its mixins name.
package software.bernie.geckolib.renderer;

public class GeoRenderer<T> {
}
