package bons.furious.patch.timm_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.sounds.Music;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * TIMM {@code timm_creative_biome_music}: the music TIMM picks for a player in creative mode is the
 * music of the biome the player stands in, where that biome has music of its own; otherwise, and
 * while switched off, it is TIMM's own creative pick.
 */
public final class TimmCreativePlaylist {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.timmCreativeBiomeMusic", "true"));

    private static volatile boolean announced;

    private TimmCreativePlaylist() {}

    /** The creative pick for the client {@code mc}; {@code original} is TIMM's own pick. */
    public static Music creativeMusic(Minecraft mc, RandomSource random, Operation<Music> original) {
        if (enabled && mc != null && mc.player != null && mc.level != null) {
            Holder<Biome> biome = mc.level.getBiome(mc.player.blockPosition());
            Optional<Music> music = biome == null || biome.value() == null ? Optional.empty() : biome.value().getBackgroundMusic();
            if (music.isPresent()) {
                if (!announced) {
                    announced = true;
                    LOGGER.info("Bons and Furious: timm_creative_biome_music applies (creative mode plays the music of the player's biome)");
                }
                return music.get();
            }
        }
        return original.call(random);
    }
}
