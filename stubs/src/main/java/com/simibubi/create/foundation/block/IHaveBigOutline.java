// Stand-in for the targeted mod's IHaveBigOutline: only the members this project calls or its mixins name.
package com.simibubi.create.foundation.block;

public interface IHaveBigOutline {
}
