// Stand-in for Minecraft's TicketType: only the members this project calls or its mixins name.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    private TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    @Override
    public String toString() { return name; }
}
