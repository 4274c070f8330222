package bons.furious.patch.geckolib_constant_resources;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * GeckoLib models build a {@link net.minecraft.resources.ResourceLocation} in
 * {@code getModelResource}, {@code getTextureResource} and {@code getAnimationResource} on every call.
 * When a model's getter provably returns one location, the location the first call built is handed out
 * instead. A getter is reused only when its bytecode is exactly one of these shapes —</p>
 * <ul>
 *   <li>{@code return new ResourceLocation("ns", "path");}</li>
 *   <li>{@code return ResourceLocation.fromNamespaceAndPath("ns", "path");}</li>
 *   <li>{@code return ResourceLocation.parse("ns:path");}</li>
 * </ul>
 * <p>and only when no mixin has been merged into the class declaring the getter and the factory it calls
 * exists and is not mixin-merged. A getter that only casts the animatable and calls a typed overload of the
 * same name on the model is looked through to that overload.</p>
 *
 * <p>The texture getter is also checked for the form {@code "ns", "prefix" + animatable.getTexture() + "suffix"}
 * (or the same through {@code parse}). When the animatable's {@code getTexture()} is a plain read of a
 * synched entity data field, {@link #texture} keeps one location per texture name, up to
 * {@value #TEXTURES_PER_MODEL} per template; a template that keeps missing with a full table is given up.</p>
 *
 * <p>On by default. Disable with {@code bons_and_furious.geckolibConstantResourceReuse=false} and
 * {@code bons_and_furious.geckolibTextureTemplateMemo=false}. The {@code .shadow=true} variants of these
 * properties run the original getter on every call as well and log disagreements with what was kept.</p>
 *
 * <p>Bytecode is read from the class resources, not from the loaded classes.</p>
 */
public final class ConstantResources {
    /**
     * Any value other than "false", in any case, leaves this on. It is volatile, so a runtime
     * change is seen by the getters.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.geckolibConstantResourceReuse", "true"));
    /**
     * Boolean.getBoolean is true only for "true" in any case, so shadow mode is off by default.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.geckolibConstantResourceReuse.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static volatile boolean textureEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.geckolibTextureTemplateMemo", "true"));
    public static final boolean TEXTURE_SHADOW = Boolean.getBoolean("bons_and_furious.geckolibTextureTemplateMemo.shadow");
    public static final AtomicLong TEXTURE_SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong TEXTURE_SHADOW_MISMATCHES = new AtomicLong();

    public static final AtomicLong CLASSES = new AtomicLong();
    public static final AtomicLong ACCEPTED = new AtomicLong();
    public static final AtomicLong ACCEPTED_B = new AtomicLong();
    public static final AtomicLong ACCEPTED_P = new AtomicLong();
    public static final AtomicLong TEMPLATES = new AtomicLong();

    public static final int TEXTURES_PER_MODEL = 64;

    /**
     * These are slot indices into NAMES and into each Getter array, and their order must match
     * NAMES.
     */
    public static final int MODEL = 0, TEXTURE = 1, ANIMATION = 2;

    static final String[] NAMES = {"getModelResource", "getTextureResource", "getAnimationResource"};

    static final String GEO_ANIMATABLE = "software/bernie/geckolib/animatable/GeoAnimatable";
    static final String RL = "net/minecraft/resources/ResourceLocation";
    static final String RL_DESC = "L" + RL + ";";
    // argument descriptors of the two ResourceLocation factories
    static final String SS_DESC = "(Ljava/lang/String;Ljava/lang/String;)";
    static final String S_DESC = "(Ljava/lang/String;)";
    // the invokedynamic a getTextureResource() of the form "prefix" + getTexture() + "suffix" compiles to
    static final String CONCAT_FACTORY = "java/lang/invoke/StringConcatFactory";
    static final String SYNCHED = "net/minecraft/network/syncher/SynchedEntityData";

    /**
     * Evaluated once, when the class is initialised.
     */
    public static final boolean FNAP_OK = factoryOk("fromNamespaceAndPath", String.class, String.class);
    /**
     * The parse shape is accepted only when both parse and bySeparator exist, are static, return
     * ResourceLocation and are not mixin-merged.
     */
    public static final boolean PARSE_OK = factoryOk("parse", String.class) && factoryOk("bySeparator", String.class, char.class);

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;
    private static volatile boolean textureAnnounced;

    private ConstantResources() {
    }

    public static final class Getter {
        public final boolean constant;
        public final Class<?> param;
        public final String why;
        /**
         * The shape the getter was accepted in:
         * "A" - new ResourceLocation("ns", "path")
         * "B" - ResourceLocation.fromNamespaceAndPath("ns", "path")
         * "P" - ResourceLocation.parse("ns:path")
         * "TB" - a texture template built through fromNamespaceAndPath
         * "TP" - a texture template built through parse
         * null - not accepted
         */
        public final String shape;
        /**
         * The texture template of the getter; only the {@code TB}/{@code TP} shapes have one.
         */
        public final Template template;
        /**
         * This stays null until the first non-null answer. Being volatile, a written reference is
         * seen by every thread.
         */
        volatile ResourceLocation value;

        Getter(boolean constant, Class<?> param, String why) {
            this(constant, param, why, constant ? "A" : null, null);
        }

        Getter(boolean constant, Class<?> param, String why, String shape, Template template) {
            this.constant = constant;
            this.param = param;
            this.why = why;
            this.shape = shape;
            this.template = template;
        }
    }

    /**
     * {@code getTexture()} of one animatable type with the constant namespace, prefix and suffix the
     * model's texture getter puts around it, and the locations kept per texture name.
     */
    public static final class Template {
        public final String namespace, prefix, suffix;
        public final boolean parsed;
        public final Class<?> owner;
        final MethodHandle getTexture;
        final ConcurrentHashMap<String, ResourceLocation> kept = new ConcurrentHashMap<>();
        /** misses while the table was full */
        int fullMisses;
        /** given up after too many misses with a full table */
        boolean spent;

        Template(String namespace, String prefix, String suffix, boolean parsed, Class<?> owner, MethodHandle getTexture) {
            this.namespace = namespace;
            this.prefix = prefix;
            this.suffix = suffix;
            this.parsed = parsed;
            this.owner = owner;
            this.getTexture = getTexture;
        }

        public int keptCount() {
            return kept.size();
        }

        public boolean keeps(String texture) {
            return texture != null && kept.containsKey(texture);
        }

        public boolean spent() {
            return spent;
        }
    }

    /**
     * Analysis runs once per model class and is cached. A failure in one slot marks only that slot
     * as not analysed, so the other two are still tried.
     */
    private static final ClassValue<Getter[]> GETTERS = new ClassValue<>() {
        @Override
        protected Getter[] computeValue(Class<?> model) {
            Getter[] out = new Getter[3];
            for (int i = 0; i < 3; i++) {
                try {
                    out[i] = analyse(model, i);
                } catch (Throwable t) {
                    // Throwable is caught, so linkage and access errors also leave the slot to the
                    // original.
                    out[i] = new Getter(false, null, "not analysed: " + t);
                }
                if (out[i].constant) {
                    ACCEPTED.incrementAndGet();
                    if ("B".equals(out[i].shape)) ACCEPTED_B.incrementAndGet();
                    if ("P".equals(out[i].shape)) ACCEPTED_P.incrementAndGet();
                }
                if (out[i].template != null) TEMPLATES.incrementAndGet();
            }
            CLASSES.incrementAndGet();
            return out;
        }
    };

    /**
     * Any failure during the check reads as not plain, so texture() falls back to the original.
     */
    private static final ClassValue<Boolean> PLAIN_TEXTURE = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                return plainTextureRead(type);
            } catch (Throwable t) {
                return Boolean.FALSE;
            }
        }
    };

    /**
     * Injection point for the three getters. Returns the kept location when the model is a constant in
     * that slot, otherwise the original getter's answer.
     */
    public static ResourceLocation get(Object model, Object animatable, int which, Operation<ResourceLocation> original) {
        if (enabled) {
            // which must be MODEL, TEXTURE or ANIMATION, since it indexes a three-element array.
            Getter g = GETTERS.get(model.getClass())[which];
            // param is set whenever constant is true. A null animatable is served the kept value.
            // An animatable that is not of the typed overload's parameter type goes to the
            // original, so the bridge's checkcast still raises its ClassCastException there.
            if (g.constant && (animatable == null || g.param.isInstance(animatable))) {
                ResourceLocation kept = g.value;
                if (kept != null) {
                    return SHADOW ? shadow(g, kept, model, animatable, original, which) : kept;
                }
                // The first matching call runs the original and keeps its non-null answer. A null
                // answer is returned and not kept, so the next call runs the original again.
                ResourceLocation v = original.call(model, animatable);
                if (v != null) {
                    // a race seats one of two equal objects, which is all equals callers can tell apart
                    g.value = v;
                    // The message is logged on the first kept location.
                    if (!announced) {
                        announced = true;
                        LOGGER.info("Bons and Furious: geckolib_constant_resource_reuse: GeckoLib models with constant model / texture / animation files hand out one location each{}",
                                SHADOW ? " (SHADOW MODE: the original runs every time and is compared)" : "");
                    }
                }
                return v;
            }
        }
        return original.call(model, animatable);
    }

    /**
     * Injection point for {@code getTextureResource}. Returns the kept location for the animatable's
     * current texture name when the model's getter is a texture template and the animatable's
     * {@code getTexture()} is a plain read; otherwise runs the original and keeps its answer when it
     * matches the template.
     */
    public static ResourceLocation texture(Object model, Object animatable, Operation<ResourceLocation> original) {
        if (textureEnabled && animatable != null) {
            Getter g = GETTERS.get(model.getClass())[TEXTURE];
            Template t = g.template;
            // A template is used only while it is not spent, the animatable has the typed
            // parameter's type, and its getTexture() is a plain read.
            if (t != null && !t.spent && g.param.isInstance(animatable) && PLAIN_TEXTURE.get(animatable.getClass())) {
                String textureName;
                try {
                    // invokeExact needs the call-site type (Object)String, which matches the
                    // handle built by asType in template().
                    textureName = (String) t.getTexture.invokeExact(animatable);
                } catch (Throwable e) {
                    // fall back to the original getter
                    return original.call(model, animatable);
                }
                // A null texture name is never looked up or stored, because ConcurrentHashMap
                // rejects null keys.
                if (textureName != null) {
                    ResourceLocation kept = t.kept.get(textureName);
                    if (kept != null) {
                        return TEXTURE_SHADOW ? textureShadow(t, kept, model, animatable, original, textureName) : kept;
                    }
                }
                ResourceLocation v = original.call(model, animatable);
                // Once 64 names are kept, each call that misses the table counts toward giving up.
                // After more than 64 such misses the template is spent, and every later call goes
                // straight to the original.
                if (textureName != null && t.kept.size() >= TEXTURES_PER_MODEL) {
                    // table full: give up on this template after too many misses
                    if (++t.fullMisses > TEXTURES_PER_MODEL) t.spent = true;
                } else if (textureName != null && v != null
                        && t.namespace.equals(v.getNamespace())
                        && v.getPath().equals(t.prefix + textureName + t.suffix)) {
                    // kept only when the answer really is the template around this name
                    t.kept.putIfAbsent(textureName, v);
                    if (!textureAnnounced) {
                        textureAnnounced = true;
                        LOGGER.info("Bons and Furious: geckolib_texture_template_memo: MCreator GeckoLib textures hand out one location per texture name{}",
                                TEXTURE_SHADOW ? " (SHADOW MODE: the original runs every time and is compared)" : "");
                    }
                }
                return v;
            }
        }
        return original.call(model, animatable);
    }

    public static Getter[] getters(Class<?> modelClass) {
        return GETTERS.get(modelClass);
    }

    public static boolean plainTexture(Class<?> animatableClass) {
        return PLAIN_TEXTURE.get(animatableClass);
    }

    /**
     * Shadow mode always returns the fresh answer, so it only measures and never changes what
     * callers get. Only the first 20 mismatches are logged, but the counter keeps counting.
     */
    private static ResourceLocation shadow(Getter g, ResourceLocation kept, Object model, Object animatable,
                                   Operation<ResourceLocation> original, int which) {
        ResourceLocation fresh = original.call(model, animatable);
        SHADOW_CHECKS.incrementAndGet();
        // parsed locations are compared by string content, the other shapes by string identity
        boolean strings = "P".equals(g.shape)
                ? fresh != null && fresh.getNamespace().equals(kept.getNamespace())
                    && fresh.getPath().equals(kept.getPath())
                : fresh != null && fresh.getNamespace() == kept.getNamespace()
                    && fresh.getPath() == kept.getPath();
        // A match needs equals to agree as well as the string comparison above.
        boolean same = fresh != null && fresh.equals(kept) && strings;
        if (!same && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: geckolib_constant_resource_reuse SHADOW MISMATCH {}: {}.{} answered {}, kept {}",
                    SHADOW_MISMATCHES.get(), model.getClass().getName(), NAMES[which], fresh, kept);
        }
        return fresh;
    }

    /**
     * This behaves like shadow(): the fresh answer is always returned and at most 20 mismatches
     * are logged.
     */
    private static ResourceLocation textureShadow(Template t, ResourceLocation kept, Object model, Object animatable,
                                          Operation<ResourceLocation> original, String textureName) {
        ResourceLocation fresh = original.call(model, animatable);
        TEXTURE_SHADOW_CHECKS.incrementAndGet();
        // parsed namespaces are compared by content, constant ones by identity
        boolean namespace = fresh != null && (t.parsed
                ? fresh.getNamespace().equals(kept.getNamespace())
                : fresh.getNamespace() == kept.getNamespace());
        boolean same = fresh != null && fresh.equals(kept) && namespace;
        if (!same && TEXTURE_SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: geckolib_texture_template_memo SHADOW MISMATCH {}: {}.getTextureResource answered {}, kept {} for texture {}",
                    TEXTURE_SHADOW_MISMATCHES.get(), model.getClass().getName(), fresh, kept, textureName);
        }
        return fresh;
    }

    /**
     * True when the public static factory exists, returns a ResourceLocation and is not mixin-merged.
     */
    static boolean factoryOk(String name, Class<?>... params) {
        try {
            Method m = ResourceLocation.class.getMethod(name, params);
            return Modifier.isStatic(m.getModifiers())
                    && m.getReturnType() == ResourceLocation.class
                    && m.getAnnotation(MixinMerged.class) == null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The order is: find the nearest GeoAnimatable-typed declaration, read its bytecode, reject
     * mixin-merged classes, look through a bridge and repeat those checks on the target, then
     * check modifiers and match the shapes.
     */
    static Getter analyse(Class<?> model, int which) throws Exception {
        String name = NAMES[which];
        // GeoAnimatable is loaded without initialisation, through this class's loader.
        Class<?> geo = Class.forName(GEO_ANIMATABLE.replace('/', '.'), false, ConstantResources.class.getClassLoader());

        Method m1 = dispatched(model, name, geo);
        if (m1 == null) return new Getter(false, null, "no implementation");
        MethodNode n1 = node(m1.getDeclaringClass(), name, "(L" + GEO_ANIMATABLE + ";)" + RL_DESC);
        if (n1 == null) return new Getter(false, null, "bytecode not found for " + m1);
        // The mixin check runs on the bridge's class before the bridge is followed, so a merged
        // bridge rejects the slot even when the typed overload is clean.
        if (merged(m1.getDeclaringClass())) return new Getter(false, null, "a mixin changes " + m1.getDeclaringClass().getName());

        // a getter that only casts the animatable and calls a typed overload on the same model:
        // analyse the typed overload instead
        String[] bridge = bridge(n1);
        Method m2 = m1;
        MethodNode n2 = n1;
        Class<?> param = geo;
        if (bridge != null) {
            // Only a bridge to the same getter name is looked through.
            if (!bridge[2].equals(name)) return new Getter(false, null, "the bridge calls " + bridge[2]);
            // The bridge's types are loaded through the model's loader, without initialisation.
            param = Class.forName(bridge[0].replace('/', '.'), false, model.getClassLoader());
            Class<?> owner = Class.forName(bridge[1].replace('/', '.'), false, model.getClassLoader());
            // The bridge calls through this, so its target owner must be the model class or one of
            // its supertypes. dispatched() then finds the declaration that actually runs for this
            // model.
            if (!owner.isAssignableFrom(model)) return new Getter(false, null, "the bridge calls into " + owner.getName());
            m2 = dispatched(model, name, param);
            if (m2 == null) return new Getter(false, null, "no typed implementation");
            n2 = node(m2.getDeclaringClass(), name, "(L" + bridge[0] + ";)" + RL_DESC);
            if (n2 == null) return new Getter(false, null, "bytecode not found for " + m2);
            if (merged(m2.getDeclaringClass())) return new Getter(false, null, "a mixin changes " + m2.getDeclaringClass().getName());
        }

        int mods = m2.getModifiers();
        // Only public instance methods that are neither synchronized nor native are accepted as
        // the final target.
        if (!Modifier.isPublic(mods) || Modifier.isStatic(mods) || Modifier.isSynchronized(mods) || Modifier.isNative(mods)) {
            return new Getter(false, null, "modifiers " + Modifier.toString(mods));
        }

        // The shapes are tried in this order. B and P also require their factory to exist and not
        // be mixin-merged.
        if (constant(n2)) return new Getter(true, param, "constant", "A", null);
        if (constantB(n2)) {
            if (!FNAP_OK) return new Getter(false, null, "ResourceLocation.fromNamespaceAndPath is absent or replaced by a mixin");
            return new Getter(true, param, "constant (fromNamespaceAndPath)", "B", null);
        }
        if (constantP(n2)) {
            if (!PARSE_OK) return new Getter(false, null, "ResourceLocation.parse is absent or replaced by a mixin");
            return new Getter(true, param, "constant (parse)", "P", null);
        }
        // param differs from GeoAnimatable only when a bridge was followed.
        if (which == TEXTURE && param != geo) {
            // only a typed texture getter can be a template over the animatable's getTexture()
            Template t = template(n2, param, model.getClassLoader());
            // A template getter is not constant, so get() always passes it to the original. Only
            // texture() uses the template.
            if (t != null) return new Getter(false, param, "texture template", t.parsed ? "TP" : "TB", t);
        }
        return new Getter(false, null, "not a constant location");
    }

    /** The nearest declaration of the getter in the hierarchy; null when that one is abstract or not public. */
    static Method dispatched(Class<?> type, String name, Class<?> param) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == param
                        && m.getReturnType() == ResourceLocation.class) {
                    return Modifier.isAbstract(m.getModifiers()) || !Modifier.isPublic(m.getModifiers()) ? null : m;
                }
            }
        }
        return null;
    }

    /**
     * A class counts as merged when any method it declares carries MixinMerged.
     */
    static boolean merged(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) {
            if (m.getAnnotation(MixinMerged.class) != null) {
                return true;
            }
        }
        return false;
    }

    static MethodNode node(Class<?> c, String name, String desc) throws Exception {
        ClassNode node = classNode(c);
        if (node == null) return null;
        for (MethodNode m : node.methods) {
            if (m.name.equals(name) && m.desc.equals(desc)) {
                return m;
            }
        }
        return null;
    }

    /**
     * The class is read from its loader's resources, with the system loader used for bootstrap
     * classes. A missing resource returns null. Debug info and frames are skipped because only
     * instructions are matched.
     */
    static ClassNode classNode(Class<?> c) throws Exception {
        String resource = c.getName().replace('.', '/') + ".class";
        ClassLoader loader = c.getClassLoader();
        byte[] bytes;
        try (InputStream stream = loader != null ? loader.getResourceAsStream(resource) : ClassLoader.getSystemResourceAsStream(resource)) {
            if (stream == null) return null;
            bytes = stream.readAllBytes();
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return node;
    }

    /** The instructions of a method without labels, line numbers and frames, which have negative opcodes. */
    static List<AbstractInsnNode> code(MethodNode m) {
        List<AbstractInsnNode> out = new ArrayList<>();
        for (AbstractInsnNode n : m.instructions) {
            if (n.getOpcode() >= 0) out.add(n);
        }
        return out;
    }

    /**
     * Matches a getter of exactly aload_0, aload_1, checkcast, invokevirtual, areturn, where the call takes
     * the cast type and returns a ResourceLocation. Returns {@code [castType, targetOwner, targetName]}, or
     * null when the getter has another shape.
     */
    static String[] bridge(MethodNode m) {
        List<AbstractInsnNode> insns = code(m);
        // Exactly five real instructions and no exception handlers.
        if (insns.size() != 5 || !m.tryCatchBlocks.isEmpty()) return null;
        if (!(insns.get(0) instanceof VarInsnNode load0) || load0.getOpcode() != Opcodes.ALOAD || load0.var != 0) return null;
        if (!(insns.get(1) instanceof VarInsnNode load1) || load1.getOpcode() != Opcodes.ALOAD || load1.var != 1) return null;
        if (!(insns.get(2) instanceof TypeInsnNode cast) || cast.getOpcode() != Opcodes.CHECKCAST) return null;
        if (!(insns.get(3) instanceof MethodInsnNode call) || call.getOpcode() != Opcodes.INVOKEVIRTUAL) return null;
        // The call must take exactly the cast type, so the overload it reaches is the typed one.
        if (!call.desc.equals("(L" + cast.desc + ";)" + RL_DESC)) return null;
        if (insns.get(4).getOpcode() != Opcodes.ARETURN) return null;
        return new String[]{cast.desc, call.owner, call.name};
    }

    static boolean constant(MethodNode m) {
        List<AbstractInsnNode> insns = code(m);
        // The shape is new RL, dup, ldc, ldc, invokespecial <init>(String,String), areturn, with
        // no exception handlers.
        if (insns.size() != 6 || !m.tryCatchBlocks.isEmpty()) return false;
        if (!(insns.get(0) instanceof TypeInsnNode nw) || nw.getOpcode() != Opcodes.NEW || !nw.desc.equals(RL)) return false;
        if (insns.get(1).getOpcode() != Opcodes.DUP) return false;
        if (!(insns.get(2) instanceof LdcInsnNode ns) || !(ns.cst instanceof String)) return false;
        if (!(insns.get(3) instanceof LdcInsnNode path) || !(path.cst instanceof String)) return false;
        if (!(insns.get(4) instanceof MethodInsnNode init) || init.getOpcode() != Opcodes.INVOKESPECIAL
                || !init.owner.equals(RL) || !init.name.equals("<init>") || !init.desc.equals("(Ljava/lang/String;Ljava/lang/String;)V")) return false;
        return insns.get(5).getOpcode() == Opcodes.ARETURN;
    }

    static boolean constantB(MethodNode m) {
        List<AbstractInsnNode> insns = code(m);
        // The shape is ldc, ldc, invokestatic fromNamespaceAndPath, areturn.
        if (insns.size() != 4 || !m.tryCatchBlocks.isEmpty()) return false;
        if (!(insns.get(0) instanceof LdcInsnNode ns) || !(ns.cst instanceof String)) return false;
        if (!(insns.get(1) instanceof LdcInsnNode path) || !(path.cst instanceof String)) return false;
        if (!(insns.get(2) instanceof MethodInsnNode f) || !factoryCall(f, "fromNamespaceAndPath", SS_DESC)) return false;
        return insns.get(3).getOpcode() == Opcodes.ARETURN;
    }

    static boolean constantP(MethodNode m) {
        List<AbstractInsnNode> insns = code(m);
        // The shape is ldc, invokestatic parse, areturn.
        if (insns.size() != 3 || !m.tryCatchBlocks.isEmpty()) return false;
        if (!(insns.get(0) instanceof LdcInsnNode s) || !(s.cst instanceof String)) return false;
        if (!(insns.get(1) instanceof MethodInsnNode f) || !factoryCall(f, "parse", S_DESC)) return false;
        return insns.get(2).getOpcode() == Opcodes.ARETURN;
    }

    static boolean factoryCall(MethodInsnNode f, String name, String args) {
        // ResourceLocation is a class, so an interface method reference never matches.
        return f.getOpcode() == Opcodes.INVOKESTATIC && !f.itf && f.owner.equals(RL)
                && f.name.equals(name) && f.desc.equals(args + RL_DESC);
    }

    /**
     * Matches a getTextureResource of the form {@code fromNamespaceAndPath("ns", "prefix" + a.getTexture() + "suffix")}
     * or {@code parse("ns:prefix" + a.getTexture() + "suffix")}, through a factory that exists and is not
     * mixin-merged. Returns null for any other shape.
     */
    static Template template(MethodNode m, Class<?> param, ClassLoader loader) throws Exception {
        List<AbstractInsnNode> insns = code(m);
        if (!m.tryCatchBlocks.isEmpty()) return null;
        int at;
        boolean parsed;
        String ns;
        // Five instructions give the parse form, with the namespace inside the recipe. Six with a
        // leading string ldc give the fromNamespaceAndPath form.
        if (insns.size() == 5) {
            parsed = true;
            ns = null;
            at = 0;
        } else if (insns.size() == 6 && insns.get(0) instanceof LdcInsnNode nso && nso.cst instanceof String s) {
            parsed = false;
            ns = s;
            at = 1;
        } else {
            return null;
        }
        if (!(insns.get(at) instanceof VarInsnNode loadArg) || loadArg.getOpcode() != Opcodes.ALOAD || loadArg.var != 1) return null;
        // getTexture() must be a non-interface invokevirtual taking no arguments and returning
        // String.
        if (!(insns.get(at + 1) instanceof MethodInsnNode gt) || gt.getOpcode() != Opcodes.INVOKEVIRTUAL || gt.itf
                || !gt.name.equals("getTexture") || !gt.desc.equals("()Ljava/lang/String;")) return null;
        if (!(insns.get(at + 2) instanceof InvokeDynamicInsnNode indy) || !indy.name.equals("makeConcatWithConstants")
                || !indy.desc.equals("(Ljava/lang/String;)Ljava/lang/String;")) return null;
        Handle bsm = indy.bsm;
        if (bsm.getTag() != Opcodes.H_INVOKESTATIC || !bsm.getOwner().equals(CONCAT_FACTORY) || !bsm.getName().equals("makeConcatWithConstants") || indy.bsmArgs.length != 1 || !(indy.bsmArgs[0] instanceof String recipe)) return null;
        // in the recipe \1 marks the argument and \2 a constant passed separately: exactly one \1, no \2
        int arg = recipe.indexOf((char) 1);
        // The recipe must hold exactly one \1 and no \2, so the whole path is constant text around
        // the single getTexture() result. For example, "textures/entity/\1.png" gives arg 16,
        // prefix "textures/entity/" and suffix ".png".
        if (arg < 0 || recipe.indexOf((char) 1, arg + 1) >= 0 || recipe.indexOf((char) 2) >= 0) return null;
        if (!(insns.get(at + 3) instanceof MethodInsnNode f)) return null;
        if (parsed ? !factoryCall(f, "parse", S_DESC) || !PARSE_OK : !factoryCall(f, "fromNamespaceAndPath", SS_DESC) || !FNAP_OK) return null;
        if (insns.get(at + 4).getOpcode() != Opcodes.ARETURN) return null;

        String prefix = recipe.substring(0, arg), suffix = recipe.substring(arg + 1);
        if (parsed) {
            // For parse the namespace sits in front of the first colon of the prefix. For example,
            // "mod:textures/\1.png" gives namespace "mod" and prefix "textures/". A prefix with no
            // colon, or one that starts with a colon, is rejected.
            int colon = prefix.indexOf(':');
            if (colon < 1) return null;
            ns = prefix.substring(0, colon);
            prefix = prefix.substring(colon + 1);
        }

        Class<?> owner = Class.forName(gt.owner.replace('/', '.'), false, loader);
        // The owner must be a class that is param itself or a supertype of it, so any param
        // instance can be the handle's receiver.
        if (!owner.isAssignableFrom(param) || owner.isInterface()) return null;
        Method gtm;
        try {
            gtm = owner.getMethod("getTexture");
        } catch (NoSuchMethodException e) {
            return null;
        }
        if (gtm.getReturnType() != String.class || Modifier.isStatic(gtm.getModifiers())) return null;

        // publicLookup resolves only a public getTexture on an accessible class. An
        // IllegalAccessException leaves analyse through its throws clause, and computeValue then
        // records the slot as not analysed. asType widens the receiver to Object so texture() can
        // pass the animatable untyped.
        MethodHandle h = MethodHandles.publicLookup()
                .findVirtual(owner, "getTexture", MethodType.methodType(String.class))
                .asType(MethodType.methodType(String.class, Object.class));
        return new Template(ns, prefix, suffix, parsed, owner, h);
    }

    /**
     * True when the nearest non-private {@code String getTexture()} in the hierarchy only returns
     * {@code (String) this.entityData.get(ACCESSOR)} for a static final accessor field, and its class has
     * no mixin merged into it.
     */
    static boolean plainTextureRead(Class<?> type) throws Exception {
        for (Class<?> k = type; k != null; k = k.getSuperclass()) {
            Method declared;
            try {
                declared = k.getDeclaredMethod("getTexture");
            } catch (NoSuchMethodException e) {
                continue;
            }
            int mods = declared.getModifiers();
            // A private getTexture, or one with another return type, is passed over and the search
            // continues in the superclass.
            if (declared.getReturnType() != String.class || Modifier.isPrivate(mods)) continue;
            if (Modifier.isStatic(mods) || Modifier.isAbstract(mods) || Modifier.isSynchronized(mods) || Modifier.isNative(mods)) return false;
            if (merged(k)) return false;

            MethodNode m = node(k, "getTexture", "()Ljava/lang/String;");
            if (m == null) return false;
            List<AbstractInsnNode> insns = code(m);
            if (insns.size() != 6 || !m.tryCatchBlocks.isEmpty()) return false;
            if (!(insns.get(0) instanceof VarInsnNode load) || load.getOpcode() != Opcodes.ALOAD || load.var != 0) return false;
            if (!(insns.get(1) instanceof FieldInsnNode data) || data.getOpcode() != Opcodes.GETFIELD
                    || !data.name.equals("entityData") || !data.desc.equals("L" + SYNCHED + ";")) return false;
            if (!(insns.get(2) instanceof FieldInsnNode acc) || acc.getOpcode() != Opcodes.GETSTATIC
                    || !acc.desc.equals("Lnet/minecraft/network/syncher/EntityDataAccessor;")) return false;
            if (!(insns.get(3) instanceof MethodInsnNode getCall) || getCall.getOpcode() != Opcodes.INVOKEVIRTUAL
                    || !getCall.owner.equals(SYNCHED) || !getCall.name.equals("get")
                    || !getCall.desc.equals("(Lnet/minecraft/network/syncher/EntityDataAccessor;)Ljava/lang/Object;")) return false;
            if (!(insns.get(4) instanceof TypeInsnNode cast) || cast.getOpcode() != Opcodes.CHECKCAST || !cast.desc.equals("java/lang/String")) return false;
            if (insns.get(5).getOpcode() != Opcodes.ARETURN) return false;

            // the accessor field, looked up from its owner upwards, must be static final
            Field f = null;
            // getstatic can name a field that an ancestor declares, so the lookup walks up from
            // the named owner.
            for (Class<?> o = Class.forName(acc.owner.replace('/', '.'), false, k.getClassLoader());
                 o != null && f == null; o = o.getSuperclass()) {
                try {
                    f = o.getDeclaredField(acc.name);
                } catch (NoSuchFieldException ignored) {
                }
            }
            // A static final accessor means every call reads the same synched entity data slot.
            return f != null && Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers());
        }
        return false;
    }
}
