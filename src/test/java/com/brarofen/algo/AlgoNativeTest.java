/*
 * Tests AlgoNative's native calls end to end on tiny inputs written into a per-test temporary
 * folder: ESRI ASCII grids with a UTM zone 50N .prj sidecar, and GeoJSON feature collections in
 * EPSG:32650 whose features carry the fields name and v. Outputs are checked by reopening them as
 * raster or feature datasets, by their envelopes, by spatial-reference text, or by reading a band
 * back as numbers through band. band itself relies on ExcuteAlgoBandCombination2 writing an .asc
 * copy. Failure is reported as false, zero, -1 or null, which the last test checks.
 */
package com.brarofen.algo;

import static com.brarofen.algo.AlgoNative.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlgoNativeTest {
    /**
     * Substring expected in the WKT of UTM zone 50N, whose central meridian is 117 degrees east;
     * the quote before the comma ends the quoted parameter name.
     */
    static final String UTM50 = "central_meridian\",117";
    /**
     * Zero of type short, passed for four arguments of ExcuteAlgoBandCombination2.
     */
    static final short Z = 0;

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so tests
     * reusing names such as dem.asc never see each other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    String write(String name, String text) throws Exception {
        // Files.writeString creates or truncates the file and returns its Path, so callers get a
        // path string ready to pass to AlgoNative.
        return Files.writeString(new File(path(name)).toPath(), text).toString();
    }

    /** An n by n ESRI ASCII grid from (0, 0) in UTM zone 50N; z gives the value at column, row */
    String asc(String name, int n, double cell, IntBinaryOperator z) throws Exception {
        // The lower-left corner is fixed at (0, 0), so the extent is n * cell on each axis; for
        // example 3 cells of 10 give 0 to 30.
        StringBuilder s = new StringBuilder("ncols " + n + "\nnrows " + n + "\nxllcorner 0\nyllcorner 0\ncellsize " + cell);
        for (int i = 0; i < n * n; i++) {
            // Value i goes to column i % n and row i / n, with a newline before each row's first
            // value; row 0 is written first and is therefore the northern row. For example, with n
            // = 3, i = 4 is column 1, row 1.
            s.append(i % n == 0 ? "\n" : " ").append(z.applyAsInt(i % n, i / n));
        }
        // The sidecar .prj shares the grid's base name and supplies its UTM zone 50 projection; if
        // name lacks ".asc", the replace changes nothing and the next line overwrites this text.
        write(name.replace(".asc", ".prj"), "Projection UTM\nZone 50\nDatum WGS84\nSpheroid WGS84\nUnits METERS\nParameters\n");
        return write(name, s.toString());
    }

    /** A GeoJSON in UTM zone 50N of the given geometries, each with the properties name and v = 7 */
    String geojson(String name, String... geometries) throws Exception {
        String s = "";
        for (String g : geometries) {
            // Features are comma-joined, with no comma before the first; no geometries give an
            // empty features array.
            s += (s.isEmpty() ? "" : ",") + "{\"type\":\"Feature\",\"properties\":{\"name\":\"a\",\"v\":7},\"geometry\":" + g + "}";
        }
        return write(name, "{\"type\":\"FeatureCollection\",\"crs\":{\"type\":\"name\",\"properties\":{\"name\":\"EPSG:32650\"}},\"features\":[" + s + "]}");
    }

    static String point(double... coordinates) {
        // Arrays.toString yields a JSON-compatible array such as [1.0, 2.0]; three values make a
        // point whose third coordinate the interpolation test uses as the value.
        return "{\"type\":\"Point\",\"coordinates\":" + Arrays.toString(coordinates) + "}";
    }

    static String polygon(String ring) {
        // ring is the comma-joined positions of the single outer ring and should repeat its first
        // position at the end.
        return "{\"type\":\"Polygon\",\"coordinates\":[[" + ring + "]]}";
    }

    /** Band b of the raster at path, row by row, read through an .asc copy */
    double[] band(String path, int b) throws Exception {
        // Only band b (numbered from 1) is selected and written beside the source as path + b +
        // ".asc".
        assertTrue(ExcuteAlgoBandCombination2(path, new int[] {b}, 1, Z, Z, Z, Z, 0, path + b + ".asc", 0));
        // Header lines start with a letter and are dropped; the rest split on runs of spaces, so
        // index = row * width + column, row 0 being north. In a 5 by 5 grid, index 12 is the
        // centre cell.
        return Files.readAllLines(new File(path + b + ".asc").toPath()).stream().filter(l -> !Character.isLetter(l.charAt(0)))
                .flatMap(l -> Arrays.stream(l.trim().split(" +"))).mapToDouble(Double::parseDouble).toArray();
    }

    static void assertEnvelope(Vector4d e, double... expected) {
        // Envelope order is xMin, yMin, xMax, yMax, compared within 1e-6.
        assertArrayEquals(expected, new double[] {e.xMin, e.yMin, e.xMax, e.yMax}, 1e-6);
    }

    void assertEnvelope(String path, double... expected) {
        long h = OpenRasterDataset(path);
        assertEnvelope(GetRasterEnvelope(h), expected);
        CloseRasterDataset(h);
    }

    @Test
    public void rasterInfo() throws Exception {
        long h = OpenRasterDataset(asc("dem.asc", 3, 10, (c, r) -> c + r));
        assertArrayEquals(new int[] {3, 3, 1, 5, 5}, new int[] {GetRasterXSize(h), GetRasterYSize(h), GetRasterBandCount(h), GetRasterBandType(h, 0), GetRasterDatasetType(h)});
        assertEquals("dem.asc AAIGrid", GetRasterDatasetName(h) + " " + GetRasterDatasourceType(h));
        assertTrue(GetRasterSpatialReference(h).contains(UTM50));
        assertEnvelope(GetRasterEnvelope(h), 0, 0, 30, 30);
        assertTrue(CloseRasterDataset(h));
        // A missing file gives handle 0, the same signal RasterInfo checks.
        assertEquals(0, OpenRasterDataset(path("missing.asc")));
    }

    @Test
    public void featureInfo() throws Exception {
        long h = OpenFeatureDataset(geojson("p.geojson", point(1, 2), point(5, 8)));
        // Field indexes follow property order, name at 0 and v at 1; an absent field gives -1.
        assertArrayEquals(new int[] {2, 2, 1, -1, 0, 1}, new int[] {GetFeatureCount(h), GetFieldsCount(h), GetFieldIndex(h, "v"), GetFieldIndex(h, "none"), GetFieldType(h, 1), GetFeatureDatasetType(h)});
        assertEquals("name p.geojson GeoJSON", GetFieldName(h, 0) + " " + GetFeatureDatasetName(h) + " " + GetFeatureDatasourceType(h));
        assertTrue(GetFeatureSpatialReference(h).contains(UTM50));
        // The envelope spans the two points (1, 2) and (5, 8).
        assertEnvelope(GetFeatureEnvelope(h), 1, 2, 5, 8);
        assertTrue(CloseFeatureDataset(h));
    }

    @Test
    public void histogramIsKeptBesideTheFile() throws Exception {
        String dem = asc("dem.asc", 3, 10, (c, r) -> c);
        long h = OpenRasterDataset(dem);
        // The histogram can be read only after a calculate, write and close; the && chain stops at
        // the first false, and reopening proves it persisted on disk.
        assertFalse(ReadHistInfo(h));
        assertTrue(CalculateHistInfo(h) && WriteHistInfo(h) && CloseRasterDataset(h));
        h = OpenRasterDataset(dem);
        assertTrue(ReadHistInfo(h));
        CloseRasterDataset(h);
    }

    @Test
    public void terrainOfAPlaneRisingEastward() throws Exception {
        // Heights rise 5 per 10-unit cell eastward; index 12 below is the centre cell, away from
        // edge effects.
        String dem = asc("dem.asc", 5, 10, (c, r) -> 5 * c + 2);
        assertTrue(ComputeSlope(dem, path("slope.tif"), 2) && ComputeAspect(dem, path("aspect.tif")) && ComputeHillShade(dem, path("shade.tif"), 1, 1));
        assertEquals(45, band(path("slope.tif"), 1)[12], 1e-4);
        // Aspect 270 means the slope faces west, the downhill direction of this plane.
        assertEquals(270, band(path("aspect.tif"), 1)[12], 1e-4);
        assertTrue(ComputeHightContous(dem, path("contours.geojson"), 10));
        long h = OpenFeatureDataset(path("contours.geojson"));
        // Heights run 2, 7, 12, 17, 22 across the columns, so an interval of 10 crosses only
        // levels 10 and 20, giving two contours.
        assertEquals(2, GetFeatureCount(h));
        CloseFeatureDataset(h);
    }

    @Test
    public void viewshedIsBlockedByAWall() throws Exception {
        // The observer at (25, 5) with height 2 stands in column 2 of the southern row 4; the wall
        // is column 2, row 1. The cell behind it at index 2 (row 0) must be hidden (0), while
        // index 24 in the south-east is visible (255).
        String dem = asc("dem.asc", 5, 10, (c, r) -> c == 2 && r == 1 ? 100 : 0);
        assertTrue(ComputeLineSight(dem, path("view.tif"), new Vector3d[] {new Vector3d(25, 5, 2)}));
        double[] v = band(path("view.tif"), 1);
        assertEquals(255, v[24], 0);
        assertEquals(0, v[2], 0);
    }

    @Test
    public void bufferGrowsTheEnvelopeByTheDistance() throws Exception {
        String p = geojson("p.geojson", point(100, 200));
        assertTrue(ComputeGeoBuffer(p, 5, path("b.geojson")) && ExcuteAlgoBufferAnalyse(p, 5, path("b.shp")));
        for (String b : new String[] {"b.geojson", "b.shp"}) {
            long h = OpenFeatureDataset(path(b));
            // A buffer of 5 around (100, 200) widens the envelope by 5 on every side, and the
            // source field v survives in both output formats.
            assertEnvelope(GetFeatureEnvelope(h), 95, 195, 105, 205);
            assertTrue(GetFieldIndex(h, "v") >= 0);
            CloseFeatureDataset(h);
        }
    }

    @Test
    public void interpolationsLieBetweenThePoints() throws Exception {
        double[] x = {0, 5, 10};
        assertTrue(cressman(new Vector3d[] {new Vector3d(0, 0, 10), new Vector3d(10, 10, 20)}, 2, x, 3, x, 3, 100, path("c.tif")));
        String p = geojson("p.geojson", point(0, 0, 10), point(10, 10, 20));
        assertTrue(ExcuteAlgoInverseDistanceInterpolation(p, path("i.tif"), 0, 0, 1) && ExcuteAlgoKringInterpolation(p, path("k.tif"), 0, 100, 8));
        for (String out : new String[] {"c.tif", "i.tif", "k.tif"}) {
            // The inputs' values are 10 and 20 at opposite corners, so every interpolated cell
            // must fall strictly between them.
            assertTrue(out, Arrays.stream(band(path(out), 1)).allMatch(v -> v > 10 && v < 20));
        }
    }

    @Test
    public void hotMapCountsPointsPerCell() throws Exception {
        String p = geojson("p.geojson", point(0, 0), point(1, 9), point(2, 8), point(6, 4), point(10, 10));
        assertTrue(ExcuteAlgoHotMapContruct(p, path("hot.tif"), 2, 2, false));
        double[] v = band(path("hot.tif"), 1);
        // Over the envelope 0 to 10, a two by two grid has 5-unit cells. Index 0 (x 0 to 5, y 5 to
        // 10) holds (1, 9) and (2, 8); index 3, the south-east cell, holds only (6, 4).
        assertEquals("2.0 1.0", v[0] + " " + v[3]);
    }

    @Test
    public void rasterizeAndPolygonize() throws Exception {
        String poly = geojson("poly.geojson", polygon("[0,0],[40,0],[40,40],[0,0]"));
        assertTrue(ExcuteAlgoVectorToRaster(poly, 1, path("burnt.tif")));
        double[] v = band(path("burnt.tif"), 1);
        // The burnt band has 256 by 256 cells; the last cell lies in the south-east, inside the
        // triangle, and takes v = 7, while the north-west corner stays 0.
        assertEquals(7, v[256 * 256 - 1], 0);
        assertEquals(0, v[0], 0);
        String classes = asc("classes.asc", 4, 10, (c, r) -> c < 2 ? 1 : 2);
        assertTrue(ExcuteAlgoRasterToVector(classes, new String[] {path("polys.geojson")}, 0, null, null, new String[] {"classes"}));
        assertTrue(MSS_Export(classes, path("polys.shp"), 0, 0, null));
        for (String out : new String[] {"polys.geojson", "polys.shp"}) {
            long h = OpenFeatureDataset(path(out));
            // Columns 0 and 1 hold class 1 and columns 2 and 3 class 2, so polygonizing yields two
            // features with a first field named value.
            assertEquals("2 value", GetFeatureCount(h) + " " + GetFieldName(h, 0));
            CloseFeatureDataset(h);
        }
        assertTrue(ExcuteAlgoMaskCreation(path("mask.tif"), poly, classes, false));
        assertTrue(GetWktAlgo(path("mask.tif")).contains(UTM50));
        // Over the 4 by 4 grid the expected mask is 1 exactly where a cell centre lies strictly
        // south-east of the line y = x: row 1, column 3 has centre (35, 25) and is 1, while (25,
        // 25) on the line is 0.
        assertArrayEquals(new double[] {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1}, band(path("mask.tif"), 1), 0);
    }

    @Test
    public void sieveRemovesASpeckAndClassAreasAreCounted() throws Exception {
        String in = asc("in.asc", 4, 10, (c, r) -> c == 1 && r == 1 ? 2 : 1);
        // The single class-2 cell at column 1, row 1 is smaller than the sieve threshold, so it is
        // merged into the surrounding 1s.
        assertTrue(ExcuteAlgoImageSieveFilter(in, path("sieved.asc"), 2, 4));
        assertTrue(Arrays.stream(band(path("sieved.asc"), 1)).allMatch(v -> v == 1));
        assertEquals(100, iceAnalyOfGF(in, path("areas.txt"), 2, 2, 10), 0);
        // Each 10 by 10 cell covers 100 units of area: fifteen class-1 cells give 1500, and the
        // one class-2 cell gives 100, which is also the returned value.
        assertEquals("1 1500\n2 100\n", Files.readString(new File(path("areas.txt")).toPath()));
    }

    @Test
    public void clipsToAWindowAndToPolygons() throws Exception {
        String in = asc("in.asc", 4, 10, (c, r) -> 4 * r + c), poly = geojson("poly.geojson", polygon("[0,0],[20,0],[20,20],[0,20],[0,0]"));
        assertTrue(ExcuteAlgoImageClip(in, 1, 0, 2, 1, path("window.tif"), ""));
        assertEnvelope(path("window.tif"), 10, 20, 30, 40);
        // The values 1, 2, 5, 6 are columns 1 and 2 of rows 0 and 1; with row 0 at the top, their
        // extent is x 10 to 30 and y 20 to 40.
        assertArrayEquals(new double[] {1, 2, 5, 6}, band(path("window.tif"), 1), 0);
        assertTrue(ExcuteAlgoROI(in, 0, 0, 2, 2, path("roi.tif"), poly));
        assertArrayEquals(new double[] {8, 9, 0, 0}, band(path("roi.tif"), 1), 0);
        assertTrue(ExcuteAlgoImageClipShp(in, poly, path("shp.tif")));
        // Clipping by the polygon shrinks the extent to the polygon's bounds, 0 to 20.
        assertEnvelope(path("shp.tif"), 0, 0, 20, 20);
    }

    @Test
    public void projections() throws Exception {
        // The UTM WKT is kept for the rectify call after in.prj is deleted.
        String in = asc("in.asc", 4, 10, (c, r) -> c), utm = GetWktAlgo(in);
        assertTrue(ExcuteAlgoProjectTrans(in, path("geo.tif"), "EPSG:4326", 1));
        String wgs84 = GetWktAlgo(path("geo.tif"));
        assertTrue(wgs84.startsWith("GEOGCS"));
        long h = OpenRasterDataset(path("geo.tif"));
        // UTM easting 0 lies 500 km west of the 117-degree meridian, which near the equator is
        // about longitude 112.51.
        assertEquals(112.51, GetRasterEnvelope(h).xMin, 0.01);
        CloseRasterDataset(h);
        // ProjectDef assigns the geographic WKT to the converted copy without reprojecting it.
        assertTrue(ExcuteDataConvert(in, path("def.tif"), 0) && ExcuteAlgoProjectDef(path("def.tif"), wgs84));
        assertTrue(GetWktAlgo(path("def.tif")).startsWith("GEOGCS"));
        // Without the .prj, the window sub.vrt built from in.asc has no spatial reference, so the
        // GEOGCS found in sub.tif must come from geo.tif.
        new File(path("in.prj")).delete();
        assertTrue(ExcuteAlgoImageClip(in, 0, 2, 1, 3, path("sub.vrt"), ""));
        assertTrue(ImageSubsetByVRT(path("geo.tif"), path("sub.tif"), path("sub.vrt"), true));
        assertTrue(GetWktAlgo(path("sub.tif")).startsWith("GEOGCS"));
        assertTrue(ExcuteAlgoImageRectify(in, path("rect.tif"), null, new double[] {1000, 20, 0, 5000, 0, -20}, utm, 4, 40, utm, 0, 0));
        // Four 20-unit pixels from the origin (1000, 5000), with negative y steps, give x 1000 to
        // 1080 and y 4920 to 5000.
        assertEnvelope(path("rect.tif"), 1000, 4920, 1080, 5000);
    }

    @Test
    public void typesAndOverviews() throws Exception {
        String in = asc("in.asc", 2, 10, (c, r) -> 100 + 100 * c + 200 * r);
        assertTrue(ExcuteAlgoUtilityFormTran(in, path("f.tif"), 6) && ExcuteAlgoUtilityBitDepthTrans(in, path("b.tif"), 8, 100, 400));
        long f = OpenRasterDataset(path("f.tif")), b = OpenRasterDataset(path("b.tif"));
        assertEquals("6 1", GetRasterBandType(f, 0) + " " + GetRasterBandType(b, 0));
        CloseRasterDataset(f);
        CloseRasterDataset(b);
        // Values 100, 200, 300, 400 are stretched linearly from 100 to 400 onto 0 to 255, so (v -
        // 100) / 300 * 255 gives 0, 85, 170, 255.
        assertArrayEquals(new double[] {0, 85, 170, 255}, band(path("b.tif"), 1), 0.5);
        // Overviews are expected in an external file named after the raster plus .ovr.
        assertTrue(ExcuteAlgoImagePyramidBuild(path("f.tif")) && new File(path("f.tif.ovr")).exists());
    }

    @Test
    public void bandCombinationsMosaicAndPansharpening() throws Exception {
        String a = asc("a.asc", 2, 10, (c, r) -> 1), b = asc("b.asc", 2, 10, (c, r) -> 2);
        assertTrue(ExcuteAlgoBandCombination3(new String[] {a, b, a}, new int[][] {{1}, {1, 1}, {1}}, 3, path("stack.tif")));
        // One band from a, two from b and one from a again make four bands in stack.tif.
        assertEquals(4, GetBandCount(path("stack.tif")));
        assertTrue(ExcuteAlgoBandCombination2(path("stack.tif"), new int[] {2, 1}, 2, Z, Z, Z, Z, 0, path("two.tif"), 0));
        assertEquals(2, GetBandCount(path("two.tif")));
        // Bands 2 and 1 of the stack come from b and a, so the first cells read 2 and 1.
        assertEquals("2.0 1.0", band(path("two.tif"), 1)[0] + " " + band(path("two.tif"), 2)[0]);
        String c = write("c.asc", "ncols 2\nnrows 2\nxllcorner 100\nyllcorner 50\ncellsize 10\n1 1\n1 1\n");
        assertTrue(ExcuteAlgoImageMosaic(new String[] {a, c}, null, path("mosaic.tif")));
        // a covers 0 to 20 on each axis and c covers x 100 to 120, y 50 to 70, so the mosaic spans
        // their union.
        assertEnvelope(path("mosaic.tif"), 0, 0, 120, 70);
        assertTrue(ExcuteAlgoPansharpFuseAlg(asc("pan.asc", 4, 5, (x, y) -> 10), path("two.tif"), path("fused.tif"), 0));
        long h = OpenRasterDataset(path("fused.tif"));
        // The pan grid covers the same 0 to 20 extent with 5-unit cells, so the fused output keeps
        // two.tif's two bands at the pan's four columns.
        assertEquals("2 4", GetRasterBandCount(h) + " " + GetRasterXSize(h));
        CloseRasterDataset(h);
    }

    @Test
    public void colourTableIsSetAndReadBack() throws Exception {
        assertTrue(ExcuteAlgoUtilityFormTran(asc("in.asc", 2, 10, (c, r) -> c), path("c.tif"), 1));
        assertNull(ImageColorOut(path("c.tif")));
        assertTrue(ExcuteAlgoRenderRaster(path("c.tif"), write("palette.txt", "0 0 0 255\n1 255 0 0\n")));
        // Entries come back as value, red, green, blue, matching the palette lines; only the first
        // two entries are compared, since the table may hold more.
        assertArrayEquals(new double[] {0, 0, 0, 255, 1, 255, 0, 0}, Arrays.copyOf(ImageColorOut(path("c.tif")), 8), 0);
    }

    @Test
    public void missingInputGivesFalse() {
        String no = path("missing.tif"), out = path("out.tif");
        // Each call signals a missing input in its own way: -1, 0, null or false.
        assertEquals(-1, GetBandCount(no));
        assertEquals(0, iceAnalyOfGF(no, out, 2, 1, 10), 0);
        assertNull(ImageColorOut(no));
        assertFalse(ComputeSlope(no, out, 1) || ComputeHightContous(no, out, 1) || ExcuteAlgoMaskCreation(out, no, no, false));
        assertFalse(ExcuteAlgoImageClip(no, 0, 0, 1, 1, out, no) || ExcuteAlgoBandCombination3(new String[] {no}, new int[][] {{1}}, 1, out));
        // No failed call may leave an output file behind.
        assertFalse(new File(out).exists());
    }
}
