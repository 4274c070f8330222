// Stand-in for Mojang DFU's DynamicOps: only the members this project calls or its mixins name.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T empty();
}
