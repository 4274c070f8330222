// Stand-in for the targeted mod's EntityFeature: only the members this project calls or its mixins name.
package dev.xkmc.l2complements.content.feature;

import java.util.ArrayList;

public class EntityFeature {
    public static final EntityFeature OWNER_PROTECTION = new EntityFeature();
    public static final EntityFeature ENVIRONMENTAL_REJECT = new EntityFeature();
    public static final EntityFeature MAGIC_REJECT = new EntityFeature();
    public static final EntityFeature PROJECTILE_REJECT = new EntityFeature();
    public static final EntityFeature FIRE_REJECT = new EntityFeature();
    public static final EntityFeature EXPLOSION_REJECT = new EntityFeature();

    private final ArrayList<FeaturePredicate> list = new ArrayList<>();

    public void add(FeaturePredicate predicate) {
        list.add(predicate);
    }
}
