/*
 * Opens the raster named by the first argument through AlgoNative, prints its name, size, band
 * count, each band's type code, driver, spatial reference and envelope, then closes the handle. A
 * zero handle ends the program with status 1 before any other call uses it.
 */
import com.brarofen.algo.AlgoNative;

/** Prints the size, bands, driver, spatial reference and envelope of the raster named on the command line. */
public class RasterInfo {
    public static void main(String[] args) {
        long h = AlgoNative.OpenRasterDataset(args[0]);
        if (h == 0) {
            System.exit(1);
        }
        System.out.println(AlgoNative.GetRasterDatasetName(h) + ": " + AlgoNative.GetRasterXSize(h) + " x " + AlgoNative.GetRasterYSize(h));
        System.out.println(AlgoNative.GetRasterBandCount(h) + " bands");
        for (int i = 0; i < AlgoNative.GetRasterBandCount(h); i++) {
            System.out.println("band " + (i + 1) + " type " + AlgoNative.GetRasterBandType(h, i));
        }
        System.out.println("driver " + AlgoNative.GetRasterDatasourceType(h));
        System.out.println("spatial reference " + AlgoNative.GetRasterSpatialReference(h));
        System.out.println(AlgoNative.GetRasterEnvelope(h));
        AlgoNative.CloseRasterDataset(h);
    }
}
