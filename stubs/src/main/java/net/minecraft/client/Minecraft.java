// Stand-in for Minecraft's Minecraft: only the members this project calls or its mixins name.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.thread.ReentrantBlockableEventLoop;
import net.minecraft.world.entity.Entity;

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
    private ProfilerFiller profiler;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();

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
    }

    public void runTick(boolean advanceTime) {
    }
}
