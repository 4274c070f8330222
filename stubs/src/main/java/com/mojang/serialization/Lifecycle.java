// Stand-in for Mojang DFU's Lifecycle: only the members this project calls or its mixins name.
package com.mojang.serialization;

public class Lifecycle {
}
