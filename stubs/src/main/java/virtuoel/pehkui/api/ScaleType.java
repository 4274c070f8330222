// Stand-in for the targeted mod's ScaleType: only the members this project calls or its mixins name.
package virtuoel.pehkui.api;

public class ScaleType {
}
