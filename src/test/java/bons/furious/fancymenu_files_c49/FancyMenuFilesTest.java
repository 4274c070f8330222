/*
 * Checks that LocalSourcePathResolver returns the same ResolvedPath for a repeated path until
 * ScreenCustomization.reloadFancyMenu is called. With LocalSourceMemo off, it returns a new object
 * on every call. Also checks that the internet monitor's check interval is 600 seconds.
 */
package bons.furious.fancymenu_files_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.fancymenu_files_c49.LocalSourceMemo;
import de.keksuccino.fancymenu.customization.ScreenCustomization;
import de.keksuccino.fancymenu.util.WebUtils;
import de.keksuccino.fancymenu.util.file.LocalSourcePathResolver;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class FancyMenuFilesTest {
    @Test
    void pathIsResolvedOnceUntilReload() {
        LocalSourcePathResolver resolver = new LocalSourcePathResolver();
        String path = "config/fancymenu/assets/logo.png";
        LocalSourcePathResolver.ResolvedPath first = resolver.resolve(path);
        assertSame(first, resolver.resolve(path));
        ScreenCustomization.reloadFancyMenu();
        // After the reload the resolver builds a new ResolvedPath instead of returning first.
        assertNotSame(first, resolver.resolve(path));
        LocalSourceMemo.enabled = false;
        try {
            assertNotSame(resolver.resolve(path), resolver.resolve(path));
        } finally {
            LocalSourceMemo.enabled = true;
        }
    }

    @Test
    void internetProbeWaitsTheConfiguredInterval() {
        // 600 seconds is ten minutes between internet probes.
        assertEquals(Duration.ofSeconds(600), WebUtils.getInternetMonitor().getCheckInterval());
    }
}
