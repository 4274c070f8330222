// Stand-in for the targeted mod's GeoBone: only the members this project calls or its mixins name.
package software.bernie.geckolib.cache.object;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;

public class GeoBone {
    private final String name;
    private final List<GeoBone> children = new ObjectArrayList<>();
    private float rotX, rotY, rotZ, posX, posY, posZ, scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean rotationChanged, positionChanged, scaleChanged;

    /**
     * The parent argument is dropped here, unlike GeckoLib, whose GeoBone keeps its parent and
     * returns it from getParent.
     */
    public GeoBone(GeoBone parent, String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public List<GeoBone> getChildBones() { return children; }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }

    public void setRotX(float v) { rotX = v; }
    public void setRotY(float v) { rotY = v; }
    public void setRotZ(float v) { rotZ = v; }
    public void setPosX(float v) { posX = v; }
    public void setPosY(float v) { posY = v; }
    public void setPosZ(float v) { posZ = v; }
    public void setScaleX(float v) { scaleX = v; }
    public void setScaleY(float v) { scaleY = v; }
    public void setScaleZ(float v) { scaleZ = v; }

    public boolean hasRotationChanged() { return rotationChanged; }
    public boolean hasPositionChanged() { return positionChanged; }
    public boolean hasScaleChanged() { return scaleChanged; }
    public void markRotationAsChanged() { rotationChanged = true; }
    public void markPositionAsChanged() { positionChanged = true; }
    public void markScaleAsChanged() { scaleChanged = true; }

    public void resetStateChanges() {
        rotationChanged = false;
        positionChanged = false;
        scaleChanged = false;
    }
}
