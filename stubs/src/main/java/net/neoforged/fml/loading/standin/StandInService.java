// Part of the stand-in for NeoForge's loader: Mixin's service (class, bytecode and resource provider), which also does MixinSquared's work.
package net.neoforged.fml.loading.standin;

import com.bawnorton.mixinsquared.api.MixinCanceller;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import net.neoforged.fml.loading.StandInLoader;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public final class StandInService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IClassTracker {
    private static final String TARGET_HANDLER = "Lcom/bawnorton/mixinsquared/TargetHandler;", HANDLER = "@MixinSquared:Handler";
    private static volatile IMixinTransformerFactory factory;
    private static volatile IConsumer<Phase> phase;
    private static List<MixinCanceller> cancellers;
    private static final Map<String, List<String>> TARGETS = new ConcurrentHashMap<>();

    public static void enterDefaultPhase() {
        phase.accept(Phase.DEFAULT);
    }

    public static IMixinTransformer createTransformer() {
        return factory.createTransformer();
    }

    @Override public String getName() { return "Bons and Furious stand-in host"; }
    @Override public boolean isValid() { return true; }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) factory = f;
        super.offer(internal);
    }

    @Override
    public void wire(Phase initial, IConsumer<Phase> setter) {
        super.wire(initial, setter);
        phase = setter;
    }

    @Override protected ILogger createLogger(String name) { return new StandInLogger(name); }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return this; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault"); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override @Deprecated public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, StandInLoader.LOADER); }
    @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }
    @Override public void registerInvalidClass(String className) {}
    @Override public boolean isClassLoaded(String className) { return StandInLoader.isLoaded(className); }
    @Override public String getClassRestrictions(String className) { return ""; }
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        ClassNode node = read(name, readerFlags);
        for (MethodNode method : node.methods) handlerSelector(method);
        return node;
    }

    private static ClassNode read(String name, int flags) throws ClassNotFoundException, IOException {
        try (InputStream in = StandInLoader.LOADER.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, flags);
            return node;
        }
    }

    /** MixinSquared's {@code @TargetHandler}: the handler selector becomes a regex matching the merged handler or its plain name. */
    private static void handlerSelector(MethodNode method) {
        List<AnnotationNode> annotations = annotations(method.visibleAnnotations, method.invisibleAnnotations);
        String name = null;
        for (AnnotationNode a : annotations) if (a.desc.equals(TARGET_HANDLER)) name = (String) value(a, "name");
        if (name == null) return;
        String regex = "name=/(^|\\$)" + Pattern.quote(name) + "$/";
        for (AnnotationNode a : annotations) {
            for (int i = 0; a.values != null && i + 1 < a.values.size(); i += 2) {
                if ("method".equals(a.values.get(i)) && a.values.get(i + 1) instanceof List<?> l) {
                    a.values.set(i + 1, l.stream().map(s -> HANDLER.equals(s) ? regex : s).toList());
                }
            }
        }
    }

    private static List<AnnotationNode> annotations(List<AnnotationNode> visible, List<AnnotationNode> invisible) {
        List<AnnotationNode> out = new ArrayList<>();
        if (visible != null) out.addAll(visible);
        if (invisible != null) out.addAll(invisible);
        return out;
    }

    private static Object value(AnnotationNode a, String key) {
        for (int i = 0; a.values != null && i + 1 < a.values.size(); i += 2) if (key.equals(a.values.get(i))) return a.values.get(i + 1);
        return null;
    }

    /** The classes a mixin names in its {@code @Mixin}, as dotted names. */
    public static List<String> targetsOf(String mixin) {
        return TARGETS.computeIfAbsent(mixin, m -> {
            List<String> out = new ArrayList<>();
            try {
                ClassNode node = read(m, ClassReader.SKIP_CODE);
                for (AnnotationNode a : annotations(node.visibleAnnotations, node.invisibleAnnotations)) {
                    if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
                    if (value(a, "value") instanceof List<?> types) for (Object t : types) out.add(((Type) t).getClassName());
                    if (value(a, "targets") instanceof List<?> names) for (Object t : names) out.add(((String) t).replace('/', '.'));
                }
            } catch (Exception e) {
                // An unreadable mixin has no known targets; Mixin reports it when it loads the config.
            }
            return List.copyOf(out);
        });
    }

    /** Mixin reads each config here: the host serves it without the cancelled mixins, with a recording plugin. */
    @Override
    public InputStream getResourceAsStream(String name) {
        // A plain Mixin service returns resources unchanged, but here a JSON object with a package
        // key comes back rewritten. Mixins a canceller claims are dropped from the shared list and
        // this side's list, while the other side's list is kept as it is. The original plugin is
        // journaled and then replaced. Other resources, JSON without a package key and JSON that
        // fails to parse come back byte for byte, and a read failure is journaled and gives null.
        InputStream in = StandInLoader.LOADER.getResourceAsStream(name);
        if (in == null || !name.endsWith(".json")) return in;
        byte[] raw;
        try (in) {
            raw = in.readAllBytes();
        } catch (IOException e) {
            Journal.fail(name, e);
            return null;
        }
        JsonObject json;
        try {
            JsonElement parsed = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (!parsed.isJsonObject() || !parsed.getAsJsonObject().has("package")) return new ByteArrayInputStream(raw);
            json = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return new ByteArrayInputStream(raw);
        }
        String pkg = json.get("package").getAsString(), side = StandInLoader.server() ? "server" : "client";
        List<String> mine = new ArrayList<>(), other = new ArrayList<>();
        for (String list : List.of("mixins", "client", "server")) {
            if (!(json.get(list) instanceof JsonArray mixins)) continue;
            JsonArray kept = new JsonArray();
            for (JsonElement e : mixins) {
                String full = pkg + "." + e.getAsString();
                boolean here = list.equals("mixins") || list.equals(side);
                (here ? mine : other).add(full);
                String by = here ? cancelledBy(full) : null;
                if (by == null) kept.add(e);
                else Journal.withdraw(full, "*", by);
            }
            json.add(list, kept);
        }
        Journal.config(new Journal.Config(name, pkg, json.has("plugin") ? json.get("plugin").getAsString() : null, mine, other));
        json.addProperty("plugin", RecordingPlugin.class.getName());
        return new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The class name of the first MixinSquared canceller that cancels the mixin, or null. */
    private static synchronized String cancelledBy(String mixin) {
        if (cancellers == null) {
            cancellers = new ArrayList<>();
            Iterator<MixinCanceller> it = ServiceLoader.load(MixinCanceller.class, StandInLoader.LOADER).iterator();
            while (true) {
                try {
                    if (!it.hasNext()) break;
                    cancellers.add(it.next());
                } catch (ServiceConfigurationError | LinkageError e) {
                    Journal.fail("MixinSquared canceller", e);
                    break;
                }
            }
        }
        for (MixinCanceller c : cancellers) {
            try {
                if (c.shouldCancel(targetsOf(mixin), mixin)) return c.getClass().getName();
            } catch (Throwable t) {
                Journal.fail(mixin, t);
            }
        }
        return null;
    }
}
