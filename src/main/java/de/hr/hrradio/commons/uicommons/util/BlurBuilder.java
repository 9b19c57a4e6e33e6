/*
 * Makes a blurred copy of a bitmap. It first scales the image down to a tenth in each dimension,
 * then runs RenderScript's intrinsic Gaussian blur into a same-sized bitmap. The result stays
 * small: for example, 1080×720 becomes 108×72. A RenderScript context is created and destroyed on
 * every call.
 */
package de.hr.hrradio.commons.uicommons.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.1f;
    /**
     * ScriptIntrinsicBlur accepts a radius above 0 up to 25. Because the blur runs on the
     * downscaled bitmap, it looks about ten times wider at the original size.
     */
    private static final float BLUR_RADIUS = 20f;

    public static Bitmap blur(Context context, Bitmap image) {
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image,
                Math.round(image.getWidth() * BITMAP_SCALE),
                Math.round(image.getHeight() * BITMAP_SCALE), false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation allocationIn = Allocation.createFromBitmap(renderScript, inputBitmap);
        Allocation allocationOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        scriptIntrinsicBlur.setRadius(BLUR_RADIUS);
        scriptIntrinsicBlur.setInput(allocationIn);
        scriptIntrinsicBlur.forEach(allocationOut);
        allocationOut.copyTo(outputBitmap);

        // All RenderScript objects are released before returning; only outputBitmap remains in
        // use.
        allocationIn.destroy();
        allocationOut.destroy();
        scriptIntrinsicBlur.destroy();
        renderScript.destroy();

        return outputBitmap;
    }
}
