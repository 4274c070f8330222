package bons.furious.oculus;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Method;
import net.irisshaders.iris.compat.dh.DHCompatInternal;
import net.irisshaders.iris.compat.dh.LodRendererEvents;
import org.junit.jupiter.api.Test;

class DhInstanceLookupTest {
    @Test
    void noPipelineAnswersShaderless() throws Exception {
        Method getInstance = LodRendererEvents.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        assertSame(DHCompatInternal.SHADERLESS, getInstance.invoke(null));
    }
}
