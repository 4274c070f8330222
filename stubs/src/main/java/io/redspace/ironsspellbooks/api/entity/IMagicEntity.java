// Stand-in for the targeted mod's IMagicEntity: only the members this project calls or its mixins name.
package io.redspace.ironsspellbooks.api.entity;

public interface IMagicEntity {
}
