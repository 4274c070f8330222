/*
 * Declares one boolean method taking a vertex format, buffer list, uploader function and
 * index-only flag.
 */
package bons.pure.optimizations;

import java.util.List;
import java.util.function.Function;

public interface MappedUploads {

	boolean bons$uploadMapped(Object vertexFormat, List<?> vertexBuffers, Function<?, ?> uploader, boolean indexOnly);

}
