// Stand-in for the targeted mod's EmptyParams: only the members this project calls or its mixins name.
package snownee.textanimator.effect.params;

public class EmptyParams implements Params {
    public static final EmptyParams INSTANCE = new EmptyParams();
}
