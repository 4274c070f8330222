package bons.furious.patch.ironsspellbooks_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gate for the client spell-caster entity searches of Iron's Spellbooks. While no magic
 * entity exists in the level and no player inside the search box casts or spin-attacks,
 * the search answers an empty list without walking any entity section. When the presence
 * counts are unavailable, the stock search runs.
 *
 * <p>Shadow mode runs the searches in full and logs where the gate would have answered
 * wrongly.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class IronsCasterGate {
    public static final String KEY = "irons_spellbooks_caster_scan_gate";

    static final String IMAGIC = "io.redspace.ironsspellbooks.api.entity.IMagicEntity";
    static final String PLAYER = "net.minecraft.world.entity.player.Player";
    static final String CLIENT_PLAYER = "net.minecraft.client.player.AbstractClientPlayer";

    // Defaults to true; only the property value "false", in any case, turns the gate off.
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.ironsSpellbooksCasterScanGate", "true"));

    /**
     * Shadow: run the original searches and only count the answers the gate would have
     * changed, for measurement without user-facing effects.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.ironsSpellbooksCasterScanGate.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static long answered;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile int announced;

    private IronsCasterGate() {
    }

    /**
     * A class's presence-counts index, resolved on first use.
     */
    private static final class Index {
        /**
         * Holder class: these run on first access to Index, not when IronsCasterGate loads. Any -1
         * sends every search to the stock code.
         */
        static final int MAGIC = EntityPresenceLink.trackedIndex(IMAGIC);
        static final int PLAYERS = EntityPresenceLink.trackedIndex(PLAYER);
        static final int CLIENT_PLAYERS = EntityPresenceLink.trackedIndex("net.minecraft.client.player.AbstractClientPlayer");
    }

    // Logs each message once, keyed by its bit
    private static void announce(int bit, String message) {
        // Check-and-set under the lock so two threads cannot both log the same bit. The log call
        // itself runs outside the lock. The bit must be 0 to 31.
        synchronized (IronsCasterGate.class) {
            if ((announced & (1 << bit)) != 0) return;
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}: {}", KEY, message);
    }

    /**
     * Whether the entity spin-attacks or casts a spell.
     */
    static boolean active(LivingEntity e) {
        // Spin attack is tested first, so the spell data lookup is skipped when it already
        // decides.
        if (e.isAutoSpinAttack()) return true;
        SyncedSpellData data = ClientMagicData.getSyncedSpellData(e);
        return data != null && data.isCasting();
    }

    // Last player found acting, checked first
    private static final WeakReference<AbstractClientPlayer> NONE = new WeakReference<>(null);
    // NONE stands in for "no hint", so lastActive itself is never null; get() returns null both
    // for NONE and for a player that was collected.
    private static WeakReference<AbstractClientPlayer> lastActive = NONE;

    /**
     * A player counts only if it stands in the search box and acts.
     */
    static boolean canAct(AbstractClientPlayer p, AABB box) {
        // The box test comes first, so spell data is only read for players inside the box.
        return p.getBoundingBox().intersects(box) && active(p);
    }

    static boolean nobodyActs(ClientLevel level, AABB box) {
        int magic = Index.MAGIC, players = Index.PLAYERS, clientPlayers = Index.CLIENT_PLAYERS;
        // Any untracked class means the layer cannot vouch for the level.
        if (magic < 0 || players < 0 || clientPlayers < 0) return false;     // layer missing: stock
        if (!EntityPresenceLink.none(level, magic)) return false;       // a magic entity exists
        // Only level.players() is walked below, so every Player must be a client player. Equal
        // counts prove it: 3 and 3 continue, 3 and 2 run the stock search.
        int count = EntityPresenceLink.count(level, players);
        if (count < 0 || count != EntityPresenceLink.count(level, clientPlayers))
            return false;                               // player counts unknown or not all client players: stock
        AbstractClientPlayer last = lastActive.get();
        // The cached player only decides if it is still in this level and not removed; a hint from
        // an earlier level is ignored.
        if (last != null && last.level() == level && !last.isRemoved() && canAct(last, box))
            return false;
        for (AbstractClientPlayer p : level.players())
            if (p != last && canAct(p, box)) {
                lastActive = new WeakReference<>(p);
                return false;
            }
        // Nobody acts, so the hint is dropped rather than rechecking an idle player on the next
        // call.
        if (last != null) lastActive = NONE;
        // part entities are checked directly for magic ones
        for (PartEntity<?> part : level.getPartEntities())
            if (part instanceof IMagicEntity) return false;
        return true;
    }

    public static List search(ClientLevel level, Entity except, AABB box, Predicate predicate, Operation<List> original) {
        // A null level or box always takes the stock search.
        if (enabled && level != null && box != null && nobodyActs(level, box)) {
            if (SHADOW) {
                announce(0, "SHADOW MODE: the caster searches run in full and are checked");
                // Shadow mode returns the original list unchanged; only the comparison is extra.
                List found = original.call(level, except, box, predicate);
                SHADOW_CHECKS.incrementAndGet();
                for (Object o : found) {
                    // A mismatch is a listed magic entity or a listed player that casts or
                    // spin-attacks; anything else in the list is skipped.
                    if (!(o instanceof IMagicEntity) && (!(o instanceof Player p) || !active(p))) {
                        continue;
                    }
                    long k = SHADOW_MISMATCHES.incrementAndGet();
                    // Every mismatch is counted, but only the first 20 are logged.
                    if (k <= 20) {
                        LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the gate would answer empty, but the search lists {}",
                                KEY, k, o);
                    }
                    // At most one mismatch is counted per search.
                    break;
                }
                return found;
            }
            // The skipped search still shows in the profiler's getEntities counter.
            level.getProfiler().incrementCounter("getEntities");
            answered++;
            // An unlocked read of bit 1 (value 2) skips the lock on the hot path; announce checks
            // again under the lock.
            if ((announced & 2) == 0) {
                announce(1, "the spell-caster particle search walks no entity sections while nobody nearby casts or spin-attacks");
            }
            // A new list on every call, so no list instance is shared between callers.
            return new ArrayList<>();
        }
        return original.call(level, except, box, predicate);
    }
}
