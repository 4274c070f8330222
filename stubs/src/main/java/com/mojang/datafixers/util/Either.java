// Stand-in for Mojang's library type Either: only the members this project calls or its mixins name.
package com.mojang.datafixers.util;

public class Either<T, U> {
}
