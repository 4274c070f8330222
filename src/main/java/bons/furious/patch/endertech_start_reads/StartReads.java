package bons.furious.patch.endertech_start_reads;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Reads each EnderTech config file once while a server starts and hands the same bytes to
 * every later load of that file until the server is ready.
 *
 * <p>A file that is saved, or whose load throws, is forgotten and read again next time.
 *
 * <p>{@code -Dbons_and_furious.endertechStartReads=false} turns it off.
 * {@code -Dbons_and_furious.endertechStartReads.verify=true} reads the disk as well and logs
 * every answer that would have differed from it.
 * {@code -Dbons_and_furious.endertechStartReads.metrics=true} prints the counters at shutdown.
 */
public final class StartReads {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Any value other than "false", in any case, keeps this on; the default is on.
	 */
	public static final boolean ACTIVE = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.endertechStartReads", "true"));
	static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.endertechStartReads.verify");
	/**
	 * Verify turns the counters on too, so its comparisons always reach the shutdown summary.
	 */
	static final boolean METRICS = VERIFY || Boolean.getBoolean("bons_and_furious.endertechStartReads.metrics");

	public static final LongAdder FROM_DISK = new LongAdder();
	public static final LongAdder FROM_MEMORY = new LongAdder();
	/**
	 * Loads that ran outside a server start and so went to the disk like always.
	 * Non-zero in a log is expected and is not a failure.
	 */
	public static final LongAdder UNTOUCHED = new LongAdder();
	/**
	 * Paths whose kept bytes were thrown away because the file was saved, or because the
	 * load that asked threw.
	 */
	public static final LongAdder FORGOTTEN = new LongAdder();
	/** Replayed answers checked against the disk. Non-zero only under {@code verify}. */
	public static final LongAdder COMPARED = new LongAdder();
	/** Replayed answers that disagreed with the disk. Must stay zero. */
	public static final LongAdder DIFFERENT = new LongAdder();

	static {
		// The hook is only registered when counters are kept, so the summary never prints zeros it
		// did not count.
		if (StartReads.METRICS) {
			Runtime.getRuntime().addShutdownHook(new Thread(
				() -> System.out.println("Bons and Furious forgeendertech_start_config_reads_once: loads from disk " + FROM_DISK.sum() + ", loads " + (StartReads.VERIFY ? "that would come from memory " : "from memory ") + FROM_MEMORY.sum() + ", loads outside a server start " + UNTOUCHED.sum() + ", paths forgotten after a save or a failed load " + FORGOTTEN.sum() + (StartReads.VERIFY ? ", answers and files compared with the disk " + COMPARED.sum() + ", differences " + DIFFERENT.sum() : "")),
				"Bons and Furious EnderTech reads summary"
			));
		}
	}

	private StartReads() {
	}

	/** One starting server's kept file contents, by absolute path. */
	private static final class Window {
		final WeakReference<MinecraftServer> server;
		final ConcurrentHashMap<String, byte[]> files = new ConcurrentHashMap<>();

		Window(MinecraftServer server) {
			this.server = new WeakReference<>(server);
		}
	}

	/** What one call to {@code load} remembered and what it read. */
	private static final class Session {
		final String path;
		/** The previous answer, or {@code null} when this call has to read. */
		final byte[] remembered;
		/** What was read off the disk, kept when {@code remembered} was {@code null}. */
		byte[] read;

		Session(String path, byte[] remembered) {
			this.path = path;
			this.remembered = remembered;
		}
	}

	/**
	 * Only one window exists at a time; a new server start replaces it.
	 */
	private static volatile Window window;
	private static volatile boolean hooked;

	/** The window, or {@code null} when this call must be handed to the wrapped method untouched. */
	private static Window current() {
		if (!ACTIVE) {
			return null;
		}
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		Window w = window;
		// Bytes are kept only while a server exists and is not yet ready. A different server
		// instance, or one already collected, gets a fresh window, and the old bytes go with the
		// old window.
		if (server != null && !server.isReady()) {
			if (w == null || w.server.get() != server) {
				w = new Window(server);
				window = w;
				hook();
			}
			return w;
		}
		// The first load after the server is ready, or gone, clears the window. This still forgets
		// the bytes when the start and stop listeners could not be registered.
		if (w != null) {
			window = null;
		}
		return null;
	}

