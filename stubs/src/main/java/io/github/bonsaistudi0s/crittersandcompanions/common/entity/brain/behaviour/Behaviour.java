// Stand-in for the targeted mod's Behaviour: only the members this project calls or its mixins name.
package io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.behaviour;

public class Behaviour {
}
