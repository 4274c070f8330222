// Stand-in for the targeted mod's NetworkManager: only the members this project calls or its mixins name.
package dev.architectury.networking;

public class NetworkManager {
    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value);
    }
}
