package net.lanvivik.tank;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;

/**
 * a map cell (brick, metal, grass, sea, snow, sand). A brick cell is four quarter sons "brick0".."brick3"
 * (bottom-left, bottom-right, top-left, top-right) in the same coordinates as the cell; bullets take them away.
 */
public class Wall extends Actor {
    public final HashMap<String, Wall> sons = new HashMap<String, Wall>();
    private TextureRegion texture;
    private String type;

    public Wall(TextureRegion texture, String type) {
        this.texture = texture;
        setSize(texture.getRegionWidth(), texture.getRegionHeight());
        setType(type);
    }

    public String getType() {
        return type;
    }

    /** a brick gets four whole sons of the current texture, any other type none */
    public void setType(String type) {
        this.type = type;
        sons.clear();
        if (type.equals("brick")) {
            int w = texture.getRegionWidth() / 2, h = texture.getRegionHeight() / 2;
            for (int i = 0; i < 4; i++) {
                sons.put("brick" + i, new Wall(new TextureRegion(texture, (i % 2) * w, (1 - i / 2) * h, w, h), "son"));
            }
            positionChanged();
        }
    }

    public void setTexture(TextureRegion texture) {
        this.texture = texture;
    }

    @Override
    protected void positionChanged() {
        for (int i = 0; i < 4; i++) {
            Wall son = sons.get("brick" + i);
            if (son != null) son.setPosition(getX() + (i % 2) * son.getWidth(), getY() + (i / 2) * son.getHeight());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        if (type.equals("brick")) {
            for (Wall son : sons.values()) {
                if (son.isVisible()) batch.draw(son.texture, son.getX(), son.getY(), son.getWidth(), son.getHeight());
            }
        } else {
            batch.draw(texture, getX(), getY(), getWidth(), getHeight());
        }
    }
}
