// Stand-in for Minecraft's Minecraft: only the members this project calls or its mixins name.
package net.minecraft.client;

import com.github.charlyb01.timm.music.BiomePlaylist;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.sounds.Music;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.thread.ReentrantBlockableEventLoop;
import net.minecraft.world.entity.Entity;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps client state in plain fields, and tick only runs animateTick at the player's block, while
 * disconnect and runTick do nothing; Minecraft's client instead ticks the whole game, renders each
 * frame and closes the session.
 */
public class Minecraft extends ReentrantBlockableEventLoop<Runnable> {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public GameRenderer gameRenderer;
    public Options options;
    public Screen screen;
    private Overlay overlay;
    private Entity cameraEntity;
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private Window window;
    private ProfilerFiller profiler = InactiveProfiler.INSTANCE;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    public ProfilerFiller getProfiler() {
        return profiler;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public void tick() {
        if (level != null && player != null) {
            level.animateTick((int) Math.floor(player.getX()), (int) Math.floor(player.getY()), (int) Math.floor(player.getZ()));
        }
    }

    public void disconnect() {
        disconnect(new ProgressScreen(true));
    }

    public void disconnect(Screen nextScreen) {
        disconnect(nextScreen, false);
    }

    public void disconnect(Screen nextScreen, boolean keepResourcePacks) {
    }

    public void runTick(boolean advanceTime) {
    }

    /**
     * Always returns the merged TIMM handler's creative pick, where vanilla chooses music from the
     * screen, dimension, biome and game mode.
     */
    public Music getSituationalMusic() {
        CallbackInfoReturnable<Music> cir = new CallbackInfoReturnable<>("getSituationalMusic", true);
        handler$zza000$timm$updateCreativeMusic(cir);
        return cir.getReturnValue();
    }

    // TIMM's handler as its MinecraftMixin merges it: the creative pick from its playlist.
    private void handler$zza000$timm$updateCreativeMusic(CallbackInfoReturnable<Music> cir) {
        cir.setReturnValue(BiomePlaylist.getCreativeMusic(player == null ? null : player.getRandom()));
    }
}
