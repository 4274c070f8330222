package bons.furious.patch.elysium_sound_memo;

import bons.furious.mixin.elysium_sound_memo.HolderReferenceTagsAccessor;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.jadenxgamer.elysium_api.impl.core.datadriven.block.BlockSoundTransformer;
import net.jadenxgamer.elysium_api.impl.registry.ElysiumRegistries;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Remembers on each block state which Elysium sound transformer (if any)
 * owns its block, instead of searching the whole transformer registry on
 * every lookup. A remembered answer is used only while the registry, its
 * size, the block holder and the holder's tag set are all the same
 * objects as when it was found.
 */
public final class ElysiumSoundMemo {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.elysiumSoundTransformerMemo", "true"));

    /** Shadow mode: search and compare against the memo, never answer. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.elysiumSoundTransformerMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static long hits;
    public static long searches;

    /** Marks a block found to be owned by no transformer, kept apart from null. */
    private static final Object NONE = new Object();

    private static volatile boolean announced;

    /** What was checked of the registry in hand the last time one came. */
    private static volatile Checked checked;

    /**
     * @param memoable whether matching a block against the registry
     *     depends only on the holder - see {@link #check}
     */
    private record Checked(Registry<BlockSoundTransformer> registry, int size, boolean memoable) {}

    /**
     * What the state last remembered, with the registry, size, holder and
     * tags it was found under; all compared by identity.
     */
    private record Memo(Registry<BlockSoundTransformer> registry, int size, Holder<Block> holder, Set<?> tags, Object found) {}

    private ElysiumSoundMemo() {}

    /**
     * Answers Elysium's sound type lookup from the memo or a fresh search;
     * returns whether it answered.
     */
    public static boolean answer(ElysiumMemoHolder slot, BlockState state, CallbackInfoReturnable<SoundType> theirs) {
        if (!enabled) return false;
        // Without a running server there is no registry to look in.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;
        Registry<BlockSoundTransformer> registry = server.registryAccess().registryOrThrow(ElysiumRegistries.Keys.BLOCK_SOUND_TRANSFORMERS);
        Holder<Block> holder = state.getBlockHolder();
        // Only reference holders carry a tag set to key the memo against.
        if (!(holder instanceof Holder.Reference<Block> ref)) return false;
        int size = registry.size();
        // The holder's tag set is part of the key, since tag-based sets
        // depend on it.
        Set<?> tags = ((HolderReferenceTagsAccessor) ref).bons$elyTags();
        Object remembered = slot.bons$elyMemo();
        // All comparisons are by identity. A new registry object, a changed size or a rebound tag
        // set each forces a fresh search.
        if (remembered instanceof Memo m && m.registry == registry && m.size == size && m.holder == holder && m.tags == tags) {
            hits++;
            if (SHADOW) {
                // Check the remembered answer against a fresh search.
                shadow(registry, holder, m.found);
                // In shadow mode Elysium still answers, and the memo is only checked against it.
                return false;
            }
            if (!announced) announce();
            // For NONE no return value is set, yet true is returned; the callback keeps whatever
            // value it already had.
            if (m.found != NONE) theirs.setReturnValue(((BlockSoundTransformer) m.found).toSoundType());
            return true;
        }
        Checked c = checked;
        // One shared check, rerun only when the registry object or its size changes.
        if (c == null || c.registry != registry || c.size != size) {
            checked = c = check(registry, size);
        }
        if (!c.memoable) {
            // Unknown structure - leave Elysium to answer its own way.
            return false;
        }
        searches++;
        // Find the first transformer whose blocks contain this holder.
        Optional<BlockSoundTransformer> first = registry.stream().filter(s -> s.blocks().contains(holder)).findFirst();
        // Remember only if the tags did not change during the search.
        if (((HolderReferenceTagsAccessor) ref).bons$elyTags() == tags) {
            slot.bons$setElyMemo(new Memo(registry, size, holder, tags, first.isPresent() ? first.get() : NONE));
        }
        if (SHADOW) return false;
        if (first.isPresent()) theirs.setReturnValue(first.get().toSoundType());
        return true;
    }

    /**
     * Whether the registry is a plain {@link MappedRegistry} whose entries
     * all use named or direct holder sets; any other set is not memoised
     * and Elysium's own search answers.
     */
    private static Checked check(Registry<BlockSoundTransformer> registry, int size) {
        // Exact class match, so subclasses of MappedRegistry are not memoised.
        boolean ok = registry.getClass() == MappedRegistry.class;
        if (ok) {
            for (BlockSoundTransformer e : registry) {
                // A null entry or a null block set yields null here and makes the registry not
                // memoable.
                Class<?> k = e == null ? null : e.blocks() == null ? null : e.blocks().getClass();
                if (k != HolderSet.Named.class && k != HolderSet.Direct.class) {
                    ok = false;
                    break;
                }
            }
        }
        if (!ok) {
            LOGGER.info("Bons and Furious: elysium_sound_transformer_memo: Elysium's sound transformer registry ({}, {} entries) uses a block set this switch does not know; its search runs as shipped", registry.getClass().getSimpleName(), size);
        }
        return new Checked(registry, size, ok);
    }

    /** Shadow check: a remembered answer must equal a fresh search. */
    private static void shadow(Registry<BlockSoundTransformer> registry, Holder<Block> holder, Object remembered) {
        Optional<BlockSoundTransformer> first = registry.stream().filter(s -> s.blocks().contains(holder)).findFirst();
        Object searched = first.isPresent() ? first.get() : NONE;
        SHADOW_CHECKS.incrementAndGet();
        // Compares by identity, the same way the memo stores transformers.
        if (searched != remembered) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting all of them.
            if (n <= 20) LOGGER.warn("Bons and Furious: elysium_sound_transformer_memo shadow mismatch #{} for {}: remembered {}, searched {}", n, holder, remembered, searched);
        }
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: elysium_sound_transformer_memo applies (each block remembers its Elysium sound transformer until the registry or its tags change){}", SHADOW ? " - shadow verification on" : "");
    }
}
