package com.selnelix.puzzlekitchen.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class Utils {
    /**
     * Draws the view, as it is laid out, into a new bitmap of its size.
     */
    public static Bitmap takeScreenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
