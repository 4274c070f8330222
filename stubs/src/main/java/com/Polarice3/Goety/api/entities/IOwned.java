// Stand-in for the targeted mod's IOwned: only the members this project calls or its mixins name.
package com.Polarice3.Goety.api.entities;

public interface IOwned {
}
