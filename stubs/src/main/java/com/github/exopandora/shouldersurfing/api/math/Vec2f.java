// Stand-in for the targeted mod's Vec2f: only the members this project calls or its mixins name.
package com.github.exopandora.shouldersurfing.api.math;

public record Vec2f(float x, float y) {
}
