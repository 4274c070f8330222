// Stand-in for the targeted mod's LocalSourcePathResolver: only the members this project calls or its mixins name.
package de.keksuccino.fancymenu.util.file;

public class LocalSourcePathResolver {
    public ResolvedPath resolve(String rawSourcePath) {
        return new ResolvedPath();
    }

    public static class ResolvedPath {
    }
}
