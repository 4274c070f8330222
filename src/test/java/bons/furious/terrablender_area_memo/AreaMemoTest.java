package bons.furious.terrablender_area_memo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.terrablender_area_memo.AreaMemo;
import org.junit.jupiter.api.Test;
import terrablender.worldgen.noise.Area;

class AreaMemoTest {
    private static int[] twice(boolean enabled) {
        AreaMemo.enabled = enabled;
        int[] calls = {0};
        Area area = new Area((x, z) -> {
            calls[0]++;
            return x * 31 + z;
        });
        try {
            return new int[] {area.get(3, 4), area.get(3, 4), calls[0]};
        } finally {
            AreaMemo.enabled = true;
        }
    }

    @Test
    void repeatedCellAnswersTheKeptValue() {
        int[] r = twice(true);
        assertEquals(97, r[0]);
        assertEquals(97, r[1]);
        assertEquals(1, r[2]);
    }

    @Test
    void offAsksTheDelegateEachTime() {
        assertEquals(2, twice(false)[2]);
    }
}