	private static void hook() {
		// Double-checked under the class lock. The flag is set before registering, so a failed
		// registration is not retried.
		if (hooked) {
			return;
		}
		synchronized (StartReads.class) {
			if (hooked) {
				return;
			}
			hooked = true;
			try {
				// Lowest priority and receiving cancelled events, so the window is dropped even
				// when another listener cancels the event.
				NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, ServerStartedEvent.class, e -> StartReads.drop(e.getServer()));
				NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, ServerStoppedEvent.class, e -> window = null);
			} catch (Throwable t) {
				LOGGER.warn("Bons and Furious: forgeendertech_start_config_reads_once could not listen for the server's start and stop ({}); its start-time copies are dropped at the next config load", t.toString());
			}
		}
	}

	/**
	 * Forgets the kept files once the server they were kept for has started. Compared by
	 * identity, so a window belonging to another server stays.
	 */
	private static void drop(MinecraftServer server) {
		Window w = window;
		if (w != null && w.server.get() == server) {
			window = null;
		}
	}

	/**
	 * Wraps a config load. During a server start the first load of a file reads it and keeps its
	 * bytes; later loads of the same file are handed those bytes.
	 */
	public static void load(File file, Operation<Void> original) {
		// A null file is never kept and goes straight to the wrapped load.
		Window w = file == null ? null : current();
		if (w == null) {
			if (METRICS) {
				UNTOUCHED.increment();
			}
			original.call();
			return;
		}
		String path = file.getAbsolutePath();
		// Whether this call replays or reads is fixed here, before the load runs. A concurrent
		// first load of the same path reads again and the last one stored wins.
		Session s = new Session(path, w.files.get(path));
		// A load nested on the same thread gets its own session, and the outer one is restored in
		// finally.
		Session outer = CURRENT.get();
		CURRENT.set(s);
		try {
			original.call();
			// A replay stores nothing. A first load that never opened the file leaves read null,
			// so nothing is kept for it.
			if (s.remembered != null) {
				if (METRICS) {
					FROM_MEMORY.increment();
				}
			} else if (s.read != null) {
				w.files.put(path, s.read);
				if (METRICS) {
					FROM_DISK.increment();
				}
			}
		} catch (Throwable t) {
			// After a failure the path is dropped, so the next load reads the disk. It only counts
			// as forgotten when bytes were kept. The failure is rethrown unchanged.
			if (w.files.remove(path) != null && METRICS) {
				FORGOTTEN.increment();
			}
			throw t;
		} finally {
			CURRENT.set(outer);
		}
	}

	private static final ThreadLocal<Session> CURRENT = new ThreadLocal<>();

	private static boolean replaying() {
		Session s = CURRENT.get();
		// The first load of a file is not a replay, so its existence and directory checks go to
		// the disk.
		return s != null && s.remembered != null;
	}

	private static boolean checked(String what, File file, boolean replayed, boolean real) {
		COMPARED.increment();
		if (replayed != real) {
			DIFFERENT.increment();
			LOGGER.error("Bons and Furious: forgeendertech_start_config_reads_once would have answered {} = {} for {}, the disk says {}", what, replayed, file, real);
		}
		// Under verify the disk's answer is returned, so verify never changes what the load sees.
		return real;
	}

	/**
	 * A replayed load already had its directory, so nothing has to be created.
	 */
	public static boolean mkdirs(File folder, Operation<Boolean> original) {
		if (!replaying()) {
			return original.call(folder);
		}
		// False here means the directory was already there and nothing was created.
		return StartReads.VERIFY ? StartReads.checked("mkdirs", folder, false, original.call(folder)) : false;
	}

	/**
	 * A replayed load had its file, so it is answered as there.
	 */
	public static boolean exists(File file, Operation<Boolean> original) {
		if (!replaying()) {
			return original.call(file);
		}
		return StartReads.VERIFY ? StartReads.checked("exists", file, true, original.call(file)) : true;
	}

	/**
	 * A replayed load could read its file, so it is answered as readable.
	 */
	public static boolean canRead(File file, Operation<Boolean> original) {
		if (!replaying()) {
			return original.call(file);
		}
		return StartReads.VERIFY ? StartReads.checked("canRead", file, true, original.call(file)) : true;
	}

	/**
	 * Outside a load this opens the file as usual. Inside one it hands back the kept bytes, or
	 * reads the file in full and keeps what it read; under {@code verify} it also compares the
	 * kept bytes with the disk.
	 */
	public static FileInputStream open(File file, Operation<FileInputStream> original) {
		Session s = CURRENT.get();
		if (s == null) {
			return original.call(file);
		}
		byte[] bytes = s.remembered;
		// Under verify the disk is read even on a replay, and the disk's bytes are served.
		if (bytes == null || StartReads.VERIFY) {
			byte[] disk;
			// The whole file is read up front, and the real stream is closed before the in-memory
			// copy is returned.
			try (FileInputStream in = original.call(file)) {
				disk = in.readAllBytes();
			} catch (IOException e) {
				// An IOException leaves unchecked. The catch in load then forgets the path.
				throw StartReads.sneaky(e);
			}
			if (bytes == null) {
				// If one load opens the file twice, the last read is the one kept.
				s.read = disk;
			} else {
				COMPARED.increment();
				if (!Arrays.equals(bytes, disk)) {
					DIFFERENT.increment();
					LOGGER.error("Bons and Furious: forgeendertech_start_config_reads_once would have replayed {} bytes for {}, the disk holds {} other bytes", bytes.length, file, disk.length);
				}
			}
			bytes = disk;
		}
		// Every open gets its own stream position over the same kept array. MemoryFile never
		// writes into the array.
		return new MemoryFile(bytes);
	}

	/**
	 * The file was rewritten, so an answer kept for it is kept for something that is not on disk.
	 */
	public static void saved(File file) {
		Window w = window;
		Session s = CURRENT.get();
		// A save inside a load of the same file also drops what that load read before the save,
		// so it is not stored when the load ends.
		if (s != null && file != null && s.path.equals(file.getAbsolutePath())) {
			s.read = null;
		}
		// Only the current window is touched. The key is the absolute path, as in load.
		if (w != null && file != null && w.files.remove(file.getAbsolutePath()) != null && METRICS) {
			FORGOTTEN.increment();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * A {@code FileInputStream} over bytes in memory. It holds no open descriptor, so there is
	 * nothing to close.
	 */
	private static final class MemoryFile extends FileInputStream {
		private final byte[] bytes;
		private int at;

		MemoryFile(byte[] bytes) {
			// The descriptor is a fresh FileDescriptor, not an opened file. The reads overridden
			// below serve the array instead.
			super(new FileDescriptor());
			this.bytes = bytes;
		}

		@Override
		public int read() {
			// Masked to 0..255, so a byte of 0xFF is not mistaken for -1, the end of the stream.
			return at < bytes.length ? bytes[at++] & 0xff : -1;
		}

		@Override
		public int read(byte[] b) {
			return read(b, 0, b.length);
		}

		@Override
		public int read(byte[] b, int off, int len) {
			// A zero-length read returns 0 even at the end, as InputStream requires.
			if (len == 0) {
				return 0;
			}
			if (at >= bytes.length) {
				return -1;
			}
			int n = Math.min(len, bytes.length - at);
			System.arraycopy(bytes, at, b, off, n);
			at += n;
			return n;
		}

		@Override
		public byte[] readAllBytes() {
			byte[] rest = Arrays.copyOfRange(bytes, at, bytes.length);
			at = bytes.length;
			return rest;
		}

		@Override
		public byte[] readNBytes(int len) {
			// A negative length is rejected, as InputStream.readNBytes does.
			if (len < 0) {
				throw new IllegalArgumentException("len < 0");
			}
			int n = Math.min(len, bytes.length - at);
			byte[] part = Arrays.copyOfRange(bytes, at, at + n);
			at += n;
			return part;
		}

		@Override
		public long transferTo(OutputStream out) throws IOException {
			int n = bytes.length - at;
			out.write(bytes, at, n);
			at = bytes.length;
			return n;
		}

		@Override
		public long skip(long n) {
			// Clamped to 0..remaining. With 10 bytes and at = 8, skip(5) moves 2 and skip(-3)
			// moves 0.
			long k = Math.max(0, Math.min(n, bytes.length - at));
			at += (int) k;
			return k;
		}

		@Override
		public int available() {
			return bytes.length - at;
		}

		@Override
		public void close() {
		}
	}
}
