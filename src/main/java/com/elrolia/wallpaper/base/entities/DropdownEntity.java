/*
 * Wraps a scene2d select box on its own stage, filled with the constructor's values and placed
 * near the bottom-left corner. Callers attach listeners, route input to the stage and draw it each
 * frame through render; getValue reads the current choice.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

public class DropdownEntity<T> implements Disposable {
    Stage stage;
    Skin skin;
    SelectBox uiElement;

    public DropdownEntity(T... values) {
        skin = new Skin(Gdx.files.internal("sample/data/ui/uiskin.json"));

        stage = new Stage(new ScreenViewport());
        new Window("Dialog", skin);

        uiElement = new SelectBox(skin);
        uiElement.setItems(values);
        uiElement.setWidth(100);
        uiElement.setHeight(10);

        uiElement.setPosition(0,20);

        stage.addActor(uiElement);

        // This listener checks no event type, so it logs on every event the box receives, not only
        // selection changes; returning false leaves the event unhandled.
        uiElement.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                Gdx.app.log(DropdownEntity.class.getSimpleName(), "Dropdown changed to " + uiElement.getSelected().toString());

                return false;
            }
        });
    }

    @Override
    public void dispose() {
        stage.dispose();
        skin.dispose();
    }

    public void addListener(EventListener listener) {
        uiElement.addListener(listener);
    }

    public void render(float deltaTime) {
        stage.act(deltaTime);
        stage.draw();
    }

    public InputProcessor getInputProcessor() {
        return stage;
    }

    /**
     * Replaces the global input processor, so other handlers stop receiving input;
     * getInputProcessor suits an input multiplexer instead.
     */
    public void setInputProcessor() {
        Gdx.input.setInputProcessor(stage);
    }

    public Object getValue() {
        return uiElement.getSelected();
    }
}
