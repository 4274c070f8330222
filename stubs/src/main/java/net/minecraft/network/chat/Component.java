// Stand-in for Minecraft's Component: only the members this project calls or its mixins name.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface Component extends FormattedText {
    static MutableComponent translatable(String key) {
        return new MutableComponent(new net.minecraft.network.chat.contents.TranslatableContents(key, new Object[0]));
    }

    ComponentContents getContents();

    List<Component> getSiblings();

    @Override
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        // Translatable contents visit nothing in these stubs, whereas Minecraft visits their
        // translated text.
        Optional<T> result = getContents().visit(consumer);
        if (result.isPresent()) return result;
        for (Component sibling : getSiblings()) {
            result = sibling.visit(consumer);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }
}
