package bons.furious.patch.vanilla_tick_lists;

/** The chunk map: tells the router of promotions and answers which chunks have a visible holder. */
public interface TickParkChunkMap extends TickParkRouted {

    /** The chunk's visible holder, or null when it has none. */
    Object bons$visibleHolder(long chunk);
}
