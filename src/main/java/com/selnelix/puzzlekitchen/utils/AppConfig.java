package com.selnelix.puzzlekitchen.utils;

import android.content.Context;

/**
 * The app's configuration, built once by SelnelixApp when the process starts.
 */
public class AppConfig {
    public AppConfig(Context context) {
    }
}
