// Stand-in for the targeted mod's TypewriterEffect: only the members this project calls or its mixins name.
package snownee.textanimator.typewriter;

public class TypewriterEffect {
}
