package bons.furious.patch.vanilla_tick_lists;

/** The distance manager: hands out its ticking tracker. */
public interface TickParkDistanceManager {

    /** The ticking tracker, a {@code TickingTracker}. */
    Object bons$tickingTracker();
}
