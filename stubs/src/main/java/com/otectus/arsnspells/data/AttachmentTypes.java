// Stand-in for the targeted mod's AttachmentTypes: only the members this project calls or its mixins name.
package com.otectus.arsnspells.data;

import net.neoforged.neoforge.attachment.AttachmentType;

public class AttachmentTypes {
    // The spell-cooldown attachment's registry supplier, under the name javac gives that lambda.
    public static AttachmentType<?> lambda$static$1() {
        return new AttachmentType.Builder<Object>().build();
    }
}
