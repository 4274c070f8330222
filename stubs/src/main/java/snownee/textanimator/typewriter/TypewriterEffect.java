// Stand-in for the targeted mod's TypewriterEffect: only the members this project calls or its mixins name.
package snownee.textanimator.typewriter;

import snownee.textanimator.effect.Effect;

public class TypewriterEffect {
    public static Effect find(String tagContent, boolean allowTypewriter) {
        return Effect.create(tagContent, allowTypewriter);
    }
}
