package bons.furious.patch.punchy;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.server.packs.resources.ResourceManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import punchy.client.model.ResourcePackGeoRegistry;

/**
 * punchy_lazy_resource_scans: defers {@link ResourcePackGeoRegistry#load} until the
 * registry is first read. {@link #defer} keeps the resource manager and
 * {@link #beforeRead} runs the deferred scans before a read. The gate steps aside when
 * any Punchy class besides the registry calls its readers, as found by scanning the
 * constant pools of the classes in Punchy's jar.
 */
public final class LazyGeoScans {
	private LazyGeoScans() {}

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.punchyLazyResourceScans", "true"));
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.punchyLazyResourceScans.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static long deferred;
	public static long ranLate;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static final String OWNER = "punchy/client/model/ResourcePackGeoRegistry";
	// written under the class lock; beforeRead() checks it before taking the lock
	private static volatile ResourceManager pending;
	private static boolean running;
	private static volatile int readerCallers = -1;
	private static volatile boolean announced, warned;

	/** Forgets a deferred manager unless the deferred scans are running right now. */
	public static void onLoad() {
		// The unlocked null check keeps the usual path free of the lock. A load made while the
		// deferred scans run keeps pending untouched.
		if (pending != null) synchronized (LazyGeoScans.class) { if (!running) pending = null; }
	}

