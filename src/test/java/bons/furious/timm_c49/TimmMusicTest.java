package bons.furious.timm_c49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.timm_c49.TimmCreativePlaylist;
import bons.furious.patch.timm_c49.TimmStreamMusic;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.Test;

class TimmMusicTest {
    @Test
    void timmSongsStream() {
        ResourceLocation song = ResourceLocation.fromNamespaceAndPath("timm", "music/plains/meadow");
        ResourceLocation other = ResourceLocation.withDefaultNamespace("music/game/calm1");
        assertTrue(new Sound(song, false).shouldStream());
        assertFalse(new Sound(other, false).shouldStream());
        TimmStreamMusic.enabled = false;
        try {
            assertFalse(new Sound(song, false).shouldStream());
        } finally {
            TimmStreamMusic.enabled = true;
        }
    }

    @Test
    void creativePickIsTheBiomesMusic() {
        Music meadow = new Music();
        Minecraft mc = new Minecraft();
        mc.player = new LocalPlayer();
        mc.level = new ClientLevel() {
            @Override
            public Holder<Biome> getBiome(BlockPos pos) { return new Holder.Direct<>(new Biome(meadow)); }
        };
        assertSame(meadow, mc.getSituationalMusic());
        TimmCreativePlaylist.enabled = false;
        try {
            assertNull(mc.getSituationalMusic());
        } finally {
            TimmCreativePlaylist.enabled = true;
        }
    }
}
