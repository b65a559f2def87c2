/*
 * Stand-in for the var3d framework's FreeBitmapFont (not served by any registry; var3d drew glyphs through the
 * platform): libGDX's built-in 15 px font scaled to the paint's text size (Latin glyphs only).
 */
package var3d.net.center.freefont;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import var3d.net.center.VListener;

public class FreeBitmapFont extends BitmapFont {
    public FreeBitmapFont(VListener listener, FreePaint paint) {
        getData().setScale(paint.getTextSize() / 15f);
    }
}
