// Stand-in for MixinSquared's TargetHandler: only the members this project calls or its mixins name.
package com.bawnorton.mixinsquared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface TargetHandler {
    String mixin();

    String name();
}
