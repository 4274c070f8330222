// Stand-in for the targeted mod's TickerManager: only the members this project calls or its mixins name.
package einstein.subtle_effects.ticking.tickers;

import java.util.ArrayList;
import java.util.List;

public class TickerManager {
    private static final List<Ticker> TICKERS = new ArrayList<>();
    private static final List<Ticker> ADD_QUEUE = new ArrayList<>();
    private static final List<Ticker> REMOVE_QUEUE = new ArrayList<>();

    public static void add(Ticker ticker) {
        ADD_QUEUE.add(ticker);
    }

    public static void tick() {
        TICKERS.addAll(ADD_QUEUE);
        ADD_QUEUE.clear();
        TICKERS.forEach(ticker -> {
            ticker.tick();
            if (ticker.isRemoved()) REMOVE_QUEUE.add(ticker);
        });
        REMOVE_QUEUE.forEach(TICKERS::remove);
        REMOVE_QUEUE.clear();
    }
}
