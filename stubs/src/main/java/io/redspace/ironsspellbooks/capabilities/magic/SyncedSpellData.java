// Stand-in for the targeted mod's SyncedSpellData: only the members this project calls or its mixins name.
package io.redspace.ironsspellbooks.capabilities.magic;

public class SyncedSpellData {
    private boolean casting;

    public boolean isCasting() {
        return casting;
    }
}
