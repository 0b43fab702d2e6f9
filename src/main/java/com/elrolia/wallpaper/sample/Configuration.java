/*
 * Registers one string setting, "scene", with the value TestScene.
 */
package com.elrolia.wallpaper.sample;

import com.elrolia.wallpaper.base.BaseConfiguration;

class Configuration extends BaseConfiguration {

    Configuration() {

        addStringSetting("scene", "TestScene");
    }

}
