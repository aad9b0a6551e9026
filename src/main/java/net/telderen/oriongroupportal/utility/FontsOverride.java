package net.telderen.oriongroupportal.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public final class FontsOverride {

    // puts the app font in place of the Typeface static field of that name
    public static void setDefaultFont(Context context, String staticTypefaceFieldName) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/AppFont.ttf");
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            // the platform refuses: the screen keeps its default font
        }
    }
}
