// Stand-in for the targeted mod's GeoModel: only the members this project calls or its mixins name.
package software.bernie.geckolib.model;

public class GeoModel<T> {
}
