/*
 * Checks that a player who moves twelve blocks in one packet is accepted while MoveChecks.slack is
 * set. With the flag cleared, the player is left at the start position.
 */
package bons.furious.vanilla_move_checks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.vanilla_move_checks.MoveChecks;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.junit.jupiter.api.Test;

class MoveChecksTest {
    /**
     * Sends one position packet moving from (0, 64, 0) to (12, 64, 0) and returns the x the server
     * settled on: 12 if the move was accepted, 0 if it was rejected.
     */
    private static double moveTwelveBlocks() {
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl();
        listener.player = new ServerPlayer();
        listener.player.setPos(0.0D, 64.0D, 0.0D);
        listener.handleMovePlayer(new ServerboundMovePlayerPacket.Pos(12.0D, 64.0D, 0.0D, true));
        return listener.player.getX();
    }

    @Test
    void fastMoveWithinTheSlackIsAccepted() {
        assertEquals(12.0D, moveTwelveBlocks());
        MoveChecks.slack = false;
        try {
            assertEquals(0.0D, moveTwelveBlocks());
        } finally {
            MoveChecks.slack = true;
        }
    }
}
