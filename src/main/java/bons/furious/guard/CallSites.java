package bons.furious.guard;

/** Flags that tell our code another mod's mixin has changed a call site it relies on. */
public final class CallSites {

    /** Set when a foreign mixin changes the call that wraps the density functions in RandomState; presizing then steps aside. */
    public static volatile boolean wrapPresizeForeign;

    private CallSites() {}
}
