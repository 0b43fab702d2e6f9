/*
 * Holds the spacing, speed and wrap threshold shared by content that scrolls along x and is
 * repeated a fixed number of times.
 */
package com.elrolia.wallpaper.base.infinitescrolling;

import com.elrolia.wallpaper.base.animations.Animatable;

abstract class AbstractInfiniteScrolling implements Animatable {

    final float xMovementSpeed;
    final float xInitialPosition;
    final int stackedInstancesCount;
    float xDistanceBetween;

    final float xMinValue;

    AbstractInfiniteScrolling(int stackedInstancesCount, float xInitialPosition,
                              float xDistanceBetween, float xMovementSpeed) {
        this.xInitialPosition = xInitialPosition;
        this.stackedInstancesCount = stackedInstancesCount;
        this.xDistanceBetween = xDistanceBetween;
        this.xMovementSpeed = xMovementSpeed;
        // This is the left edge past which an item wraps: with 3 instances 2 apart it is -1 - 3 =
        // -4.
        this.xMinValue = -xDistanceBetween / 2f - (stackedInstancesCount * xDistanceBetween /
                2f);
    }

    public abstract void spawnInstances();

}
