// Stand-in for the targeted mod's Ticker: only the members this project calls or its mixins name.
package einstein.subtle_effects.ticking.tickers;

public abstract class Ticker {
    private boolean isRemoved;

    public abstract void tick();

    public void remove() {
        isRemoved = true;
    }

    public boolean isRemoved() {
        return isRemoved;
    }
}
