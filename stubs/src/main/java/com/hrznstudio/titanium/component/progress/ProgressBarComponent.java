// Stand-in for the targeted mod's ProgressBarComponent: only the members this project calls or its mixins name.
package com.hrznstudio.titanium.component.progress;

public class ProgressBarComponent {
    private int progress;

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
