// Stand-in for Minecraft's Biome: only the members this project calls or its mixins name.
package net.minecraft.world.level.biome;

import java.util.Optional;
import net.minecraft.sounds.Music;

public final class Biome {
    private final Optional<Music> backgroundMusic;

    public Biome() {
        this(null);
    }

    public Biome(Music backgroundMusic) {
        this.backgroundMusic = Optional.ofNullable(backgroundMusic);
    }

    public Optional<Music> getBackgroundMusic() {
        return backgroundMusic;
    }
}
