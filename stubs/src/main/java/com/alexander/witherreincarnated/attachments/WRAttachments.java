// Stand-in for the targeted mod's WRAttachments: only the members this project calls or its mixins name.
package com.alexander.witherreincarnated.attachments;

import com.alexander.witherreincarnated.capabilities.possessed.PossessedCapability;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;

public class WRAttachments {
    public static Supplier<AttachmentType<PossessedCapability>> POSSESSED = () -> null;
}
