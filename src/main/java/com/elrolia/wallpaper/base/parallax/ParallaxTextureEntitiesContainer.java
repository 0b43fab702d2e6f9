/*
 * Holds texture region entities in insertion order. It hands every entity the same two parallax
 * angles on update, and restores all of them together on reset.
 */
package com.elrolia.wallpaper.base.parallax;

import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.entities.TextureRegionEntity;

import java.util.Iterator;

public class ParallaxTextureEntitiesContainer {

    private Array<TextureRegionEntity> entityArray = new Array<TextureRegionEntity>();

    public void addTextureEntity(TextureRegionEntity textureRegionEntity) {
        entityArray.add(textureRegionEntity);
    }

    public void update(float angleX, float angleY) {
        Iterator<TextureRegionEntity> iterator = entityArray.iterator();
        while (iterator.hasNext()) {
            TextureRegionEntity entity = iterator.next();
            // The angles are passed through unchanged, so any per-entity scaling happens inside
            // setOffset.
            entity.setOffset(angleX, angleY);
        }
    }

    public void reset() {
        Iterator<TextureRegionEntity> iterator = entityArray.iterator();
        while (iterator.hasNext()) {
            TextureRegionEntity entity = iterator.next();
            entity.resetOffset();
        }
    }
}
