// Stand-in for the targeted mod's ParticleColor: only the members this project calls or its mixins name.
package com.hollingsworth.arsnouveau.client.particle;

public class ParticleColor {
}
