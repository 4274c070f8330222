package bons.furious.patch.fluidium_coo49;

import bons.pure.config.PureMixinPlugin;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin for the Fluidium patches. Delegates to {@link PureMixinPlugin} and, once the epoch mixin
 * has been applied to FTB Chunks' claim manager, inspects the result for {@link ClaimMemo}.
 */
public final class FluidiumPlugin implements IMixinConfigPlugin {
	/** The mixin that bumps {@link ClaimMemo}'s epoch on claim changes. */
	static final String EPOCH_MIXIN = "bons.furious.mixin.fluidium_coo49.FtbClaimEpochMixin";
	/**
	 * Internal name with slashes, as ASM's ClassNode.name holds it; ClaimMemo matches the dotted
	 * form.
	 */
	static final String MANAGER = "dev/ftb/mods/ftbchunks/data/ClaimedChunkManagerImpl";
	static final String FIELD = "claimedChunks";
	static final String FIELD_DESC = "Ljava/util/Map;";

	/**
	 * Every {@code ClaimedChunkManagerImpl} method allowed to touch the claim map, as name plus descriptor.
	 */
	static final Set<String> READERS = Set.of(
			"<init>(Ldev/ftb/mods/ftbteams/api/TeamManager;)V",
			"getChunk(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;)Ldev/ftb/mods/ftbchunks/data/ClaimedChunkImpl;",
			"getAllClaimedChunks()Ljava/util/Collection;",
			"registerClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;Ldev/ftb/mods/ftbchunks/api/ClaimedChunk;)V",
			"unregisterClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;)V");

	/** The two methods that must call the epoch bump. */
	static final String REGISTER = "registerClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;Ldev/ftb/mods/ftbchunks/api/ClaimedChunk;)V";
	static final String UNREGISTER = "unregisterClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;)V";

	/** The annotation Mixin puts on merged methods, naming the mixin that wrote them. */
	static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

	/** Set in {@link #postApply}: the inspection's verdict (empty when sound) and the epoch mixin's priority. */
	public static volatile String managerVerdict;
	/**
	 * Until postApply runs, MIN_VALUE makes every foreign mixin count as later.
	 */
	public static volatile int epochPriority = Integer.MIN_VALUE;

	private final PureMixinPlugin delegate = new PureMixinPlugin();

	@Override
	public void onLoad(String mixinPackage) {
		delegate.onLoad(mixinPackage);
	}

	@Override
	public String getRefMapperConfig() {
		return delegate.getRefMapperConfig();
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		return delegate.shouldApplyMixin(targetClassName, mixinClassName);
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
		delegate.acceptTargets(myTargets, otherTargets);
	}

	@Override
	public List<String> getMixins() {
		return delegate.getMixins();
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
		delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
	}

	@Override
	public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
		// The delegate runs first, whatever the outcome below.
		delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);

		// Only the epoch mixin on the claim manager is inspected.
		if (!EPOCH_MIXIN.equals(mixinClassName) || targetClass == null || !MANAGER.equals(targetClass.name)) {
			return;
		}

		String verdict;

		try {
			verdict = inspectManager(targetClass);
		} catch (Throwable t) {
			// A throwing inspection becomes a non-empty verdict, so ClaimMemo stands down.
			verdict = "ClaimedChunkManagerImpl could not be inspected (" + t + ")";
		}

		// The priority is written before the verdict. A reader that sees the volatile verdict also
		// sees this priority.
		epochPriority = mixinInfo == null ? Integer.MIN_VALUE : mixinInfo.getPriority();
		managerVerdict = verdict;
	}

	/** Empty means the inspected class matches the expected shape; otherwise the reason it does not. */
	public static String inspectManager(ClassNode c) {
		FieldNode field = null;

		for (FieldNode f : c.fields) {
			if (f.name.equals(FIELD) && f.desc.equals(FIELD_DESC)) {
				field = f;
			}
		}

		if (field == null) {
			return "ClaimedChunkManagerImpl has no claimedChunks map";
		}

		/* A non-private field could be reached from code this inspection does not see. */
		if ((field.access & Opcodes.ACC_PRIVATE) == 0) {
			return "the claim map field is not private";
		}

		for (MethodNode m : c.methods) {
			boolean names = false;
			boolean writes = false;

			for (AbstractInsnNode i : m.instructions) {
				// Only accesses to this class's own field count; a field of the same name on
				// another owner is ignored.
				if (!(i instanceof FieldInsnNode f) || !f.name.equals(FIELD) || !f.owner.equals(c.name)) {
					continue;
				}

				names = true;

				// Static writes are treated as assignments too.
				if (f.getOpcode() == Opcodes.PUTFIELD || f.getOpcode() == Opcodes.PUTSTATIC) {
					writes = true;
				}
			}

			if (!names) {
				continue;
			}

			String sig = m.name + m.desc;

			if (!READERS.contains(sig)) {
				return "ClaimedChunkManagerImpl." + sig + " uses the claim map" + mergedBy(m);
			}

			// Only the constructor may assign the field; the other listed methods may only read
			// it.
			if (writes && !m.name.equals("<init>")) {
				return "ClaimedChunkManagerImpl." + sig + " assigns the claim map field";
			}
		}

		/* Both claim-changing methods must exist and call the bump merged by the epoch mixin. */
		for (String sig : new String[]{REGISTER, UNREGISTER}) {
			MethodNode m = method(c, sig);

			if (m == null) {
				return "ClaimedChunkManagerImpl." + sig + " is missing";
			}

			if (!callsEpochHandler(c, m)) {
				return "ClaimedChunkManagerImpl." + sig + " does not call the epoch bump";
			}
		}

		return "";
	}

	private static MethodNode method(ClassNode c, String sig) {
		for (MethodNode m : c.methods) {
			if ((m.name + m.desc).equals(sig)) {
				return m;
			}
		}

		return null;
	}

	/**
	 * Does {@code m} call a method of its own class that {@link #EPOCH_MIXIN} merged?
	 */
	private static boolean callsEpochHandler(ClassNode c, MethodNode m) {
		for (AbstractInsnNode i : m.instructions) {
			if (!(i instanceof MethodInsnNode mi) || !mi.owner.equals(c.name)) {
				continue;
			}

			MethodNode h = method(c, mi.name + mi.desc);

			// Calling just any method of the class is not enough; the callee must carry the epoch
			// mixin's merge annotation.
			if (h != null && EPOCH_MIXIN.equals(mergedMixin(h))) {
				return true;
			}
		}

		return false;
	}

	/** Which mixin wrote this method, from the {@link #MERGED} annotation. Null if unmerged or absent. */
	private static String mergedMixin(MethodNode m) {
		for (List<AnnotationNode> list : Arrays.asList(m.visibleAnnotations, m.invisibleAnnotations)) {
			if (list == null) {
				continue;
			}

			for (AnnotationNode a : list) {
				if (!a.desc.equals(MERGED) || a.values == null) {
					continue;
				}

				// AnnotationNode.values alternates name and value. The i + 1 bound skips a
				// trailing name that has no value.
				for (int i = 0; i + 1 < a.values.size(); i += 2) {
					if ("mixin".equals(a.values.get(i))) {
						return String.valueOf(a.values.get(i + 1));
					}
				}
			}
		}

		return null;
	}

	private static String mergedBy(MethodNode m) {
		String mixin = mergedMixin(m);

		// Suffix for the verdict message; empty when no mixin wrote the method.
		return mixin == null ? "" : " (merged by the mixin " + mixin + ")";
	}
}
