// Stand-in for the targeted mod's VertexSerializer: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.api.vertex.serializer;

public interface VertexSerializer {
}
