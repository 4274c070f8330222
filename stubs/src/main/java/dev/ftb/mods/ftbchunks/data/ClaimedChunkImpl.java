// Stand-in for the targeted mod's ClaimedChunkImpl: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;

public class ClaimedChunkImpl implements ClaimedChunk {
}
