/*
 * Decode options for the ad images that the views read from local files.
 */
package app.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapOptions {

    private BitmapOptions() {
    }

    public static BitmapFactory.Options create() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }
}
