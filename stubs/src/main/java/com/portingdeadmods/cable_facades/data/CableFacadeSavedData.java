// Stand-in for the targeted mod's CableFacadeSavedData: only the members this project calls or its mixins name.
package com.portingdeadmods.cable_facades.data;

public class CableFacadeSavedData {
    public boolean isEmpty() {
        return true;
    }
}
