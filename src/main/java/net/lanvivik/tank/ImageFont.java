/*
 * Draws a string as a row of glyphs cut from one texture strip split into equal columns. setText
 * resizes the group to fit the text and shifts it so the anchor set through pos stays put. draw
 * paints one glyph per character, left to right, tinted by the actor's color.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

public class ImageFont extends Group {
    private String num = "";
    private TextureRegion[] texs;
    private float fontWidth;
    private float fontHeight;
    float scale;
    int alignment;

    public ImageFont(TextureRegion region) {
        this(region, 10, 1.0f);
    }

    public ImageFont(TextureRegion region, float scale) {
        this(region, 10, scale);
    }

    public ImageFont(TextureRegion region, int cols) {
        this(region, cols, 1.0f);
    }

    public ImageFont(TextureRegion region, int cols, float scale) {
        // Glyph width is the strip width divided by cols: a 200-pixel strip with the default 10
        // columns gives 20-pixel glyphs. Only the first row of the split is used.
        TextureRegion[][] tex = region.split(region.getRegionWidth() / cols, region.getRegionHeight());
        texs = tex[0];
        fontWidth = texs[0].getRegionWidth();
        fontHeight = texs[0].getRegionHeight();
        this.scale = scale;
        this.setSize(fontWidth * scale, fontHeight);
    }

    public ImageFont setText(String num) {
        this.num = num;
        // Before any pos call, alignment is 0, which sets neither left nor right, so the text
        // stays centered. Widening from 18 to 54 moves x left by 18; after pos with Align.right it
        // would move left by 36.
        float oldWidth = this.getWidth();
        float oldHeight = this.getHeight();
        // Width is characters × glyph width × scale, so "123" with 20-pixel glyphs at scale 0.9 is
        // 54 wide.
        this.setSize(fontWidth * this.num.length() * scale, fontHeight);

        // keep the anchor given to pos(x, y, alignment) in place as the width changes
        if ((alignment & Align.right) != 0)
            this.setX(this.getX() - (this.getWidth() - oldWidth));
        else if ((alignment & Align.left) == 0) this.setX(this.getX() - (this.getWidth() - oldWidth) / 2);
        if ((alignment & Align.top) != 0)
            this.setY(this.getY() - (this.getHeight() - oldHeight));
        else if ((alignment & Align.bottom) == 0) this.setY(this.getY() - (this.getHeight() - oldHeight) / 2);

        return this;
    }

    public ImageFont pos(float x, float y) {
        this.alignment = Align.bottomLeft;
        super.setPosition(x, y);
        return this;
    }

    public ImageFont touchable(Touchable touchable) {
        this.setTouchable(touchable);
        return this;
    }

    public ImageFont color(Color color) {
        this.setColor(color);
        return this;
    }

    public ImageFont pos(float x, float y, int alignment) {
        this.alignment = alignment;
        super.setPosition(x, y, alignment);
        return this;
    }

    public ImageFont addTo(Group group) {
        group.addActor(this);
        return this;
    }

    public ImageFont drag() {
        MyUtils.setTouchTrack(this);
        return this;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.setColor(this.getColor());
        for (int i = 0; i < this.num.length(); i++) {
            batch.draw(this.texs[getIndex(this.num.substring(i, i + 1))], this.getX() + i * fontWidth * scale, this.getY(), fontWidth, fontHeight);
        }
    }

    public int getIndex(String str) {
        int asc = getAsc(str);
        // Uses ASCII codes: '0' to '9' map to columns 0 to 9 and 'x' maps to column 10, which
        // exists only with at least 11 columns. Any other character maps to column 0.
        if (asc >= 48 && asc <= 57) return asc - 48;
        else if (asc == 120) return 10;
        return 0;
    }

    public static int getAsc(String str) {
        // Takes the first byte of the string in the platform charset, which equals the ASCII code
        // for ASCII characters.
        byte[] sb = str.getBytes();
        return sb[0];
    }

    public static char backchar(int asc) {
        return (char) asc;
    }

}
