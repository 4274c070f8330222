// Stand-in for the targeted mod's CncModVariables: only the members this project calls or its mixins name.
package net.imasillylittleguy.cnc.network;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;

public class CncModVariables {
    public static Supplier<AttachmentType<PlayerVariables>> PLAYER_VARIABLES;

    public static class PlayerVariables {
    }
}
