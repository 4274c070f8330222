// Stand-in for Patchouli's IVariable: only the members this project calls or its mixins name.
package vazkii.patchouli.api;

public interface IVariable {
}
