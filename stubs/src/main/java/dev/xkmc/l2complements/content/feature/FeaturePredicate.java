// Stand-in for the targeted mod's FeaturePredicate: only the members this project calls or its mixins name.
package dev.xkmc.l2complements.content.feature;

public interface FeaturePredicate {
}
