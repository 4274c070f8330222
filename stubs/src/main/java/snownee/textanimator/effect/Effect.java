// Stand-in for the targeted mod's Effect: only the members this project calls or its mixins name.
package snownee.textanimator.effect;

import org.apache.commons.lang3.StringUtils;

import snownee.textanimator.effect.params.EmptyParams;

public interface Effect {
    static Effect create(String[] split, boolean allowTypewriter) {
        if (split.length == 0) throw new IllegalArgumentException("Empty input");
        if (!allowTypewriter && "typewriter".equals(split[0])) throw new IllegalArgumentException("Typewriter effect is not allowed here");
        return EffectFactory.create(split[0], EmptyParams.INSTANCE);
    }

    static Effect create(String tagContent, boolean allowTypewriter) {
        return create(StringUtils.split(tagContent, ' '), allowTypewriter);
    }

    String getName();

    String serialize();
}
