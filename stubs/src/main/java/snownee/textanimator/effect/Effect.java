// Stand-in for the targeted mod's Effect: only the members this project calls or its mixins name.
package snownee.textanimator.effect;

public interface Effect {
    static Effect create(String[] split, boolean allowTypewriter) {
        return null;
    }

    static Effect create(String tagContent, boolean allowTypewriter) {
        return null;
    }

    String getName();

    String serialize();
}
