// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifImageView): the served library
// decodes GIFs with a native library built for devices, which fails off a device. A GIF shown
// here is drawn as a plain image (its first frame).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image view for GIF resources, shown as plain images; made from layouts. */
public class GifImageView extends ImageView {
    public GifImageView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }
}
