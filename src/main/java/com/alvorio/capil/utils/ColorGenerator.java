package com.alvorio.capil.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Picks a colour for a key from a fixed list, so the same key always gets the same colour.
 */
public class ColorGenerator {

    public static ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffe57373, // red
            0xfff06292, // pink
            0xffba68c8, // purple
            0xff9575cd, // deep purple
            0xff7986cb, // indigo
            0xff64b5f6, // blue
            0xff4fc3f7, // light blue
            0xff4dd0e1, // cyan
            0xff4db6ac, // teal
            0xff81c784, // green
            0xffaed581, // light green
            0xffff8a65, // deep orange
            0xffd4e157, // lime
            0xffffd54f, // amber
            0xffffb74d, // orange
            0xffa1887f, // brown
            0xff90a4ae  // blue grey
    ));

    private final List<Integer> mColors;

    private ColorGenerator(List<Integer> colorList) {
        mColors = colorList;
    }

    public int getColor(Object key) {
        return mColors.get(Math.abs(key.hashCode() % mColors.size()));
    }
}
