package bons.furious.pehkui_c49;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.pehkui_c49.ModifierTypeMemo;
import bons.furious.patch.pehkui_c49.ScaleIndexCache;
import java.lang.reflect.Field;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import virtuoel.pehkui.api.ScaleData;
import virtuoel.pehkui.api.ScaleModifiers;
import virtuoel.pehkui.api.ScaleType;
import virtuoel.pehkui.api.TypedScaleModifier;

class PehkuiScaleTest {
    @Test
    void scaleDataComesFromTheTypeSlot() throws Exception {
        Entity entity = new Entity() {};
        ScaleType type = new ScaleType();
        ScaleData data = entity.pehkui_getScaleData(type);
        assertSame(data, entity.pehkui_getScaleData(type));
        Field scales = Entity.class.getDeclaredField("pehkui_scales");
        scales.setAccessible(true);
        Map<?, ?> map = (Map<?, ?>) scales.get(entity);
        map.clear();
        assertSame(data, entity.pehkui_getScaleData(type));

        ScaleIndexCache.enabled = false;
        try {
            map.clear();
            assertNotSame(data, entity.pehkui_getScaleData(type));
        } finally {
            ScaleIndexCache.enabled = true;
        }
    }

    @Test
    void pehkuiModifiersKeepTheirType() {
        ScaleType first = ScaleModifiers.base;
        try {
            assertSame(first, ScaleModifiers.BASE_MULTIPLIER.getType());
            ScaleModifiers.base = new ScaleType();
            assertSame(first, ScaleModifiers.BASE_MULTIPLIER.getType());

            ScaleType[] answer = {first};
            TypedScaleModifier other = new TypedScaleModifier(() -> answer[0]);
            assertSame(first, other.getType());
            answer[0] = ScaleModifiers.base;
            assertSame(ScaleModifiers.base, other.getType());
        } finally {
            ScaleModifiers.base = first;
        }
    }
}
