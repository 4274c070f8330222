// Stand-in for Minecraft's FormattedText: only the members this project calls or its mixins name.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    <T> Optional<T> visit(ContentConsumer<T> consumer);

    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }
}
