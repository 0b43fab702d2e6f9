/*
 * Shows one horizontal slider on its own scene2d stage, styled from a skin file, and reports its
 * current value. The constructor builds everything and starts the slider at the midpoint of its
 * range. render must be called each frame to advance and draw the stage. The stage gets input only
 * once setInputProcessor installs it, or once a caller adds it to a multiplexer through
 * getInputProcessor.
 */
package com.elrolia.wallpaper.base.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

public class SliderEntity implements Disposable {

	Stage stage;
	Skin skin;
	Slider slider;
	
	public SliderEntity(float min, float max, float yPos) {
		
		skin = new Skin(Gdx.files.internal("sample/data/ui/uiskin.json"));
		stage = new Stage(new ScreenViewport());
		
		Window window = new Window("Dialog", skin);
		
		slider = new Slider(min, max, 0.01f, false, skin);
		
		slider.setAnimateDuration(0.3f);
		slider.setWidth(Gdx.graphics.getWidth());
		slider.setHeight(100);
		
		// yPos is a fraction of the screen height measured from the top: with a 1920-pixel screen
		// and yPos 0.25, the slider's bottom edge sits at 1920 - 480 = 1440.
		slider.setPosition(0, Gdx.graphics.getHeight() - Gdx.graphics.getHeight() * yPos);
		
		// A range of 0 to 2 starts the slider at 1.
		float defaultValue = min + (max - min) / 2;
		slider.setValue(defaultValue);
		
		stage.addActor(slider);
		
		slider.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				Gdx.app.log("SliderEntity", "Slider moved to " + slider.getVisualValue());
				// Returning false does not mark the event as handled, so logging does not stop it
				// from reaching other listeners.
				return false;
			}
		});
		
	}
	
	public void render(float deltaTime) {
		stage.act(deltaTime);
		stage.draw();
	}
	
	public InputProcessor getInputProcessor() {
		return stage;
	}

	public void setInputProcessor() {
		Gdx.input.setInputProcessor(stage);
	}
	
	public float getValue() {
		// The visual value follows the 0.3 second animation set above, so while that animation
		// runs it can lag behind the value the user picked.
		return slider.getVisualValue();
	}

	@Override
	public void dispose() {
		stage.dispose();
		skin.dispose();
	}
}
