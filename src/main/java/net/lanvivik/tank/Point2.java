package net.lanvivik.tank;

/** a map cell id: integer column x, row y */
public class Point2 {
    public int x, y;
}
