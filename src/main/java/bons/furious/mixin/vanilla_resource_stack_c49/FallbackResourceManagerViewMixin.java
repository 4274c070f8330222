package bons.furious.mixin.vanilla_resource_stack_c49;

import bons.furious.patch.vanilla_resource_stack_c49.RsStackViews;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.FallbackResourceManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * tier dispatch. Exposes the fallback entries, a per-manager set of ids known to have no
 * resources, and a verdict value stored for {@link RsStackViews}.
 */
@Mixin(value = FallbackResourceManager.class, remap = false)
public abstract class FallbackResourceManagerViewMixin implements RsStackViews.Fallback {

  @Shadow @Final public List<?> fallbacks;

  /** Ids whose resource stack was empty; created lazily and never cleared. */
  @Unique private volatile Set<ResourceLocation> bons$rsStackC49MissSet;

  /**
   * Set and read with no lock; volatile alone makes a stored verdict visible to other threads. Its
   * bit meanings are decided by RsStackViews callers.
   */
  @Unique private volatile int bons$rsStackC49VerdictBits;

  @Override
  public List<?> bons$rsStackC49Entries() {
    return this.fallbacks;
  }

  @Override
  public Set<ResourceLocation> bons$rsStackC49Misses() {
    var s = this.bons$rsStackC49MissSet;
    if (s == null) {
      // Double-checked creation. The volatile field plus this lock make all threads share one set.
      // The lock is class-wide, shared by every manager.
      synchronized (RsStackViews.class) {
        s = this.bons$rsStackC49MissSet;
        if (s == null) {
          this.bons$rsStackC49MissSet = s = ConcurrentHashMap.newKeySet();
        }
      }
    }
    return s;
  }

  @Override
  public int bons$rsStackC49Verdict() {
    return this.bons$rsStackC49VerdictBits;
  }

  @Override
  public void bons$rsStackC49SetVerdict(int verdict) {
    this.bons$rsStackC49VerdictBits = verdict;
  }
}
