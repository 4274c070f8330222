// Stand-in for NeoForge's loader (FML's mod discovery and mixin start): the java agent that loads this mod as the game would.
package net.neoforged.fml.loading;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.fml.loading.standin.Journal;
import net.neoforged.fml.loading.standin.StandInLogger;
import net.neoforged.fml.loading.standin.StandInService;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Starts Mixin from a java agent and weaves each class as the JVM defines it, where NeoForge
 * weaves classes through its launcher's transforming class loader; it also finds mods by reading
 * resources on the class path, not by scanning a mods folder.
 */
public final class StandInLoader {
    /** {@code -Dbons_and_furious.host.side=server} runs as a dedicated server; anything else is the client. */
    private static final String SIDE = "bons_and_furious.host.side";
    /** The game folder; {@code config} lies under it. Default: the working directory. */
    private static final String GAME_DIR = "bons_and_furious.host.gameDir";
    /** Mod ids, comma-separated, that the start leaves out, as a player who removed those mods. */
    private static final String WITHOUT = "bons_and_furious.host.without";
    public static final ClassLoader LOADER = StandInLoader.class.getClassLoader();
    public static final StandInLogger LOG = new StandInLogger("Bons and Furious host");
    private static final String TOML = "META-INF/neoforge.mods.toml", STANDIN_MODS = "META-INF/standin-mods.txt";
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "org/objectweb/asm/", "com/llamalad7/mixinextras/", "com/google/", "com/bawnorton/", "net/neoforged/fml/loading/",
        "net/neoforged/neoforgespi/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/",
        "org/apache/logging/", "org/slf4j/"};
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static final List<String> CONFIGS = new ArrayList<>();
    private static Map<String, ModInfo> mods;
    private static volatile IMixinTransformer transformer;

    private StandInLoader() {}

    public static boolean server() {
        String side = System.getProperty(SIDE, "client").trim();
        return side.equalsIgnoreCase("server") || side.equalsIgnoreCase("dedicated_server");
    }

    public static Path gameDir() {
        return Path.of(System.getProperty(GAME_DIR, "")).toAbsolutePath().normalize();
    }

    /** Every mod present: minecraft, neoforge, each {@code [[mods]]} of a neoforge.mods.toml, each line of standin-mods.txt. */
    public static synchronized Map<String, ModInfo> mods() {
        if (mods == null) discover();
        return mods;
    }

    /** The {@code [[mixins]] config} names of every neoforge.mods.toml on the class path. */
    public static synchronized List<String> configs() {
        mods();
        return List.copyOf(CONFIGS);
    }

    public static boolean booted() {
        return transformer != null;
    }

    public static boolean isLoaded(String className) {
        return LOADED.contains(className.replace('/', '.'));
    }

    private static void discover() {
        Map<String, ModInfo> found = new LinkedHashMap<>();
        ModFileInfo stubs = new ModFileInfo(home());
        // The game and loader get fixed ids and versions, where FML reads them from the installed
        // jars.
        found.put("minecraft", new ModInfo("minecraft", "Minecraft", "1.21.1", stubs));
        found.put("neoforge", new ModInfo("neoforge", "NeoForge", "21.1", stubs));
        try {
            for (URL url : Collections.list(LOADER.getResources(TOML))) {
                ModFileInfo file = new ModFileInfo(root(url));
                String section = "";
                Map<String, String> entry = new HashMap<>();
                // A line-by-line reader, not FML's full TOML parser: it knows only table headers
                // and single-line key = value pairs, a quoted value ends at the next quote with no
                // escapes, and arrays, inline tables and multi-line strings are not understood.
                for (String raw : lines(url)) {
                    String line = raw.trim();
                    if (line.startsWith("#") || line.isEmpty()) continue;
                    if (line.startsWith("[")) {
                        table(section, entry, file, found);
                        section = line.replace(" ", "");
                        entry = new HashMap<>();
                    } else if (line.indexOf('=') > 0) {
                        entry.put(line.substring(0, line.indexOf('=')).trim(), value(line.substring(line.indexOf('=') + 1).trim()));
                    }
                }
                table(section, entry, file, found);
            }
            for (URL url : Collections.list(LOADER.getResources(STANDIN_MODS))) {
                ModFileInfo file = new ModFileInfo(root(url));
                for (String raw : lines(url)) {
                    if (raw.isBlank() || raw.trim().startsWith("#")) continue;
                    String[] cols = raw.split("\t", 2);
                    String id = cols[0].trim(), name = cols.length > 1 && !cols[1].isBlank() ? cols[1].trim() : id;
                    found.putIfAbsent(id, new ModInfo(id, name, "0", file));
                }
            }
        } catch (Exception e) {
            Journal.fail("mod discovery", e);
        }
        for (String id : System.getProperty(WITHOUT, "").split(",")) found.remove(id.trim());
        mods = Collections.unmodifiableMap(found);
    }

    private static void table(String section, Map<String, String> entry, ModFileInfo file, Map<String, ModInfo> found) {
        if (section.equals("[[mods]]") && entry.containsKey("modId")) {
            String id = entry.get("modId");
            // The version is kept as written, so a placeholder such as ${file.jarVersion} stays
            // literal where FML fills it in from the jar.
            found.put(id, new ModInfo(id, entry.getOrDefault("displayName", id), entry.getOrDefault("version", "0"), file));
        } else if (section.equals("[[mixins]]") && entry.containsKey("config") && !CONFIGS.contains(entry.get("config"))) {
            CONFIGS.add(entry.get("config"));
        }
    }

    private static String value(String v) {
        if (v.startsWith("\"")) return v.substring(1, Math.max(1, v.indexOf('"', 1)));
        int end = v.indexOf('#');
        return (end < 0 ? v : v.substring(0, end)).trim();
    }

    private static List<String> lines(URL url) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            return in.lines().toList();
        }
    }

    /** The class path entry (jar or folder) holding a META-INF/ resource. */
    private static Path root(URL url) {
        try {
            if (url.getProtocol().equals("jar")) return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            return Path.of(url.toURI()).getParent().getParent();
        } catch (Exception e) {
            return null;
        }
    }

    /** The stubs jar (or folder) this host was loaded from. */
    public static Path home() {
        try {
            return Path.of(StandInLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            return null;
        }
    }

    public static void premain(String args, Instrumentation inst) {
        try {
            // The mod's log4j loggers print to stderr, at the host's level (as NeoForge's log4j setup would print them).
            for (String[] p : new String[][] {{"log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory"},
                    {"log4j2.simplelogLogFile", "system.err"}, {"log4j2.simplelogLevel", StandInLogger.level()}}) {
                if (System.getProperty(p[0]) == null) System.setProperty(p[0], p[1]);
            }
            List<String> configs = configs();
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(server() ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
            IMixinTransformer created = StandInService.createTransformer();
            MixinExtrasBootstrap.init();
            for (String config : configs) Mixins.addConfiguration(config);
            StandInService.enterDefaultPhase();
            transformer = created;
            inst.addTransformer(new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                    return loader == null || name == null || redefined != null || skip(name) ? null : weave(name.replace('/', '.'), bytes);
                }
            });
            LOG.info("{} side, {} mods, {} mixin configs", server() ? "server" : "client", mods().size(), configs.size());
        } catch (Throwable t) {
            Journal.fail("host start", t);
        }
    }

    private static boolean skip(String internalName) {
        for (String prefix : SKIP) if (internalName.startsWith(prefix)) return true;
        return false;
    }

    private static byte[] weave(String name, byte[] bytes) {
        try {
            byte[] out = transformer.transformClassBytes(name, name, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            Journal.classFailed(name, t);
            // Unlike a failed apply under NeoForge's launcher, which surfaces while the class
            // loads, the class here is defined unwoven and throws the recorded error from its
            // static initializer on first use.
            return failing(name, bytes);
        } finally {
            LOADED.add(name);
        }
    }

    /** The class unwoven, its static initializer replaced by one that throws what its weaving threw. */
    private static byte[] failing(String name, byte[] bytes) {
        try {
            ClassReader reader = new ClassReader(bytes);
            ClassWriter writer = new ClassWriter(reader, 0);
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String n, String desc, String sig, String[] exceptions) {
                    return n.equals("<clinit>") ? null : super.visitMethod(access, n, desc, sig, exceptions);
                }

                @Override
                public void visitEnd() {
                    MethodVisitor mv = super.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
                    mv.visitCode();
                    mv.visitLdcInsn(name);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "net/neoforged/fml/loading/StandInLoader", "failure", "(Ljava/lang/String;)Ljava/lang/Throwable;", false);
                    mv.visitInsn(Opcodes.ATHROW);
                    mv.visitMaxs(1, 0);
                    mv.visitEnd();
                    super.visitEnd();
                }
            }, 0);
            return writer.toByteArray();
        } catch (Throwable t) {
            return null;
        }
    }

    /** Called from the static initializer of a class whose weaving failed. */
    public static Throwable failure(String className) {
        Throwable cause = Journal.classError(className);
        return cause != null ? cause : new IllegalStateException("weaving " + className + " failed");
    }
}
