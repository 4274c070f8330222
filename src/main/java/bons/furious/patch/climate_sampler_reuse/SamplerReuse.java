package bons.furious.patch.climate_sampler_reuse;

import java.util.concurrent.atomic.LongAdder;

/**
 * Rule and counters for reusing the first climate sampler when a second one is requested.
 * With metrics on, a summary is printed at shutdown.
 */
public final class SamplerReuse {

	/** Rule ({@code chunkSamplerReuse}, default on). */
	public static final boolean ACTIVE = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.chunkSamplerReuse", "true"));

	/**
	 * Off by default; without it the counters below stay zero.
	 */
	static final boolean METRICS = Boolean.getBoolean("bons_and_furious.chunkSamplerReuse.metrics");

	/** Second requests answered with the first sampler. */
	public static final LongAdder SERVED = new LongAdder();
	/** Samplers made. */
	public static final LongAdder MADE = new LongAdder();

	static {
		// Registered once, at class initialization, and printed to standard output at JVM exit.
		if (METRICS) Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
				"Bons and Furious vanilla_chunk_climate_sampler_reuse: samplers made " + MADE.sum() +
				", second requests answered with the first sampler " + SERVED.sum()), "Bons and Furious sampler reuse summary"));
	}

	private SamplerReuse() {
	}

	public static void served() {
		// Counted only with metrics on, keeping the hot path free of the adder when off.
		if (METRICS) SERVED.increment();
	}

	public static void made() {
		if (METRICS) MADE.increment();
	}
}
