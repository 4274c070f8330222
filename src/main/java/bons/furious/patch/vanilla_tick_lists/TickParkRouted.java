package bons.furious.patch.vanilla_tick_lists;

/** Something that tells the tick park's router when a chunk may have become tickable. */
public interface TickParkRouted {

    void bons$setTickParkRouter(TickPark.Router router);
}
