// Stand-in for the targeted mod's ScreenCustomization: only the members this project calls or its mixins name.
package de.keksuccino.fancymenu.customization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ScreenCustomization {
    private static final List<ScreenBlacklistRule> SCREEN_BLACKLIST_RULES = new ArrayList<>();

    public static void reloadFancyMenu() {
    }

    public static boolean isScreenBlacklisted(String screenClassPath) {
        for (ScreenBlacklistRule rule : SCREEN_BLACKLIST_RULES) {
            if (rule.isScreenBlacklisted(screenClassPath)) {
                return true;
            }
        }
        return false;
    }

    public static void addScreenBlacklistRule(ScreenBlacklistRule rule) {
        SCREEN_BLACKLIST_RULES.add(rule);
    }

    @FunctionalInterface
    public interface ScreenBlacklistRule {
        boolean isScreenBlacklisted(String screenClassPath);
    }

    // A rule of FancyMenu's own, nested here like its others.
    public record ScreenClassRule(Predicate<String> test) implements ScreenBlacklistRule {
        @Override
        public boolean isScreenBlacklisted(String screenClassPath) {
            return test.test(screenClassPath);
        }
    }
}
