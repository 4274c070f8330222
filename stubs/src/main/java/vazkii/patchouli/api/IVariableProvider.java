// Stand-in for Patchouli's IVariableProvider: only the members this project calls or its mixins name.
package vazkii.patchouli.api;

public interface IVariableProvider {
}
