// Stand-in for the targeted mod's Params: only the members this project calls or its mixins name.
package snownee.textanimator.effect.params;

public interface Params {
}
