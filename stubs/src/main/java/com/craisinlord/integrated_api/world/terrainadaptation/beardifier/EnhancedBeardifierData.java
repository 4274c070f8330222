// Stand-in for the targeted mod's EnhancedBeardifierData: only the members this project calls or its mixins name.
package com.craisinlord.integrated_api.world.terrainadaptation.beardifier;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

public interface EnhancedBeardifierData {
    ObjectListIterator<?> getEnhancedRigidIterator();

    void setEnhancedRigidIterator(ObjectListIterator<?> iterator);

    ObjectListIterator<?> getEnhancedJunctionIterator();

    void setEnhancedJunctionIterator(ObjectListIterator<?> iterator);
}
