// Stand-in for the targeted mod's RenderChickenSwell: only the members this project calls or its mixins name.
package mob_grinding_utils.events;

public class RenderChickenSwell {
}
