/*
 * Checks that a metadata lookup for a sprite with no LDLib metadata returns the shared MISSING
 * section while LdlibMetadata is on. With the patch off, the same kind of lookup throws
 * NoSuchElementException.
 */
package bons.furious.ldlib_metadata;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import bons.furious.patch.ldlib_metadata.LdlibMetadata;
import com.lowdragmc.lowdraglib.client.model.custommodel.LDLMetadataSection;
import java.util.NoSuchElementException;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class LdlibMetadataTest {
    @Test
    void aSpriteWithoutMetadataGivesMissing() {
        assertSame(LDLMetadataSection.MISSING, LDLMetadataSection.getMetadata(ResourceLocation.fromNamespaceAndPath("test", "block/plain")));
        LdlibMetadata.enabled = false;
        try {
            assertThrows(NoSuchElementException.class,
                () -> LDLMetadataSection.getMetadata(ResourceLocation.fromNamespaceAndPath("test", "block/other")));
        } finally {
            LdlibMetadata.enabled = true;
        }
    }
}
