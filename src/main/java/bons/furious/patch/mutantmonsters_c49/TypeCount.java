package bons.furious.patch.mutantmonsters_c49;

import bons.furious.guard.Declared;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.lang.invoke.MethodType;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * An index of entities per type, maintained beside an id keyed entity map, for
 * {@link SpawnLimitIndex}.
 * <p>
 * Objects that are not entities, or whose class does not inherit {@code Entity#getType},
 * are kept in a separate set and handed out with every query, since their type cannot be
 * trusted to stay put. A type is only filed once it has been queried; the first query for a
 * type walks the map once. When the tracked size no longer matches the map, the index is
 * rebuilt from the map.
 */
public final class TypeCount {

    /**
     * This is the signature of Entity#getType: no arguments, returning EntityType.
     */
    private static final MethodType GET_TYPE = MethodType.methodType(EntityType.class);

    /** Per class: true when the class does not inherit {@code Entity#getType}. */
    private static final ClassValue<Boolean> OWN_TYPE = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> entity) {
            // The result is computed once per class and cached by ClassValue.
            return !Declared.inherits(entity, Entity.class, "getType", GET_TYPE);
        }
    };

    private final Reference2ObjectOpenHashMap<EntityType<?>, ReferenceOpenHashSet<Object>> byType =
            new Reference2ObjectOpenHashMap<>();
    private final ReferenceOpenHashSet<Object> own = new ReferenceOpenHashSet<>();

    /** The map size the index believes in; a mismatch with the map forces a rebuild. */
    private int seen;
    private boolean built;

    static boolean ownType(Object entity) {
        // Non-entities also count as own type, so the casts to Entity elsewhere only apply to
        // entities whose getType is inherited.
        return !(entity instanceof Entity) || OWN_TYPE.get(entity.getClass());
    }

    /** Files one put or removal coming from the live map. A no-op until built. */
    public void changed(Object removed, Object added) {
        if (!built) {
            return;
        }
        // Replacing an object with itself changes neither the size nor any set.
        if (removed == added) {
            return;
        }
        if (removed != null) {
            // seen follows every put and removal, so a change that never reaches this method shows
            // up as a size mismatch at the next query.
            seen--;
            if (ownType(removed)) {
                own.remove(removed);
            } else {
                // A type that was never queried has no set and is not filed; its first query
                // builds the set from the map.
                ReferenceOpenHashSet<Object> set = byType.get(((Entity) removed).getType());
                if (set != null) {
                    set.remove(removed);
                }
            }
        }
        if (added != null) {
            seen++;
            if (ownType(added)) {
                own.add(added);
            } else {
                // As with removal, only types that were already queried are filed.
                ReferenceOpenHashSet<Object> set = byType.get(((Entity) added).getType());
                if (set != null) {
                    set.add(added);
                }
            }
        }
    }

    private void rebuild(Int2ObjectMap<?> map) {
        own.clear();
        // Sets are emptied, not dropped, so every type queried before is refilled and stays filed.
        for (ReferenceOpenHashSet<Object> set : byType.values()) {
            set.clear();
        }
        for (Object entity : map.values()) {
            if (ownType(entity)) {
                own.add(entity);
            } else {
                ReferenceOpenHashSet<Object> set = byType.get(((Entity) entity).getType());
                if (set != null) {
                    set.add(entity);
                }
            }
        }
        seen = map.size();
        built = true;
    }

    /** The entities filed under {@code type}, followed by the separately kept ones. */
    public Iterable<Object> query(EntityType<?> type, Int2ObjectMap<?> map) {
        // If 10 objects are tracked but the map now holds 12, the whole index is rebuilt before
        // answering.
        if (!built || seen != map.size()) {
            rebuild(map);
        }
        ReferenceOpenHashSet<Object> typed = byType.get(type);
        if (typed == null) {
            typed = new ReferenceOpenHashSet<>();
            for (Object entity : map.values()) {
                if (!ownType(entity) && ((Entity) entity).getType() == type) {
                    typed.add(entity);
                }
            }
            byType.put(type, typed);
        }
        ReferenceOpenHashSet<Object> matched = typed;
        ReferenceOpenHashSet<Object> others = own;
        // With no separately kept objects, the typed set is returned directly, without a wrapper.
        if (others.isEmpty()) {
            return matched;
        }
        // Entities of the queried type come first, then the separately kept objects.
        return () -> new Iterator<>() {
            final Iterator<Object> typedIt = matched.iterator();
            final Iterator<Object> othersIt = others.iterator();

            @Override
            public boolean hasNext() {
                return typedIt.hasNext() || othersIt.hasNext();
            }

            @Override
            public Object next() {
                if (typedIt.hasNext()) {
                    return typedIt.next();
                }
                if (othersIt.hasNext()) {
                    return othersIt.next();
                }
                throw new NoSuchElementException();
            }
        };
    }

    public int sizeOf(EntityType<?> type) {
        ReferenceOpenHashSet<Object> set = byType.get(type);
        // -1 marks a type never queried, distinct from a filed type with 0 entities.
        return set == null ? -1 : set.size();
    }
}
