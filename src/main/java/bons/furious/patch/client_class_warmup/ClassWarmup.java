package bons.furious.patch.client_class_warmup;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.language.IModInfo;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;

/**
 * {@code client_class_warmup}: records which classes the game defines in the first minutes
 * after joining a world and keeps them in a class list file. On the next launch a
 * low-priority background thread loads those classes without initialising them, and links
 * the ones {@link #linkSafe} allows, so the game finds them ready.
 *
 * <p>The list is tied to a fingerprint of the loaded mods; when the mod set changes, the
 * list starts over.
 */
public final class ClassWarmup {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Kill switch, launch with {@code -Dbons_and_furious.clientClassWarmup=false} to
	 * turn the whole feature off: no background thread, no recorder and no list writes.
	 */
	public static volatile boolean enabled =
			!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.clientClassWarmup", "true"));

	/**
	 * Logs, for each recording window, how many defines came from the warm-up thread, from
	 * listed classes and from classes not yet listed.
	 */
	public static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.clientClassWarmup.verify");

	public static final AtomicLong VERIFY_WARMED_DEFINES = new AtomicLong();
	public static final AtomicLong VERIFY_GAME_DEFINES_LISTED = new AtomicLong();
	public static final AtomicLong VERIFY_GAME_DEFINES_NEW = new AtomicLong();

	/**
	 * Length of a recording window, counted from the join; a leave ends it early.
	 */
	public static final long WINDOW_NANOS = TimeUnit.MINUTES.toNanos(3);

	/**
	 * The warm-up thread stops this long after the first join.
	 */
	public static final long WARM_AFTER_JOIN_NANOS = TimeUnit.SECONDS.toNanos(10);

	/**
	 * Most names the class list keeps.
	 */
	public static final int MAX_ENTRIES = 40_000;

	/**
	 * The recorder compares thread names against this value to tell warm-up defines from the
	 * game's own, so the warm-up thread must carry exactly this name.
	 */
	public static final String THREAD_NAME = "Bons and Furious class warm-up";

	/**
	 * Makes sure the warm-up thread starts at most once per launch, from whichever hook runs
	 * first.
	 */
	private static final AtomicBoolean WARM_STARTED = new AtomicBoolean();
	/**
	 * Shared by the warm-up and the window summaries, so only the first summary of the launch goes
	 * to info.
	 */
	private static final AtomicBoolean INFO_DONE = new AtomicBoolean();
	/**
	 * Once set, startRecorder never tries to open the stream again this launch.
	 */
	private static final AtomicBoolean WARNED_JFR = new AtomicBoolean();

	/**
	 * Guards the recorder and the window state. Never held while the JFR stream starts.
	 */
	private static final Object STATE = new Object();
	/** Guards the class list. */
	private static final Object LIST = new Object();

	/** First join this launch, the grace clock of {@link #warmFromFile}. */
	private static volatile long firstJoinNanos;
	/** A world was left after a join, the warm-up thread stops. */
	private static volatile boolean stopWarm;

	/** The list this launch continues from, built from the file or the fingerprint reset. */
	private static WarmList list;
	/**
	 * Computed once from the mod list; read and written only through baseList, under LIST.
	 */
	private static String fingerprint;
	/** Names that failed to load in this run, written into the next saved list. */
	private static final Set<String> FAILED_NOW = ConcurrentHashMap.newKeySet();

	/** Recorder state, every access under {@link #STATE}. */
	private static Object recorder;
	/**
	 * Keeps a second start out while the side thread opens the stream outside STATE.
	 */
	private static boolean recorderStarting;
	/**
	 * Raised on each join. A window closes the stream only if its number is still the latest.
	 */
	private static long windowSeq;
	private static CountDownLatch windowEnd;

	private ClassWarmup() {
	}

	/**
	 * Hooked at the title screen: starts warming the classes a previous run recorded, and
	 * opens the recorder on a side thread.
	 */
	public static void onTitleScreen() {
		if (!enabled) {
			return;
		}
		if (WARM_STARTED.compareAndSet(false, true)) {
			startWarmThread();
		}
		startRecorder();
	}

