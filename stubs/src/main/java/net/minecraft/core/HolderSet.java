// Stand-in for Minecraft's HolderSet: only the members this project calls or its mixins name.
package net.minecraft.core;

import java.util.List;
import net.minecraft.tags.TagKey;

/**
 * Named.contains searches a list that starts empty; the game's asks holder.is(key).
 */
public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        protected Named(TagKey<T> key) { this.key = key; }

        @Override
        public boolean contains(Holder<T> holder) { return contents.contains(holder); }
    }

    class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        protected Direct(List<Holder<T>> contents) { this.contents = contents; }

        @Override
        public boolean contains(Holder<T> holder) { return contents.contains(holder); }
    }
}
