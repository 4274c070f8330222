/*
 * Checks that GeoModel resource getters hand out one shared ResourceLocation per distinct value
 * while ConstantResources is enabled. ConstantModel returns fixed locations, so repeated calls
 * must return the same object, and different objects once the flag is off. MobModel builds its
 * texture path from a name held in the mob's SynchedEntityData. Each distinct name must therefore
 * map to one cached location, while a new name still gets its own path.
 */
package bons.furious.geckolib_constant_resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.geckolib_constant_resources.ConstantResources;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

class ConstantResourcesTest {
    /**
     * Each getter builds a fresh location on every call, so any sharing seen in the test comes
     * from ConstantResources.
     */
    public static class ConstantModel extends GeoModel<GeoAnimatable> {
        @Override
        public ResourceLocation getModelResource(GeoAnimatable animatable) {
            return ResourceLocation.fromNamespaceAndPath("test", "geo/thing.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(GeoAnimatable animatable) {
            return ResourceLocation.fromNamespaceAndPath("test", "textures/thing.png");
        }

        @Override
        public ResourceLocation getAnimationResource(GeoAnimatable animatable) {
            return ResourceLocation.fromNamespaceAndPath("test", "animations/thing.json");
        }
    }

    /**
     * Keeps its texture name in synced entity data under accessor id 0, so the texture getter
     * depends on per-mob data rather than a constant.
     */
    public static class Mob implements GeoAnimatable {
        static final EntityDataAccessor<String> TEXTURE = new EntityDataAccessor<>(0);
        final SynchedEntityData entityData = new SynchedEntityData();

        Mob(String texture) {
            entityData.set(TEXTURE, texture);
        }

        public String getTexture() {
            return (String) this.entityData.get(TEXTURE);
        }
    }

    public static class MobModel extends GeoModel<Mob> {
        @Override
        public ResourceLocation getModelResource(Mob mob) {
            return ResourceLocation.fromNamespaceAndPath("test", "geo/mob.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(Mob mob) {
            // The path depends on the mob's name; for example, "red" gives
            // textures/entities/red.png.
            return ResourceLocation.fromNamespaceAndPath("test", "textures/entities/" + mob.getTexture() + ".png");
        }

        @Override
        public ResourceLocation getAnimationResource(Mob mob) {
            return ResourceLocation.fromNamespaceAndPath("test", "animations/mob.json");
        }
    }

    @Test
    void aConstantGetterHandsOutOneLocation() {
        ConstantModel model = new ConstantModel();
        GeoAnimatable thing = new GeoAnimatable() {};
        // The two-argument getter is called with null as its second argument; assertSame demands
        // one object, not two equal ones.
        assertSame(model.getModelResource(thing, null), model.getModelResource(thing, null));
        ConstantResources.enabled = false;
        try {
            // With the flag off, each call returns a new location.
            assertNotSame(model.getModelResource(thing, null), model.getModelResource(thing, null));
        } finally {
            ConstantResources.enabled = true;
        }
    }

    @Test
    void aTextureTemplateKeepsOneLocationPerName() {
        MobModel model = new MobModel();
        ResourceLocation red = model.getTextureResource(new Mob("red"), null);
        // A second mob with the same name still gets the first location, so the cache is keyed by
        // the name, not by the mob.
        assertSame(red, model.getTextureResource(new Mob("red"), null));
        // A new name gets its own path rather than the cached red one.
        assertEquals("textures/entities/blue.png", model.getTextureResource(new Mob("blue"), null).getPath());
        // A switch separate from enabled; turning it off alone makes same-name texture lookups
        // return distinct objects.
        ConstantResources.textureEnabled = false;
        try {
            assertNotSame(model.getTextureResource(new Mob("red"), null), model.getTextureResource(new Mob("red"), null));
        } finally {
            ConstantResources.textureEnabled = true;
        }
    }
}