	/**
	 * Hooked when a world session starts: starts the warm-up and the recorder if needed, and
	 * opens a recording window whose classes are added to the class list when it ends.
	 */
	public static void onJoin() {
		if (!enabled) {
			return;
		}
		// Only the first join sets the grace clock. Later joins do not move it.
		if (firstJoinNanos == 0L) {
			firstJoinNanos = System.nanoTime();
		}
		if (WARM_STARTED.compareAndSet(false, true)) {
			startWarmThread();
		}
		startRecorder();

		final long from = epochNanosNow();
		final CountDownLatch end = new CountDownLatch(1);
		final long seq;
		synchronized (STATE) {
			// Wakes the older window's thread, which takes its defines up to now. Its number no
			// longer matches, so it leaves the stream open for this window.
			if (windowEnd != null) {
				// A window still open ends early; the newest window takes over.
				windowEnd.countDown();
			}
			windowEnd = end;
			seq = ++windowSeq;
		}
		final Thread t = new Thread(() -> finishWindow(seq, from, end), "Bons and Furious class recorder");
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * Hooked when a world is left: stops the warm-up once a world was joined, and ends the
	 * open recording window early.
	 */
	public static void onLeave() {
		if (!enabled) {
			return;
		}
		// A leave before any join does not stop the warm-up.
		if (firstJoinNanos != 0L) {
			stopWarm = true;
		}
		synchronized (STATE) {
			if (windowEnd != null) {
				windowEnd.countDown();
			}
		}
	}

	private static void startWarmThread() {
		final Thread t = new Thread(ClassWarmup::warmFromFile, THREAD_NAME);
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		// The same loader the listed names are resolved through.
		t.setContextClassLoader(ClassWarmup.class.getClassLoader());
		t.start();
	}

	/**
	 * Opens the recording stream on a side thread unless one is open or starting. If it
	 * cannot be opened, warns once and does not try again.
	 */
	private static void startRecorder() {
		synchronized (STATE) {
			if (recorder != null || recorderStarting || WARNED_JFR.get()) {
				return;
			}
			recorderStarting = true;
		}
		final Thread t = new Thread(() -> {
			ClassDefineRecorder r = null;
			try {
				// The recorder keeps only classes defined by loaders of the same type as the one
				// that loaded this class.
				r = ClassDefineRecorder.start(ClassWarmup.class.getClassLoader().getClass().getName(), THREAD_NAME);
			} catch (final Throwable ex) {
				if (WARNED_JFR.compareAndSet(false, true)) {
					LOGGER.warn("Bons and Furious: client_class_warmup cannot record class loading in this Java runtime ({}); the class list is not updated",
							ex.toString());
				}
			} finally {
				// Runs on failure too, so recorderStarting is always cleared; recorder stays null
				// after a failure.
				synchronized (STATE) {
					recorder = r;
					recorderStarting = false;
				}
			}
		}, "Bons and Furious class recorder start");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * A recording window's owner thread: waits out {@link #WINDOW_NANOS} (a leave counts it
	 * down early), adds the game-defined classes of the window to the class list, and
	 * writes it. The first summary of the launch is logged at info, later ones at debug.
	 */
	private static void finishWindow(final long seq, final long fromEpochNanos, final CountDownLatch end) {
		try {
			// Timeout and early end are handled the same way: either way the window's defines are
			// taken.
			end.await(WINDOW_NANOS, TimeUnit.NANOSECONDS);
			final long to = epochNanosNow();

			final Object r;
			synchronized (STATE) {
				r = recorder;
			}
			// No stream is open, because it failed or was closed: the list is left as it is.
			if (r == null) {
				return;
			}
			// Waits up to 5 s for the stream to deliver the events up to now.
			final List<ClassDefineRecorder.Defined> defined = ((ClassDefineRecorder) r).take(fromEpochNanos, to, 5_000L);

			long warmed = 0, gameListed = 0, gameNew = 0;
			final WarmList merged;
			final WarmList base;
			synchronized (LIST) {
				base = baseList();
				// Grows as names are added, so a class defined twice in one window is added once.
				final Set<String> listed = new HashSet<>(base.names);
				final List<String> fresh = new ArrayList<>();
				for (final ClassDefineRecorder.Defined d : defined) {
					// Defines on the warm-up thread are not the game's own.
					if (d.byWarmupThread()) {
						++warmed;
					} else if (listed.contains(d.name())) {
						++gameListed;
					} else {
						++gameNew;
					}
					// Only game-defined, warmable names not yet listed are added.
					if (!d.byWarmupThread() && warmable(d.name()) && listed.add(d.name())) {
						fresh.add(d.name());
					}
				}
				final Set<String> failed = new LinkedHashSet<>(base.failed);
				// Failures from this launch's warm-up are saved, so the next launch skips those
				// names.
				failed.addAll(FAILED_NOW);
				merged = base.with(fresh, failed);
				list = merged;
				// Written under LIST, so two windows that end together never write the file at the
				// same time.
				write(listFile(), merged);
			}
			VERIFY_WARMED_DEFINES.addAndGet(warmed);
			VERIFY_GAME_DEFINES_LISTED.addAndGet(gameListed);
			VERIFY_GAME_DEFINES_NEW.addAndGet(gameNew);
			if (VERIFY) {
				LOGGER.info("Bons and Furious: client_class_warmup window {}: {} classes defined ({} by the warm-up thread, {} listed ones by the game itself, {} new)",
						seq, defined.size(), warmed, gameListed, gameNew);
			}
			// Counts only the names actually appended. Example: a base of 39,990 with 30 fresh
			// names grows to 40,000, so 10 are added.
			final int added = merged.names.size() - base.names.size();
			final String line = "Bons and Furious: client_class_warmup recorded " + added +
					" more classes defined after joining (list now " + merged.names.size() + "); the next launch loads them in the background";
			if (INFO_DONE.compareAndSet(false, true)) {
				LOGGER.info(line);
			} else {
				LOGGER.debug(line);
			}

			// If no newer window opened meanwhile, close the stream; the next join opens it
			// again.
			synchronized (STATE) {
				// recorder == r keeps this from closing a stream that was opened after this
				// window's one.
				if (seq == windowSeq && recorder == r) {
					((ClassDefineRecorder) r).close();
					recorder = null;
					windowEnd = null;
				}
			}
		} catch (final Throwable ex) {
			LOGGER.warn("Bons and Furious: client_class_warmup could not update its class list ({})",
					ex.toString());
		}
	}

	/**
	 * This launch's starting list, read from the class-list file on first use; a list made
	 * under another launch fingerprint is replaced by an empty one. Under {@link #LIST}.
	 */
	private static WarmList baseList() {
		if (list == null) {
			final String fp = fingerprint();
			WarmList read = null;
			try {
				final Path f = listFile();
				if (Files.isRegularFile(f)) {
					read = parse(Files.readString(f, StandardCharsets.UTF_8));
				}
			} catch (final Throwable ex) {
				LOGGER.debug("Bons and Furious: client_class_warmup could not read its class list ({})",
						ex.toString());
			}
			// A file with another fingerprint, an unreadable file or no file all start from an
			// empty list; the next window end overwrites the file.
			list = read != null && fp.equals(read.fingerprint)
					? read
					: new WarmList(fp, List.of(), Set.of());
		}
		return list;
	}

	/**
	 * The background warm-up: loads the listed classes, skipping the names that failed
	 * before, and stops on a leave, when disabled, or at the grace clock after the first
	 * join.
	 */
	private static void warmFromFile() {
		final long start = System.nanoTime();
		final WarmList base;
		synchronized (LIST) {
			base = baseList();
		}
		// Nothing listed, as on a first launch or after the mod set changed: no warm-up.
		if (base.names.isEmpty()) {
			return;
		}

		// Internal names of the listed classes, which linkSafe accepts as constructor
		// argument types.
		final Set<String> known = new HashSet<>(base.names.size() * 2);
		for (final String n : base.names) {
			known.add(n.replace('.', '/'));
		}
		// Stops after a leave, when the switch is turned off, or more than 10 s after the first
		// join. Before any join there is no time limit.
		final Result r = warm(base.names, base.failed,
				ClassWarmup.class.getClassLoader(),
				known,
				() -> stopWarm
						|| !enabled
						|| firstJoinNanos != 0L && System.nanoTime() - firstJoinNanos > WARM_AFTER_JOIN_NANOS);

		// A concurrent set, because window threads copy it while this thread adds to it.
		FAILED_NOW.addAll(r.failedNames);
		final String line = String.format(
				"Bons and Furious: client_class_warmup loaded and linked %d of %d listed classes in the background" +
						" (%d loaded only, %d failed, %d skipped, %d not reached) in %d ms",
				r.linked, base.names.size(), r.loadedOnly, r.failedNames.size(), r.skipped, r.notReached, (System.nanoTime() - start) / 1_000_000
		);
		if (INFO_DONE.compareAndSet(false, true)) {
			LOGGER.info(line);
		} else {
			LOGGER.debug(line);
		}
	}

	public static final class Result {
		public int linked;
		public int loadedOnly;
		public int skipped;
		public int notReached;
		public final List<String> failedNames = new ArrayList<>();
	}

	/**
	 * Loads each name in order without initialising it, and links it where
	 * {@link #linkSafe} allows. Names that failed before or are not warmable are skipped; a
	 * name that fails now is recorded and the rest of the list continues. Stops as soon as
	 * {@code stop} says so.
	 */
	public static Result warm(final List<String> names, final Set<String> failedBefore, final ClassLoader loader,
							   final Set<String> knownInternal, final BooleanSupplier stop) {
		final Result r = new Result();
		for (int i = 0; i < names.size(); ++i) {
			if (stop.getAsBoolean()) {
				// Example: with 100 names, a stop before index 40 leaves 60 not reached.
				r.notReached = names.size() - i;
				break;
			}

			final String n = names.get(i);
			// Names that failed before count as skipped, not as failed again.
			if (failedBefore.contains(n) || !warmable(n)) {
				r.skipped++;
			} else {
				try {
					// initialize=false: no static initialiser runs on this thread.
					final Class<?> c = Class.forName(n, false, loader);
					if (linkSafe(classBytes(loader, n), n.replace('.', '/'), knownInternal)) {
						// Reflecting on constructors resolves their parameter classes; linkSafe
						// limits those to the class itself, listed classes and the platform
						// packages.
						c.getDeclaredConstructors(); // links the class
						r.linked++;
					} else {
						r.loadedOnly++;
					}
				} catch (final VirtualMachineError err) {
					throw err; // OutOfMemoryError and friends are not one class's fault
				} catch (final Throwable t) {
					r.failedNames.add(n); // saved with a ! and skipped on later launches
					LOGGER.debug("Bons and Furious: client_class_warmup skipped {} ({})",
							n, t.toString()
					);
				}
			}
		}
		return r;
	}

	/**
	 * Whether a name may be warmed: a plain binary name of at most 400 characters, not a
	 * lambda class, not a JDK class, and not a mixin class or part of the mixin libraries.
	 */
	public static boolean warmable(final String n) {
		// A longer or empty name never passes.
		if (n == null || n.isEmpty() || n.length() > 400) {
			return false;
		}
		for (int i = 0; i < n.length(); ++i) {
			final char c = n.charAt(i);
			// Only letters, digits, '.', '$' and '_' pass. Example: "a.B$1" passes, while "a/B"
			// and "!a.B" do not.
			if (!Character.isLetterOrDigit(c) && c != '.' && c != '$' && c != '_') {
				return false;
			}
		}
		return !n.contains("$$Lambda")
				&& !n.startsWith(".") && !n.endsWith(".") && !n.contains("..")
				// JDK classes are left alone
				&& !n.startsWith("java.") && !n.startsWith("javax.") && !n.startsWith("jdk.")
				&& !n.startsWith("sun.") && !n.startsWith("com.sun.")
				// mixin classes and the mixin libraries are left alone
				&& !n.startsWith("org.spongepowered.") && !n.startsWith("com.llamalad7.mixinextras.")
				&& !n.startsWith("bons.furious.mixin.")
				&& !n.contains(".mixin.") && !n.contains(".mixins.");
	}

	/**
	 * Whether the warm-up may link a class: every class (or array element class) a
	 * constructor takes must be the class itself, a listed class, or one from
	 * {@code java}, {@code javax}, {@code jdk}, {@code net.minecraft}, {@code com.mojang} or
	 * {@code net.neoforged}. Missing or unreadable bytes are not safe.
	 */
	public static boolean linkSafe(final byte[] bytes, final String internalName, final Set<String> knownInternal) {
		if (bytes == null) {
			return false;
		}
		final ClassNode node = new ClassNode();
		try {
			new ClassReader(bytes).accept(node,
					ClassReader.SKIP_DEBUG | ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES);
		} catch (final RuntimeException unreadable) {
			return false;
		}

		for (final MethodNode m : node.methods) {
			if (!m.name.equals("<init>")) {
				continue;
			}
			for (Type t : Type.getArgumentTypes(m.desc)) {
				if (t.getSort() == Type.ARRAY) {
					// Gives the innermost element type, so multi-dimensional arrays are checked as
					// well.
					t = t.getElementType();
				}
				// Primitive parameters never block linking.
				if (t.getSort() != Type.OBJECT) {
					continue;
				}
				final String in = t.getInternalName();
				if (in.equals(internalName) || knownInternal.contains(in)
						|| in.startsWith("java/") || in.startsWith("javax/") || in.startsWith("jdk/")
						|| in.startsWith("net/minecraft/") || in.startsWith("com/mojang/")
						|| in.startsWith("net/neoforged/")) {
					continue;
				}
				return false;
			}
		}
		// A class without constructors, such as an interface, counts as safe.
		return true;
	}

	/**
	 * Raw class-file bytes from the loader's resources, or {@code null} when they cannot be
	 * read.
	 */
	static byte[] classBytes(final ClassLoader loader, final String binaryName) {
		try (final InputStream in = loader.getResourceAsStream(binaryName.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		} catch (final Throwable t) {
			return null;
		}
	}

	/**
	 * The learned class list: the names in discovery order plus the names that failed to
	 * load, both under the launch fingerprint.
	 */
	public static final class WarmList {
		/** Fingerprint of the environment this list stands for. */
		public final String fingerprint;
		/** Binary names, in the order the warm-up loads them. */
		public final List<String> names;
		/** Entries that failed to load; the warm-up skips them. */
		public final Set<String> failed;

		public WarmList(final String fingerprint, final List<String> names, final Set<String> failed) {
			this.fingerprint = fingerprint;
			// Stored as unmodifiable copies; List.copyOf and Set.copyOf reject null entries.
			this.names = List.copyOf(names);
			this.failed = Set.copyOf(failed);
		}

		/**
		 * A new list with the fresh entries appended behind the current ones up to the
		 * {@link #MAX_ENTRIES} limit; failed names that are not in the result are dropped.
		 */
		public WarmList with(final List<String> fresh, final Set<String> failedNow) {
			final List<String> all = new ArrayList<>(this.names);
			for (final String n : fresh) {
				// Names already listed are always kept. Only fresh names past MAX_ENTRIES are
				// dropped.
				if (all.size() >= MAX_ENTRIES) {
					break;
				}
				all.add(n);
			}
			final Set<String> f = new LinkedHashSet<>(failedNow);
			// Failed names are kept only for entries that are still in the list.
			f.retainAll(new HashSet<>(all));
			return new WarmList(this.fingerprint, all, f);
		}
	}

	/**
	 * Parses a class-list file: {@code fingerprint=} under the header plus one binary name
	 * per line, a {@code !} marker before a line names an entry that failed to load. Lines
	 * that fail {@link #warmable} validation and duplicates are dropped, a foreign file is
	 * never fatal. Returns {@code null} when no fingerprint is present.
	 */
	public static WarmList parse(final String text) {
		String fp = null;
		final List<String> names = new ArrayList<>();
		final Set<String> failed = new LinkedHashSet<>();
		final Set<String> seen = new HashSet<>();
		for (final String raw : text.split("\n")) {
			// strip also removes the '\r' left behind by "\r\n" line ends.
			final String line = raw.strip();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("fingerprint=")) {
				// The first fingerprint line wins.
				if (fp == null) {
					fp = line.substring("fingerprint=".length()).strip();
				}
			} else {
				final boolean bad = line.startsWith("!");
				final String n = bad ? line.substring(1) : line;
				// The first occurrence of a name decides. Example: "a.B" followed by "!a.B" keeps
				// a.B, not marked as failed.
				if (warmable(n) && seen.add(n)) {
					names.add(n);
					if (bad) {
						failed.add(n);
					}
				}
			}
		}
		// A missing or empty fingerprint yields null, so baseList starts over.
		return fp == null || fp.isEmpty() ? null : new WarmList(fp, names, failed);
	}

	/** Renders a class-list file from its data form. */
	public static String format(final WarmList l) {
		final StringBuilder sb = new StringBuilder(HEADER.length() + l.names.size() * 48);
		// HEADER ends with a newline and each of its lines starts with '#', which parse skips.
		sb.append(HEADER).append("fingerprint=").append(l.fingerprint).append('\n');
		for (final String n : l.names) {
			// The same '!' marker parse reads back, so failed names survive a round trip.
			if (l.failed.contains(n)) {
				sb.append('!');
			}
			sb.append(n).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Writes a class list through a temporary file and an atomic rename, falling back to a
	 * plain rename where an atomic one is not supported.
	 */
	public static void write(final Path file, final WarmList l) throws IOException {
		Files.createDirectories(file.getParent());
		// A sibling in the same directory, so the rename stays within one file system.
		final Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
		Files.write(tmp, format(l).getBytes(StandardCharsets.UTF_8));
		try {
			Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (final IOException atomicUnsupported) {
			Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * A SHA-256 hex hash over the lines in sorted order, so that their order does not
	 * matter. The launch fingerprint hashes one line per mod: id, version and file name.
	 */
	public static String fingerprint(final Collection<String> lines) {
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			// Sorting makes mod order irrelevant; the set also folds duplicate lines into one.
			for (final String s : new TreeSet<>(lines)) {
				md.update(s.getBytes(StandardCharsets.UTF_8));
				md.update((byte) '\n');
			}
			final StringBuilder sb = new StringBuilder();
			for (final byte b : md.digest()) {
				// 32 digest bytes give 64 lowercase hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String fingerprint() {
		if (fingerprint == null) {
			final List<String> lines = new ArrayList<>();
			for (final IModInfo m : ModList.get().getMods()) {
				String file;
				try {
					file = m.getOwningFile().getFile().getFileName();
				} catch (final Throwable t) {
					// A mod whose file cannot be named still adds a line, with "?" as its file
					// name.
					file = "?";
				}
				lines.add(m.getModId() + ' ' + m.getVersion() + ' ' + file);
			}
			fingerprint = fingerprint(lines);
		}
		return fingerprint;
	}

	private static Path listFile() {
		return FMLPaths.CONFIGDIR.get().resolve("bons_and_furious").resolve("warm-classes.txt");
	}

	/** Current epoch nanoseconds, the timeline {@link ClassDefineRecorder} events ride on. */
	public static long epochNanosNow() {
		final Instant now = Instant.now();
		return now.getEpochSecond() * 1_000_000_000L + now.getNano();
	}

	static final String HEADER = """
			# Bons and Furious client_class_warmup: classes the game defined in the first minutes after joining a world,
			# loaded and linked in the background on the next launch (none is initialised early). Written by the game;
			# delete this file to start over. A line starting with ! failed to load and is skipped.
			""";
}
