package bons.furious.patch.vanilla_resource_stack_c49;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/**
 * Views for the resource-stack miss cache, implemented by the mixins on the classes they read.
 */
public final class RsStackViews {
    private RsStackViews() {}

    /** A resource stack of the composite resource manager. */
    public interface Fallback {
        /**
         * Elements are typed loosely. Any element that is not an Entry makes the stack
         * uncacheable.
         */
        List<?> bons$rsStackC49Entries();
        /** The per-stack set of ids that were looked up and not found. */
        Set<net.minecraft.resources.ResourceLocation> bons$rsStackC49Misses();
        /** 0 when no verdict was computed yet, else {@code size << 2 | (1 cacheable, 2 not)}. */
        int bons$rsStackC49Verdict();
        /**
         * Both stored forms are nonzero, because the low two bits are 1 or 2, so 0 can only mean
         * "no verdict yet".
         */
        void bons$rsStackC49SetVerdict(int verdict);
    }

    /** One entry of a resource stack. */
    public interface Entry {
        net.minecraft.server.packs.PackResources bons$rsStackC49Pack();
        /**
         * A non-null filter makes the whole stack uncacheable.
         */
        Object bons$rsStackC49Filter();
    }

    /** `PathPackResources`, the root its reads go to. */
    public interface FolderPack {
        /**
         * Must lie in an archive for the pack to count as immutable.
         */
        Path bons$rsStackC49Root();
    }

    /** `VanillaPackResources`, its root paths and per-type paths. */
    public interface VanillaPack {
        List<Path> bons$rsStackC49Roots();
        /**
         * Every path in every list must lie in an archive.
         */
        Map<PackType, List<Path>> bons$rsStackC49TypePaths();
    }

    /** `CompositePackResources`, its child packs. */
    public interface CompositePack {
        /**
         * A null or empty list makes the pack count as mutable.
         */
        List<net.minecraft.server.packs.PackResources> bons$rsStackC49Stack();
    }
}
