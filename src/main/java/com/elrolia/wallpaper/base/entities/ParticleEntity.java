/*
 * Runs one particle effect inside a particle system shared with other entities. loadAssets binds
 * the effect file to the system's batches, and create adds a private copy to the system. animate
 * records the step, render advances and draws the whole system, and a double tap restarts the
 * effect at the tapped point.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleController;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.animations.Animatable;

public class ParticleEntity extends AbstractModelBaseEntity implements Animatable {
    private final boolean ENABLED = true;
    private ParticleEffect particleEffect;
    private final Matrix4 tmpMatrix = new Matrix4();
    private final String name;
    private boolean created = false;
    private ParticleSystem particleSystem;
    /**
     * Step saved by animate for the next render; it stays 0 until animate runs.
     */
    private float deltaTime;

    public ParticleEntity(AssetManager assetManager, ModelBatch modelBatch, Environment environment, ParticleSystem particleSystem, String name) {
        super(assetManager, modelBatch, environment);
        this.particleSystem = particleSystem;
        this.name = name;
    }

    @Override
    public void loadAssets() {
        // The loader needs the system's batches so the loaded effect's renderers draw through
        // them.
        ParticleEffectLoader.ParticleEffectLoadParameter parameter = new ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem.getBatches());
        assetManager.load(name, ParticleEffect.class, parameter);
    }

    @Override
    public void create() {
        ParticleEffect templateEffect = assetManager.get(name);
        // The copy is the instance added to the system, and init prepares its controllers before
        // use.
        particleEffect = templateEffect.copy();
        templateEffect.dispose();
        particleEffect.init();
        particleSystem.add(particleEffect);

        created = true;
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    public void translate(Vector3 direction) {
        particleEffect.translate(direction);
    }

    public void animate(float deltaTime) {
        if (!created) return;

        this.deltaTime = deltaTime;
        for (ParticleController controller : particleEffect.getControllers()) {
            // Each controller also gets the squared step, e.g. 0.02 s gives 0.0004.
            controller.deltaTime = deltaTime;
            controller.deltaTimeSqr = deltaTime * deltaTime;
        }
    }

    public void render() {
        if (!created) return;

        // Updates and draws the whole shared system by the step animate was given, so other effects
        // in it advance too. Must run between modelBatch begin and end.
        particleSystem.update(deltaTime);
        particleSystem.begin();
        particleSystem.draw();
        particleSystem.end();
        modelBatch.render(particleSystem);
    }

    public void dispose() {
        if (!created) return;

        // Removing the effect from the system first keeps shared updates from reaching it after
        // disposal.
        particleSystem.remove(particleEffect);
        particleEffect.dispose();

        assetManager.unload(name);
    }

    public void onTap(float x, float y, int count, int button, Camera camera) {
        if (!created) return;

        // Double tap starts the effect at the tapped point
        if (count == 2) {
            // unproject takes screen coordinates with a top-left origin and a depth in [0, 1], and
            // returns the world point in the same vector.
            Vector3 point = camera.unproject(new Vector3(x, y, 0.94f));
            // Entries 12 to 14 hold the translation in the column-major layout; tmpMatrix is
            // otherwise left at identity, so the effect is only moved, not rotated.
            tmpMatrix.val[12] = point.x;
            tmpMatrix.val[13] = point.y;
            tmpMatrix.val[14] = point.z;
            particleEffect.setTransform(tmpMatrix);
            particleEffect.start();
        }
    }

    /**
     * This is empty because particles are drawn only by render(), which uses the inherited batch.
     */
    @Override
    public void render(ModelBatch batch) {

    }
}
