package com.malmstein.fenster.controller;

/**
 * Stand-in for the Fenster video library's FensterPlayerControllerVisibilityListener: told when
 * the player controls show or hide.
 */
public interface FensterPlayerControllerVisibilityListener {

    void onControlsVisibilityChange(boolean value);
}
