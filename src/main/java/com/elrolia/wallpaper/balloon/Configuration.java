/*
 * Declares the balloon wallpaper's settings and their defaults, plus a lookup of selectable
 * balloon images.
 */
package com.elrolia.wallpaper.balloon;

import com.elrolia.wallpaper.base.BaseConfiguration;

import java.util.HashMap;

public class Configuration extends BaseConfiguration {
	/**
	 * Keys t1 to t26 map to a file name, sometimes followed by semicolon-separated fields, some of
	 * them empty, as in "t8.jpg;;4;2"; the "silver" entry is a bare name with no extension.
	 */
	public static final HashMap<String, String> balloonImageMap = new HashMap<String, String>() {{
		put("t1", "t1.jpg");
		put("t2", "t2.jpg;;2");
		put("t3", "t3.jpg;;1.5;1.5");
		put("t4", "t4.jpg");
		put("t5", "t5.jpg;;2");
		put("t6", "t6.jpg");
		put("silver", "silver");
		put("t7", "t7.jpg");
		put("t8", "t8.jpg;;4;2");
		put("t9", "t9.jpg");
		put("t10", "t10.jpg");
		put("t11", "t11.jpg");
		put("t12", "t12.jpg;;2");
		put("t13", "t13.jpg");
		put("t14", "t14.jpg;;2");
		put("t15", "t15.jpg;10");
		put("t16", "t16.jpg;;2");
		put("t17", "t17.jpg;;4;2");
		put("t18", "t18.jpg");
		put("t19", "t19.jpg");
		put("t20", "t20.jpg");
		put("t21", "t21.jpg");
		put("t22", "t22.jpg");
		put("t23", "t23.jpg");
		put("t24", "t24.jpg");
		put("t25", "t25.jpg");
		put("t26", "t26.jpg");

	}};
	
	/**
	 * Defaults are registered here, before MainWallpaper calls reloadConfiguration with the stored
	 * preferences. "BalloonScene" matches getDefaultScene, where every value but
	 * "BalloonThumbnailsScene" yields a BalloonScene, and a "normal" distance gets
	 * createCamParallaxController's middle branch.
	 */
	Configuration() {
		addStringSetting("scene", "BalloonScene");
		addStringSetting("distance", "normal");
		// The default is the value "t1.jpg" from balloonImageMap, not its key "t1".
		addStringSetting("balloonImage", "t1.jpg");
		addStringSetting("background", "default");
		addStringSetting("cameraRotationSpeed", "normal");
		addStringSetting("idleBalloonRotation", "normal");
		addStringSetting("idleCameraRotation", "positive");
		addStringSetting("balloonPosition", "center");
		addStringSetting("balloonRiseSpeed", "normal");
		addStringSetting("balloonFallSpeed", "normal");
		
		addBooleanSetting("infiniteScroll", true);
		addBooleanSetting("balloonSwipeDown", false);
		// Gyro is off by default, so animateFrame sends no sensor data to the parallax controller
		// until it is enabled.
		addBooleanSetting("gyro", false);
	}


}
