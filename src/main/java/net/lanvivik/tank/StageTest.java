/*
 * Converts a tile map when the stage initialises, using local files. It reads the orimaps TMX for
 * each index in the loop range, and takes the three Terrain layers, each of 2704 (676 * 4)
 * entries. The replace method samples every 2x2 block, turning the listed source ids into codes 1
 * to 5 on a 26x26 grid. That grid, as comma-separated text, replaces the first layer's data in a
 * copy of result/map_demo.tmx. Enemy counts from the matching JSON file fill the first object
 * group's property. The result is written to result/map<index>.tmx.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.XmlReader;

import var3d.net.center.VGame;
import var3d.net.center.VStage;

public class StageTest extends VStage {

    /**
     * 26 x 26 = 676 cells, matching tx.
     */
    int ROW = 26, COL = 26;

    public StageTest(VGame game) {
        super(game);
    }

    @Override
    public void changing(float from, float to) {

    }

    @Override
    public void resize(float width, float height) {
        getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    /**
     * Filled by libgdx Json from the map's JSON file, matching fields by name.
     */
    public static class EnemyInfo {
        public int armor;
        public int basic;
        public long fast;
        public int power;
    }

    @Override
    public void init() {
        // The template is parsed again for each map further down, so every output starts from the
        // same content.
        FileHandle resHandle = Gdx.files.local("result/map_demo.tmx");

        // The range covers the single map index 55.
        for (int mapIndex = 55; mapIndex < 56; mapIndex++) {
            XmlReader.Element element = new XmlReader().parse(Gdx.files.local("orimaps/" + mapIndex + ".tmx"));
            Array<XmlReader.Element> lays = element.getChildrenByName("layer");
            Gdx.app.log("tiler  start", "name==>" + mapIndex);

            // The layer arrays start empty; a missing layer stays at length 0, and replace then
            // skips it.
            int size = 0;
            int[] t0 = new int[size];
            int[] t1 = new int[size];
            int[] t2 = new int[size];
            int[] tx = new int[676];
            for (int i = 0; i < lays.size; i++) {
                if (lays.get(i).get("name").equals("Terrain-0")) {
                    String datas[] = lays.get(i).getChildByName("data").getText().split(",");
                    // On a wrong entry count, init logs and returns, so nothing is written for
                    // this map or any later one.
                    if (datas.length != 676 * 4) {
                        Gdx.app.log("tiler", "parse xml error:12");
                        return;
                    }
                    t0 = new int[datas.length];
                    for (int n = 0; n < datas.length; n++) {
                        long data = Long.parseLong(datas[n].trim());
                        // Keeps only the low 8 bits of each id, which also drops the flip flags
                        // Tiled stores in the high bits.
                        t0[n] = (int) (data & (0xFF));
                    }
                } else if (lays.get(i).get("name").equals("Terrain-1")) {
                    String datas[] = lays.get(i).getChildByName("data").getText().split(",");
                    if (datas.length != 676 * 4) {
                        Gdx.app.log("tiler", "parse xml error:12");
                        return;
                    }
                    t1 = new int[datas.length];
                    for (int n = 0; n < datas.length; n++) {
                        long data = Long.parseLong(datas[n].trim());
                        t1[n] = (int) (data & (0xFF));
                    }
                } else if (lays.get(i).get("name").equals("Terrain-2")) {
                    String datas[] = lays.get(i).getChildByName("data").getText().split(",");
                    if (datas.length != 676 * 4) {
                        Gdx.app.log("tiler", "parse xml error:12");
                        return;
                    }
                    t2 = new int[datas.length];
                    for (int n = 0; n < datas.length; n++) {
                        long data = Long.parseLong(datas[n].trim());
                        t2[n] = (int) (data & (0xFF));
                    }
                }
            }
            for (int i = 0; i < ROW; i++) {
                for (int j = 0; j < COL; j++) {
                    // The five passes run in this order, so a later match overwrites an earlier
                    // one; cells that match nothing stay 0.
                    replace(t0, t1, t2, tx, i, j, origin_brick, brick);
                    replace(t0, t1, t2, tx, i, j, origin_metal, metal);
                    replace(t0, t1, t2, tx, i, j, origin_water, water);
                    replace(t0, t1, t2, tx, i, j, origin_grass, grass);
                    replace(t0, t1, t2, tx, i, j, origin_snow, snow);
                }
            }
            // Builds the CSV with a newline after every 26th value and no comma after the last;
            // for example, index 25 adds "x,\n".
            String data = "";
            for (int i = 0; i < tx.length; i++) {
                if (i == tx.length - 1) {
                    data += tx[i];
                } else {
                    data += tx[i] + ",";
                    if ((i + 1) % 26 == 0) {
                        data += "\n";
                    }
                }
            }

            FileHandle jsonHandle = Gdx.files.local("orimaps/" + mapIndex + ".json");
            Json json = new Json();
            EnemyInfo info = json.fromJson(EnemyInfo.class, jsonHandle.readString());
            // The fields go in the order basic, fast, power, a literal 0, then armor.
            String enemyLevel = info.basic + "," + info.fast + "," + info.power + ",0," + info.armor;

            FileHandle resHandle1 = Gdx.files.local("result/map" + mapIndex + ".tmx");
            XmlReader.Element e = new XmlReader().parse(resHandle);
            // Only the first layer's data and the first property of the first object group are
            // changed.
            e.getChildByName("layer").getChildByName("data").setText(data);
            e.getChildByName("objectgroup").getChildByName("properties").getChildByName("property")
                    .setAttribute("value", enemyLevel);
            // false overwrites any existing file.
            resHandle1.writeString(e.toString(), false);
        }
    }

    /**
     * The codes written into tx.
     */
    final int metal = 1, brick = 2, grass = 3, water = 4, snow = 5;
    final int[] origin_brick = {33, 34, 49, 50};
    final int[] origin_metal = {129, 130, 161, 162, 145, 146, 177, 178};
    final int[] origin_water = {193, 194, 195, 196, 197, 198, 209, 210, 211, 212, 213, 214};
    final int[] origin_grass = {65, 66, 67, 68, 69, 70, 71, 72, 81, 82, 83, 84, 85, 86, 87, 88};
    final int[] origin_snow = {97, 98, 113, 114};

    /**
     * Sets one output cell when any non-empty layer holds a listed id at the sampled spot; the
     * source row stride is 2 * 26 = 52. Example: i=1, j=2 gives oi=2, oj=4 and id 4 + 104 = 108.
     */
    void replace(int[] t0, int[] t1, int[] t2, int[] tx, int i, int j, int[] originIds, int tile) {
        // source layers are 52 tiles wide; sample the top-left tile of each 2x2 block
        int oi = i * 2;
        int oj = j * 2;
        int id = oj + 2 * 26 * oi;
        if ((t0.length > 0 && inArray(originIds, t0[id])) || (t1.length > 0 && inArray(originIds, t1[id]))
                || (t2.length > 0 && inArray(originIds, t2[id]))) {
            // The output is row-major, at index i * 26 + j.
            tx[i * ROW + j] = tile;
        }
    }

    /**
     * Linear search that stops at the first match.
     */
    boolean inArray(int[] arr, int id) {
        boolean inArray = false;
        for (int i = 0; i < arr.length; i++) {
            if (id == arr[i]) {
                inArray = true;
                break;
            }
        }
        return inArray;

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void reStart() {

    }

    @Override
    public void back() {

    }

    @Override
    public void act() {
        super.act();
    }

    @Override
    public void draw() {
        super.draw();
    }
}
