// Stand-in for Minecraft's PlainTextContents: only the members this project calls or its mixins name.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public interface PlainTextContents extends ComponentContents {
    PlainTextContents EMPTY = new PlainTextContents() {
    };

    record LiteralContents(String text) implements PlainTextContents {
        @Override
        public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) { return consumer.accept(text); }
    }
}
