package bons.furious.patch.supplementaries_lean;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.mehvahdjukaar.supplementaries.platform.CapabilityHandler;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.slf4j.Logger;

/* Skips Supplementaries' antique ink sync for non-sign block entities that have no antique text
   capability. Enabled by default; disable with
   -Dbons_and_furious.supplementariesSignInkSyncFilter=false. Shadow mode
   (-Dbons_and_furious.supplementariesSignInkSyncFilter.shadow=true) never skips and only counts the
   evaluations that could have been skipped. */

public final class SignInkSync {
    private SignInkSync() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.supplementariesSignInkSyncFilter", "true"));

    // Shadow verification (off by default).
    public static final boolean SHADOW =
        Boolean.getBoolean("bons_and_furious.supplementariesSignInkSyncFilter.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    // Evaluations in shadow mode where the sync would have been skipped.
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

    private static volatile boolean announced;

    /** Whether the ink sync for {@code te} can be skipped. */
    public static boolean skip(BlockEntity te) {
        if (!enabled || te == null || te instanceof SignBlockEntity) return false;
        Level level = te.getLevel();
        if (!(level instanceof ServerLevel serverLevel) || !serverLevel.getServer().isSameThread()) return false;
        // A present capability or an exception means the sync runs.
        boolean absent;
        try {
            absent = serverLevel.getCapability(CapabilityHandler.ANTIQUE_TEXT_CAP, te.getBlockPos(),
                te.getBlockState(), te, null) == null;
        } catch (Exception e) {
            return false;
        }
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            if (absent) SHADOW_SKIPPABLE.incrementAndGet();
            return false;
        }
        if (absent && !announced) {
            announced = true;
            LOGGER.info("Bons and Furious: supplementaries_sign_ink_sync_filter applies (Supplementaries' antique ink sync task is no longer queued for block entities without antique ink)");
        }
        return absent;
    }
}
