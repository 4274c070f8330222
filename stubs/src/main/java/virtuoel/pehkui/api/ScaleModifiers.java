// Stand-in for the targeted mod's ScaleModifiers: only the members this project calls or its mixins name.
package virtuoel.pehkui.api;

public class ScaleModifiers {
}
