// Stand-in for Minecraft's ComponentContents: only the members this project calls or its mixins name.
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) { return Optional.empty(); }
}