	/** Keeps the manager for a later scan instead of scanning now. Returns false when the
	 * gate is off, the deferred scans are running, another Punchy class reads the
	 * registry, or shadow mode is on. */
	public static boolean defer(ResourceManager manager) {
		if (!enabled || manager == null) return false;
		synchronized (LazyGeoScans.class) {
			if (running) return false; // our own scan's internals
			// The first call scans Punchy's jar and caches the count, so later calls only read it.
			if (!noReadersInPunchy()) return false;
			// Shadow mode defers nothing: the load runs at once, and beforeRead counts every read.
			if (SHADOW) { SHADOW_CHECKS.incrementAndGet(); return false; }
			pending = manager;
			deferred++;
		}
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: punchy_lazy_resource_scans: Punchy's geo and model scans wait for their first reader (no Punchy class reads them)");
		}
		return true;
	}

	/** The registry is about to be read: runs the deferred scans first. In shadow mode a
	 * read is counted and logged as a mismatch. */
	public static void beforeRead() {
		if (SHADOW) {
			long n = SHADOW_MISMATCHES.incrementAndGet();
			if (n <= 20) LOGGER.warn("Bons and Furious: punchy_lazy_resource_scans SHADOW MISMATCH {}: Punchy's geo registry was read", n);
			return;
		}
		// Lock-free fast path. pending is volatile, so a manager stored under the lock is seen
		// here.
		if (pending == null) return;
		synchronized (LazyGeoScans.class) {
			ResourceManager m = pending; // the lock is held until the scans end, so a second reader waits
			// Rechecked under the lock. A reader that waited here finds pending null and returns,
			// and a read from inside load, while running is true, does not start the scans again.
			if (m == null || running) return;
			pending = null;
			running = true;
			// pending is already null, so a failed load is not retried. Only the first failure is
			// logged.
			try { ResourcePackGeoRegistry.load(m); ranLate++; }
			catch (Throwable t) {
				if (!warned) { warned = true; LOGGER.warn("Bons and Furious: punchy_lazy_resource_scans: the waiting scans failed ({}); Punchy's geo maps stay as they are", t.toString()); }
			} finally { running = false; }
		}
	}

	/** True when no Punchy class besides the registry calls its readers; counted once. */
	static boolean noReadersInPunchy() {
		int c = readerCallers;
		if (c < 0) {
			c = countReaderCallers();
			readerCallers = c;
			if (c != 0) LOGGER.warn("Bons and Furious: punchy_lazy_resource_scans steps aside: {} Punchy's geo registry readers are called by this Punchy build",
				c == Integer.MAX_VALUE ? "cannot check whether" : c + " class(es) say");
		}
		return c == 0;
	}

	private static int countReaderCallers() {
		Path jar = punchyJar();
		// Integer.MAX_VALUE stands for "jar not found or unreadable". Because it is non-zero, the
		// gate steps aside.
		if (jar == null) return Integer.MAX_VALUE;
		int callers = 0;
		try (ZipFile z = new ZipFile(jar.toFile())) {
			Enumeration<? extends ZipEntry> en = z.entries();
			while (en.hasMoreElements()) {
				ZipEntry e = en.nextElement();
				String n = e.getName();
				// The registry's own class is not counted. Only other Punchy classes count as
				// callers.
				if (!n.endsWith(".class") || n.equals(OWNER + ".class") || n.startsWith("META-INF/")) continue;
				try (InputStream in = z.getInputStream(e)) { if (callsReaders(in.readAllBytes())) callers++; }
			}
		} catch (Exception ex) { return Integer.MAX_VALUE; }
		return callers;
	}

	private static Path punchyJar() {
		try {
			// The jar is looked up in order: NeoForge's ModList, reached reflectively, then the
			// registry's code source, then the class path. Any failure moves on to the next.
			Object list = Class.forName("net.neoforged.fml.ModList").getMethod("get").invoke(null);
			if (list != null) {
				Object info = list.getClass().getMethod("getModFileById", String.class).invoke(list, "punchy");
				if (info != null) {
					Object file = info.getClass().getMethod("getFile").invoke(info);
					return (Path) file.getClass().getMethod("getFilePath").invoke(file);
				}
			}
		} catch (Throwable ignored) {}
		try { // the jar the registry class was loaded from
			URL url = ResourcePackGeoRegistry.class.getProtectionDomain().getCodeSource().getLocation();
			Path p = Path.of(url.toURI());
			if (p.toString().endsWith(".jar")) return p;
		} catch (Throwable ignored) {}
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) { // a class path jar holding the registry
			if (!entry.endsWith(".jar")) continue;
			try (ZipFile z = new ZipFile(entry)) { if (z.getEntry(OWNER + ".class") != null) return Path.of(entry); }
			catch (Exception ignored) {}
		}
		return null;
	}

	/** Does this classfile's constant pool reference getGeoModel or getBonesForTarget of
	 * Punchy's geo registry? An unknown constant tag counts as a reference. */
	static boolean callsReaders(byte[] b) {
		// Files shorter than the header, or not starting with the classfile magic bytes 0xCA 0xFE,
		// count as non-callers.
		if (b.length < 10 || (b[0] & 0xFF) != 0xCA || (b[1] & 0xFF) != 0xFE) return false;
		// constant_pool_count is at offset 8. Entries are numbered from 1 to n-1 and begin at
		// offset 10.
		int n = u2(b, 8);
		String[] utf = new String[n];
		int[] classIdx = new int[n], refClass = new int[n], refNat = new int[n], natName = new int[n];
		boolean[] isRef = new boolean[n];
		int off = 10;
		for (int i = 1; i < n; i++) {
			int tag = b[off] & 0xFF;
			switch (tag) {
				case 1: { int len = u2(b, off + 1); utf[i] = new String(b, off + 3, len, StandardCharsets.UTF_8); off += 3 + len; break; }
				case 7: classIdx[i] = u2(b, off + 1); off += 3; break;
				case 10, 11: isRef[i] = true; refClass[i] = u2(b, off + 1); refNat[i] = u2(b, off + 3); off += 5; break;
				case 12: natName[i] = u2(b, off + 1); off += 5; break;
				case 8, 16, 19, 20: off += 3; break;
				case 15: off += 4; break;
				case 3, 4, 9, 17, 18: off += 5; break;
				case 5, 6: off += 9; i++; break; // long/double take two slots
				default: return true; // unknown tag: treat the class as a caller
			}
		}
		for (int i = 1; i < n; i++) {
			if (!isRef[i]) continue;
			// Slot 0 of every array is never filled. A reference resolved through an unset slot
			// gives a null owner or name, which never matches.
			String owner = utf[classIdx[refClass[i]]];
			String name = utf[natName[refNat[i]]];
			if (OWNER.equals(owner) && ("getGeoModel".equals(name) || "getBonesForTarget".equals(name))) return true;
		}
		return false;
	}

	private static int u2(byte[] b, int off) { return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF); }
}
