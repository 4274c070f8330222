// Stand-in for the targeted mod's MobCharmDefinition: only the members this project calls or its mixins name.
package reliquary.item;

public class MobCharmDefinition {
}
