/*
 * Repeats the first node of a model along x and scrolls the copies each frame, wrapping any that
 * pass the left threshold so the row looks endless. spawnInstances must run once before animate
 * and render. It adds the copies and, when caching is on, bakes them into a ModelCache whose
 * renderables animate then moves directly. Without the cache, animate moves the nodes and
 * recomputes their transforms. A temporary speed multiplier decays back to 1 on each animate call.
 */
package com.elrolia.wallpaper.base.infinitescrolling;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelCache;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FlushablePool;

import java.util.Comparator;

public class InfiniteScrollingModelInstance extends AbstractInfiniteScrolling {

    private final ModelInstance modelInstance;
    private final ModelCache batchCache;
    private final boolean useCache;
    private final Node replicateNode;

    /**
     * Sets the order used while the cache is built. Shadow mesh parts come first, the rest are
     * ordered by the z of their transformed centre, and shadows are ordered among themselves by
     * their y translation. The base sorter then orders the array again.
     */
    public class InfiniteScrollingItemSorter extends ModelCache.Sorter {

        @Override
        public int compare(final Renderable o1, final Renderable o2) {
            return super.compare(o1, o2);
        }

        @Override
        public void sort(Camera camera, Array<Renderable> renderables) {
            renderables.sort(new Comparator<Renderable>() {
                @Override
                public int compare(final Renderable o1, final Renderable o2) {
                    if (o1.meshPart.id.contains("Shadow") != o2.meshPart.id.contains("Shadow")) { //one of them is a shadow
                        if (o1.meshPart.id.contains("Shadow")) return -1;
                        else return 1;
                    }

                    // Refreshes each centre, because the mul calls below transform it in place.
                    o1.meshPart.update();
                    o2.meshPart.update();

                    float d1 = o1.meshPart.center.mul(o1.worldTransform).z;
                    float d2 = o2.meshPart.center.mul(o2.worldTransform).z;

                    //Would work only if both of them are shadows
                    if (o1.meshPart.id.contains("Shadow") && o2.meshPart.id.contains("Shadow")) {
                        // Index 13 is the y translation of the column-major world matrix.
                        d1 = o1.worldTransform.getValues()[13];
                        d2 = o2.worldTransform.getValues()[13];
                    }

                    return d1 == d2 ? 0 : d1 > d2 ? 1 : -1;
                }
            });

            super.sort(camera, renderables);
        }
    }

    /**
     * Supplies Renderable objects to the cache's getRenderables. It is flushed before the refill
     * so earlier objects go back to the pool.
     */
    protected final FlushablePool<Renderable> renderablesPool = new FlushablePool<Renderable>() {
        @Override
        protected Renderable newObject() {
            return new Renderable();
        }
    };

    private final Array<Renderable> tmpRenderables = new Array<Renderable>();

    public InfiniteScrollingModelInstance(float xInitialPosition, int stackedInstancesCount,
                                          float xDistanceBetween, float xMovementSpeed, ModelInstance modelInstance,
                                          boolean useCache) {
        super(stackedInstancesCount, xInitialPosition, xDistanceBetween, xMovementSpeed);

        this.modelInstance = modelInstance;
        // Only this first node is replicated, and it stays in the node list as the first item.
        this.replicateNode = modelInstance.nodes.get(0);
        this.useCache = useCache;
        this.batchCache = new ModelCache(new InfiniteScrollingItemSorter(), new ModelCache.SimpleMeshPool());
    }

    public ModelInstance getModelInstance() {
        return modelInstance;
    }

    @Override
    public void spawnInstances() {
        Node node = replicateNode.copy();
        node.translation.x = xInitialPosition;

        for (int i = 0; i < stackedInstancesCount - 1; i++) {
            Node n = node.copy();
            // Copy i sits at xInitialPosition + (i + 1) * spacing. With initial 0, spacing 5 and
            // three instances, copies go at 5 and 10 beside the original node, while the template
            // copy itself is never added.
            n.translation.add((i + 1) * xDistanceBetween, 0, 0);
            modelInstance.nodes.add(n);
        }

        modelInstance.calculateTransforms();

        // The cache snapshots the transforms computed just above, so the copies must be placed
        // first.
        if (useCache) {
            batchCache.begin();
            batchCache.add(modelInstance);
            batchCache.end();
        }
    }

    private float xMovementSpeedExtraMultiplier = 1f;

    @Override
    public void animate(float delta) {
        animate(delta, null);
    }

    private Vector3 tmpPositionMovement = new Vector3();

    public void animate(float delta, Vector3 positionChange) {
        if (useCache) {
            // Filled on the first animate call after spawnInstances. Later calls reuse the same
            // renderables, so the translations below build up across frames.
            if (tmpRenderables.size == 0) {
                tmpRenderables.clear();
                renderablesPool.flush();
                batchCache.getRenderables(tmpRenderables, renderablesPool);
            }
            for (Renderable renderable : tmpRenderables) {
                // translate works in the renderable's local frame, while the check below reads the
                // world x at index 12. A wrap moves the renderable one spacing to the right.
                renderable.worldTransform.translate(xMovementSpeed * xMovementSpeedExtraMultiplier * delta, 0, 0);
                if (renderable.worldTransform.getValues()[12] < xMinValue) {
                    renderable.worldTransform.translate(xDistanceBetween, 0, 0);
                }
            }

            if (positionChange != null) {
                // Repeats the same movement and wrap on a running offset, so the caller can track
                // the scrolled position. The non-cached branch leaves positionChange untouched.
                tmpPositionMovement.add(xMovementSpeed * xMovementSpeedExtraMultiplier * delta, 0, 0);
                if (tmpPositionMovement.x < xMinValue) {
                    tmpPositionMovement.add(xDistanceBetween, 0, 0);
                }
                positionChange.set(tmpPositionMovement);
            }
        } else {
            // Relies on the first stackedInstancesCount nodes being the original and its copies.
            for (int i = 0; i < stackedInstancesCount; i++) {
                Node node = modelInstance.nodes.get(i);
                node.translation.add(xMovementSpeed * xMovementSpeedExtraMultiplier * delta, 0f, 0f);

                if (node.translation.x < xMinValue) {
                    // Jumps the whole row length: with 3 nodes 5 apart, a node below the threshold
                    // moves 15 to the right, behind the last one.
                    node.translation.add(xDistanceBetween * stackedInstancesCount, 0, 0);
                }
            }
            modelInstance.calculateTransforms();
        }
        // The boost set through the setter is stepped 0.02 per call toward 1, regardless of delta,
        // and stops at 1.
        if (xMovementSpeedExtraMultiplier > 1f) {
            xMovementSpeedExtraMultiplier = Math.max(xMovementSpeedExtraMultiplier - 0.02f, 1f);
        }
        // A value below 1, such as 0.9, climbs to 0.92, 0.94 and so on until min clamps it at 1.
        if (xMovementSpeedExtraMultiplier < 1f) {
            xMovementSpeedExtraMultiplier = Math.min(xMovementSpeedExtraMultiplier + 0.02f, 1f);
        }
    }

    public void render(ModelBatch modelBatch, Environment lights) {
        if (useCache) {
            modelBatch.render(batchCache, lights);
        } else {
            modelBatch.render(modelInstance, lights);
        }
    }

    public void setxMovementSpeedExtraMultiplier(float xMovementSpeedExtraMultiplier) {
        this.xMovementSpeedExtraMultiplier = xMovementSpeedExtraMultiplier;
    }

}
