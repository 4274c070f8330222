package bons.furious.patch.vanilla_tick_lists;

/** A {@code LevelTicks} holding its park. */
public interface TickParkHost {

    /** The attached park, or null when none is attached. */
    TickPark.Parked bons$tickPark();

    void bons$setTickPark(TickPark.Parked parked);
}
