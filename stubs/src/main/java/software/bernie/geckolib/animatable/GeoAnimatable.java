// Stand-in for the targeted mod's GeoAnimatable: only the members this project calls or its mixins name.
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
}
