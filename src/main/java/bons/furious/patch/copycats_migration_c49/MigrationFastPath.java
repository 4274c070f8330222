package bons.furious.patch.copycats_migration_c49;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Skips Copycats+'s migration checks for block entity types that are not {@code create:copycat}.
 */
public final class MigrationFastPath {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.copycatsMigrationFastPath", "true"));

    private static final ResourceLocation COPYCAT_ID =
            ResourceLocation.fromNamespaceAndPath("create", "copycat");

    /** Resolved lazily from the registry; null until the id is registered. */
    private static volatile BlockEntityType<?> copycatType;

    private static volatile boolean announced;

    private MigrationFastPath() {
    }

    /**
     * True when {@code type} is not {@code create:copycat}. Returns false while the copycat type
     * cannot be resolved from the registry.
     */
    public static boolean notCopycat(BlockEntityType<?> type) {
        BlockEntityType<?> c = copycatType;
        // An unresolved type answers false, so every type still gets the full migration checks
        // until create:copycat is registered.
        if (c == null && (c = resolve()) == null) return false;
        return type != c;
    }

    private static BlockEntityType<?> resolve() {
        // Only a successful lookup is cached; a failed one is retried on the next call.
        var t = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(COPYCAT_ID);
        // Accepts the entry only if it is registered under the copycat id itself, not some other
        // value returned for an unknown id.
        if (t == null || !COPYCAT_ID.equals(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(t))) return null;
        copycatType = t;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: copycats_migration_fast_path applies (Copycats+ migration"
                    + " checks skip block entities and template blocks that cannot need migrating)");
        }
        return t;
    }
}
