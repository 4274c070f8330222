// Stand-in for the targeted mod's ClaimedChunk: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.api;

public interface ClaimedChunk {
}
