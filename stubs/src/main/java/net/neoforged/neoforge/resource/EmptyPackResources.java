// Stand-in for NeoForge's EmptyPackResources: only the members this project calls or its mixins name.
package net.neoforged.neoforge.resource;

public class EmptyPackResources {
}
