// Stand-in for NeoForge's ModelData: only the members this project calls or its mixins name.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();
}
