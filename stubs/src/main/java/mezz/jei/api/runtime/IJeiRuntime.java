// Stand-in for the targeted mod's IJeiRuntime: only the members this project calls or its mixins name.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
}
