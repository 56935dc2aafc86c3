/*
 * Holds page-layout settings as public fields, and ExcutePageLayout, ExcutePageLayoutNew and
 * ExcutePageClassLayout receive them as one object; the class has no behaviour beyond its
 * defaults.
 */
package com.brarofen.algo;

//C++类要对应的java类示例
public class ConfigElements {
    public String headLine;
    public String deadLine;
    public String description;
    public int haveLegend = 0;
    public int haveScale = 0;
    public int haveCompass = 0;
    public int haveMapGrids = 0;
    public int nDPI = 96;
    public int[] colorTable;
    public String unit = null;
    public int bandIndex;
    public double scaleMoveX = 0;
    public double scaleMoveY = 0;
    public double scaleWidth = 0;
    public double scaleHeight = 0;
    public double compassMoveX = 0;
    public double compassMoveY = 0;
    public double compassWidth = 0;
    public double compassHeight = 0;

    public ConfigElements() {
        // bandIndex starts at -1 instead of the int default 0, and colorTable starts as null.
        bandIndex = -1;
        colorTable = null;
    }
}
