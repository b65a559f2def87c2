/*
 * Stand-in for the var3d framework's FreePaint (not served by any registry): the text size of a FreeBitmapFont.
 */
package var3d.net.center.freefont;

public class FreePaint {
    private final int textSize;

    public FreePaint(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }
}
