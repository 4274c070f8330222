package bons.furious.patch.crittersandcompanions_c2;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicIntegerArray;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;

/**
 * The entity class count layer (vanilla_entity_class_count_layer): per level, how many of its
 * tracked entities fall under each tracked class name, so a gate can tell that a search must come
 * back empty. Fed by the level's entity callbacks; the gates reach it by name.
 */
public final class EntityClassCounts {

    /** Names counted whatever the data files say; the data files add to these. */
    private static final String[] BUILT_IN = {};

    private static final String[] NAMES;
    private static final Map<String, Integer> INDEX = new HashMap<>();

    static {
        EntityClassRegistrations.Table table = EntityClassRegistrations.load(BUILT_IN);
        NAMES = table.names();
        for (int i = 0; i < NAMES.length; i++) INDEX.putIfAbsent(NAMES[i], i);
        LogManager.getLogger("Bons and Furious").info(
                "Bons and Furious: vanilla_entity_class_count_layer counts {} entity classes {} ({} data files, {} skipped, from {})",
                NAMES.length, java.util.Arrays.toString(NAMES), table.files(), table.skipped(), table.source());
    }

    /** Per level: one count per tracked name. A level never fed has no entry. */
    private static final Map<Level, AtomicIntegerArray> COUNTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** The tracked indices an entity class counts under: its class, superclasses and interfaces. */
    private static final ClassValue<int[]> MATCHES = new ClassValue<>() {
        @Override
        protected int[] computeValue(Class<?> type) {
            if (PartEntity.class.isAssignableFrom(type)) return new int[0];
            Set<Integer> found = new LinkedHashSet<>();
            Set<Class<?>> seen = new HashSet<>();
            Deque<Class<?>> todo = new ArrayDeque<>();
            todo.add(type);
            while (!todo.isEmpty()) {
                Class<?> c = todo.poll();
                if (!seen.add(c)) continue;
                Integer i = INDEX.get(c.getName());
                if (i != null) found.add(i);
                if (c.getSuperclass() != null) todo.add(c.getSuperclass());
                Collections.addAll(todo, c.getInterfaces());
            }
            return found.stream().mapToInt(Integer::intValue).toArray();
        }
    };

    private static final ClassValue<Integer> CLASS_INDEX = new ClassValue<>() {
        @Override
        protected Integer computeValue(Class<?> type) {
            return trackedIndex(type.getName());
        }
    };

    private EntityClassCounts() {
    }

    /** The name's position in the table; -1 when untracked. */
    public static int trackedIndex(String className) {
        Integer i = className == null ? null : INDEX.get(className);
        return i == null ? -1 : i;
    }

    /** True only when the level is counted and holds no entity of the tracked class. */
    public static boolean none(Level level, int index) {
        return count(level, index) == 0;
    }

    /** How many entities of the tracked class the level holds; -1 when unknown. */
    public static int count(Level level, int index) {
        if (level == null || index < 0 || index >= NAMES.length) return -1;
        AtomicIntegerArray counts = COUNTS.get(level);
        return counts == null ? -1 : counts.get(index);
    }

    /** {@link #none} for the class's name; false when untracked. */
    public static boolean noneOf(Level level, Class<?> type) {
        return type != null && none(level, CLASS_INDEX.get(type));
    }

    /** The level starts tracking the entity. */
    public static void added(Entity entity) {
        Level level = entity.level();
        if (level == null) return;
        int[] matches = MATCHES.get(entity.getClass());
        AtomicIntegerArray counts = COUNTS.computeIfAbsent(level, l -> new AtomicIntegerArray(NAMES.length));
        for (int i : matches) counts.incrementAndGet(i);
    }

    /** The level stops tracking the entity. */
    public static void removed(Entity entity) {
        Level level = entity.level();
        int[] matches = MATCHES.get(entity.getClass());
        if (level == null || matches.length == 0) return;
        AtomicIntegerArray counts = COUNTS.get(level);
        if (counts == null) return;
        for (int i : matches) counts.getAndUpdate(i, n -> n > 0 ? n - 1 : 0);
    }
}
