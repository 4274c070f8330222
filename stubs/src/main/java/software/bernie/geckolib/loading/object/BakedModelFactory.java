// Stand-in for the targeted mod's BakedModelFactory: only the members this project calls or its mixins name.
package software.bernie.geckolib.loading.object;

public interface BakedModelFactory {
    final class Builtin implements BakedModelFactory {
    }
}
