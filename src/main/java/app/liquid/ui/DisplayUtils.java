/*
 * Writes a display's real size into a Point supplied by the caller, through getRealSize.
 */
package app.liquid.ui;

import android.graphics.Point;
import android.view.Display;

public abstract class DisplayUtils {

    public static void queryRealSize(Display display, Point size) {
        display.getRealSize(size);
    }
    
}
