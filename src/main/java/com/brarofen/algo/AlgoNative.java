/*
 * Declares the Java entry points into a native library that is loaded once when the class
 * initializes. Every method is static and native, so the class holds no Java state and all of the
 * work runs on the native side. Two kinds of call exist. Dataset getters take a long handle of the
 * type returned by OpenRasterDataset or OpenFeatureDataset. Algorithm calls take file paths and
 * numeric settings and mostly return a boolean. Arrays, ConfigElements and Vector3d objects cross
 * the boundary as object references, and Vector4d comes back as an object.
 */
package com.brarofen.algo;

/**
 * jni类
 *
 * Every method here is bound by JNI to a native symbol derived from the package, class and
 * method name plus its parameter types, so renaming, moving or changing a signature breaks the
 * link and the call throws UnsatisfiedLinkError.
 */
public class AlgoNative
{
	static {
		// Runs once, when the class is first initialized. The JVM maps the name to the platform
		// file (libAlgoNative.so on Linux, AlgoNative.dll on Windows) and searches
		// java.library.path for it. If loading fails, UnsatisfiedLinkError escapes here and later
		// uses of the class fail with NoClassDefFoundError.
		System.loadLibrary("AlgoNative");
	}

	/*============元信息获取=========================================*/
	public static native boolean ReadHistInfo(long handle);

	public static native boolean CalculateHistInfo(long handle);

	public static native boolean WriteHistInfo(long handle);

	/**
	 * The returned long is opaque to Java and is the value the raster getters below take as
	 * handle. This class has no finalizer or Closeable wrapper, so releasing it is left to an
	 * explicit CloseRasterDataset call.
	 */
	public static native long OpenRasterDataset(String pathName);

	public static native boolean CloseRasterDataset(long handle);

	/**
	 * Width and height come back as int, so a dimension beyond Integer.MAX_VALUE cannot be
	 * represented on this side.
	 */
	public static native int GetRasterXSize(long handle);

	public static native int GetRasterYSize(long handle);

	public static native int GetRasterBandCount(long handle);

	/**
	 * Takes a band index alongside the handle; the native side sets its base and range, and the
	 * result is a plain int with no Java-side mapping.
	 */
	public static native int GetRasterBandType(long handle, int index);

	public static native String GetRasterDatasetName(long handle);

	public static native int GetRasterDatasetType(long handle);

	public static native String GetRasterDatasourceType(long handle);

	public static native String GetRasterSpatialReference(long handle);

	/**
	 * The Vector4d is built on the native side, and its fields are package-private, so code
	 * outside com.brarofen.algo can read them only through toString.
	 */
	public static native Vector4d GetRasterEnvelope(long handle);

	/**
	 * Feature datasets have their own open and close pair, parallel to the raster pair above.
	 */
	public static native long OpenFeatureDataset(String pathName);

	public static native boolean CloseFeatureDataset(long handle);

	public static native int GetFeatureCount(long handle);

	public static native int GetFieldsCount(long handle);

	public static native String GetFieldName(long handle, int index);

	/**
	 * Maps a field name to the int index that GetFieldName and GetFieldType take; the native side
	 * decides the result for an unknown name.
	 */
	public static native int GetFieldIndex(long handle, String name);

	public static native int GetFieldType(long handle, int index);

	public static native String GetFeatureDatasetName(long handle);

	public static native int GetFeatureDatasetType(long handle);

	public static native String GetFeatureDatasourceType(long handle);

	public static native String GetFeatureSpatialReference(long handle);

	public static native Vector4d GetFeatureEnvelope(long handle);

	/*============算法接口=============================================*/
	public static native boolean ComputeHillShade(String inFile, String outFile, float xScale, float yScale); //1

	/**
	 * No count accompanies pntObeserver, so unlike cressman the array's own length is the only
	 * size this call receives.
	 */
	public static native boolean ComputeLineSight(String observerDemTif, String highRangeDemTif, Vector3d[] pntObeserver); //观察视线入口点

	public static native boolean ComputeCuravture(String in_file, String out_file, float cell_size);//2

	public static native boolean ComputeHightContous(String in_file, String out_file, double interval);//3

	/**
	 * The grid size is a float here, while ComputeSlope's zFactor and ComputeHightContous's
	 * interval are double; each reaches native code as its exact primitive type.
	 */
	public static native boolean ComputeCutFill3d(String beforeTerrianFile, String afterTerrianFile, String pResultFile, float fObGrideSize);//4

	public static native boolean ComputeSlope(String in_file, String out_file, double zFactor);//5

	/**
	 * 计算坡向
	 * in_file 数字高程模型文件路径
	 * out_file 坡向影像输出路径
	 */
	public static native boolean ComputeAspect(String in_file, String out_file);//6

	/**
	 * Takes no input file path, only numeric settings, the output directory outDir and a progress
	 * file path.
	 */
	public static native boolean ComputeAreaSolarRadiation(double latitude, int calendarDay, int diffRecTime, int dayInterval, int hourInterval, int sampleInterval, double zFactor, String outDir, String proggressFile);//7

	public static native boolean ComputeFloodSimulation(String in_file, String out_file, Vector3d[] minHighPos); //（8）洪水分析

	/**
	 * Same parameter order and types as ExcuteAlgoBufferAnalyse: input path, distance, output
	 * path.
	 */
	public static native boolean ComputeGeoBuffer(String in_file, double distance, String out_file);  //9

	/**
	 * The counts pntAryLenght, xNum and yNum travel separately from pPntAry, gridX and gridY, and
	 * nothing on the Java side checks them against the arrays' lengths.
	 */
	public static native boolean cressman(Vector3d[] pPntAry, int pntAryLenght, double[] gridX, int xNum, double[] gridY, int yNum, double maxInfRange, String strSave);

	public static native boolean imageProcHistogramEqualization(String srcFile, String dstFile);

	/**
	 * method:该方法为图像分类后结果统计所用，用于统计各类别的总面积
	 *
	 * @param inFile 传入一个文件路径
	 */
	public static native double iceAnalyOfGF(String inFile, String outFile, int classNum, int valueNum, double pixelWidth);

	/*===================================================================*/
	/*---------------------------------------------------------------------------------------------------------------------------------------------------------- */
	public static native boolean ExcuteAlgoPIEOrtho(String srcFile, String demFile, String dstFile, String rpcFile, String mappingFile,
			float resolution, String inputWKT, long resampleMethod, float offsetX, float offsetY);

	/**
	 * Its parameter list is identical to ExcuteAlgoROI's, so the two differ only in the native
	 * symbol they bind to; the pixel bounds are long, passed as jlong.
	 */
	public static native boolean ExcuteAlgoImageClip(String inFile, long pixelMinColumn, long pixelMinRow, long pixelMaxColumn, long pixelMaxRow, String dstFile, String clipPolygonFile);

	public static native boolean ExcuteAlgoPIECalibration(String srcFile, String caliFile, int caliParam, String dstFile);

	public static native boolean ExcuteAlgoAtmosphericCorrection(int sensorCodeNumber, String srcFile, String refRefectanceFile, int isForced, int avgSceneElevation, float sensorHeight, int isUniformScene, String configFile);

	/**
	 * Unlike most calls here, the output path comes first and the input second; both are String,
	 * so swapping them still compiles.
	 */
	public static native boolean ExcuteAlgoCaliRI(String outfile, String infile);

	public static native boolean ExcuteAlgoSolarElev(String srcFile, String date, String dstFile);

	/**
	 * Mixes a WKT string, two double resolutions and an int resampleMethod, all positional.
	 */
	public static native boolean ExcuteAlgoPIEMatch(String srcFile, String patternFile, String outfile, String weightFile, String resultFile,
			String inputWKT, double resolution_first, double resolution_second, int resampleMethod);

	public static native boolean ExcuteAlgoPansharpFuseAlg(String pan, String ms, String fuse, int wMethodID);

	public static native boolean ExcuteAlgoUtilityFormTran(String ImageFile, String dstfile, long outputType);

	public static native boolean ExcuteAlgoUtilityBitDepthTrans(String inFile, String outFile, int bandCap, double lowerlimit,
			double upperlimit);

	/**
	 * resampleMethod is an int here and in ExcuteAlgoPIEMatch, but a long in
	 * ExcuteAlgoImageResample and ExcuteAlgoPIEOrtho, so each call needs the value in its own Java
	 * type.
	 */
	public static native boolean ExcuteAlgoProjectTrans(String inFile, String dstFile, String dstWKT, int resampleMethod);

	/**
	 * Takes no output path, only the input file and a WKT string.
	 */
	public static native boolean ExcuteAlgoProjectDef(String inFile, String dstWKT);

	/**
	 * enAdded is a Java boolean, received natively as jboolean.
	 */
	public static native boolean ExcuteAlgoMaskCreation(String mask, String poly, String dsfile, boolean enAdded);

	public static native boolean ExcuteAlgoMaskApplication(String mask, String im_info, String im_file, int fill_value);

	public static native boolean ExcuteAlgoImageResample(String InFile, String dstFile, long resampleMethod);

	public static native boolean ExcuteAlgoImagePyramidBuild(String outfile);

	/**
	 * bandcomb and comb_len travel separately with no Java-side check between them, and the four
	 * channel mappings are short, passed as jshort.
	 */
	public static native boolean ExcuteAlgoBandCombination2(String im_info, int[] bandcomb, int comb_len, short nRedMapping, short nGreenMapping,
			short nBlueMapping, short nAlphaMapping, int nBmp, String outfile, int srcType);

	public static native boolean ExcuteAlgoBandCombination(String inFile, String dstFile);

	/**
	 * bandInfo is an int[][], which reaches native code as an array of int arrays; nCount is
	 * passed apart from both filesToCombine and bandInfo.
	 */
	public static native boolean ExcuteAlgoBandCombination3(String[] filesToCombine, int[][] bandInfo, int nCount, String dstFile);

	/**
	 * fieldIndex is an int, the same type GetFieldIndex returns.
	 */
	public static native boolean ExcuteAlgoVectorToRaster(String inFile, int fieldIndex, String outFile);

	public static native boolean ExcuteAlgoBufferAnalyse(String InFile, double distance, String dstFile);

	/**
	 * Takes an input path and a palette path but no output path.
	 */
	public static native boolean ExcuteAlgoRenderRaster(String inFile, String paletteFile);

	public static native boolean ExcuteAlgoHyspecPrePro(String inFile, String batchFile, String dstFile);

	public static native boolean ExcuteAlgoChangeDetectVegetation(String file1, String file2, String dstFile, float algoParams);

	public static native boolean ExcuteAlgoDataAutoMagic(String inFile, String dstFile, String dstWKT);

	/*---------------------------------------------------------------------------------------------------------------------------------------------------------- */

	public static native boolean ExcuteAlgoWaveletTransform(String InFile, String dstFile);

	public static native boolean ExcuteAlgoWaveletInverseTransform(String InFile, String dstFile);

	public static native boolean ExcuteAlgoDeRelationStretch(String InFile, String dstFile);

	/**
	 * Shares its parameter list with ExcuteAlgoImgProFiltSpaMean, while ExcuteAlgoImgProFiltSpaMid
	 * adds a trailing bandIndex.
	 */
	public static native boolean ExcuteAlgoImgProFiltSpaCom(String inFile, String dstFile, int nWindowSize, String WmFile, int nInterval);

	public static native boolean ExcuteAlgoImgProFiltSpaMean(String inFile, String dstFile, int nWindowSize, String WmFile, int nInterval);

	public static native boolean ExcuteAlgoImgProFiltSpaMid(String inFile, String dstFile, int nWindowSize, String WmFile, int nInterval,
			int bandIndex);

	public static native boolean ExcuteAlgoImgProFiltSpaDirect(String inFile, String dstFile, String name, int mask, int w);

	/**
	 * win_type and cutoff_frequency are long (64-bit jlong), while the other numeric settings are
	 * int.
	 */
	public static native boolean ExcuteAlgoImgProFiltFrequency(String inFile, String dstFile, String name, int mask, int w, int width
			, long win_type, long cutoff_frequency);

	/**
	 * Four float tuning values in a row, all positional and of one type, so a swapped pair is not
	 * caught at compile time.
	 */
	public static native boolean ExcuteAlgoImgProFiltHomo(String inFile, String dstFile, String name, int order, float std_ratio,
			float cutoff_rate, float cutoff_sharp, float transition_smooth, int bandIndex);

	/**
	 * nodata is a long, not a floating-point value.
	 */
	public static native boolean ExcuteAlgoImgProFiltCustom(String inFile, String dstFile, String idm_file, int radius, long nodata,
			String ihm_name);

	public static native boolean ExcuteAlgoImgProFiltDiffSharp(String inFile, String dstFile, String name, int mask, int w);

	/*---------------------------------------------------------------------------------------------------------------------------------------------------------- */

	/*imagerectify.h*/
	public static native boolean ExcuteAlgoImageRectify(String inFile, String dstFile, String demFile, double[] pAffine, String inputWKT,
			int inputXSize, float resolution, String dstWKT, int mark, int flag);

	/*bandoperation.h*/
	public static native boolean ExcuteAlgoBandOper(String inFile, int[] inputyLabel, String[] expName, String dstFile);

	/*imgclassunsuperkmeans.h*/
	public static native boolean ExcuteAlgoKmeansClassification(String inFile, String dstFile, int nClusterCap, int nIterationCnt,
			double zeroNumRatioOfClus_avg, int[] clusterLabel);

	/*imgclasspost_postassess.h*/
	public static native boolean ExcuteAlgoImgClassPostPA(String strTestClsFile, String strRefClsFile, String strMatrixFile, String strKappaFile);

	/*imgclasspost_postmozaic.h*/
	public static native boolean ExcuteAlgoImageMosaic(String[] strFileData, String strAttach, String strOutFile);

	/*imgclasssupermd.h*/
	public static native boolean ExcuteAlgoDistanceClassification(String inFile, String dstFile, String trainfeatureFile, int mahaOrdis_0,
			int typeNum, int mark, int width, int hight, int[] algoParams, int algoParamsLen);

	/*ImageSubsetByROI.h*/
	public static native boolean ExcuteAlgoROI(String inFile, long pixelMinColumn, long pixelMinRow, long pixelMaxColumn,
			long pixelMaxRow, String dstFile, String clipPolygonFile);

	/*RenderLayout.h*/
	public static native boolean ExcutePageLayout(String[] strFileData, String strSaveFile, ConfigElements elements, String strDesFileName);

	/**
	 * gps_corner and combstr go without counts, so their own array lengths are what the call
	 * receives; elements carries the layout settings as one object.
	 */
	public static native boolean ExcutePageLayoutNew(String[] pic_file, String out_file, ConfigElements elements, double[] gps_corner, String[] combstr,
			String dstFile);

	/**
	 * TableRGB and strRGBFileName are separate arrays with no count and no Java-side link between
	 * their lengths.
	 */
	public static native boolean ExcutePageClassLayout(String[] inputFile, String strSaveFile, ConfigElements elements, String outAddFile,
			double[] gps_corners, int[] TableRGB, String[] strRGBFileName, String strPrjWKT);

	/*hyspecSupportFunc.h*/
	public static native boolean ExcuteDataConvert(String strSrcPath, String strDesPath, int iSedFormatType);

	/*ImageFusionCFusion.h*/
	public static native boolean ExcuteAlgoCFusion(String inFile, String[] outFile, int[] ms_bandselect, int comb_len);

	/*ImageFusionSFIMFusion.h*/
	public static native boolean ExcuteAlgoSFIMFusion(String inFile, String[] outFile, int[] ms_bandselect, int comb_len);

	/*ImageFusionPCAFusion.h*/
	public static native boolean ExcuteAlgoPCAFusion(String inFile, String outFile, int[] ms_bandselect, int comb_len, String iteration, int bRGBFuse);

	/*ImageFusionPanharpFusion.h*/
	public static native boolean ExcuteAlgoPansharpFusion(String InFile, String outFile, int[] selectBands, int bands_num,
			String itemproc, int classes);

	/*imgclassunsupermb.h*/
	public static native boolean ExcuteAlgoISOClassification(String inFile, String dstFile, int cluster_class, int iteration,
			double overlap, double zeroNumRatioOfClus_avg, int dis_split_merge, int zeroNumRatioOfClus_max, int bTCS, int[] algoParams);

	/*imgclassunsuperann.h*/
	public static native boolean ExcuteAlgoNeuraNetworkCluster(String inFile, String dstFile, int inputLayerNum, int implicitLayerNum,
			int outputLayer, int input_x, int cluster_class, int[] algoParams);

	/**
	 * Is_Cross_Validation and Use_RGB carry flags as int rather than boolean, so Java does not
	 * restrict them to two values.
	 */
	public static native boolean ExcuteAlgoMLClassification(String strSampleDir, String strDataFileName, String strOutFile,
			int Kernel_Type, int Is_Cross_Validation, int cross_time, int Band_Number_for_test, int Training_sample_number, int[] RGB,
			int Use_RGB);

	/*imgclasspost_postgridstact.h*/
	public static native boolean ExcuteAlgoImgClassPostSta(String strSampleDir, String strSavePath);

	/*imgclasspost_postcomp.h*/
	public static native boolean ExcuteAlgoImgClas1sPostComb(String strSampleDir, String strDataFileName, String[] strSavePath, String[] strClassNames, int[] classValues);

	/*imgclasspost_postsieve.h*/
	public static native boolean ExcuteAlgoImgClassPostSieve(String strSampleDir, String strDataFileName, int[] threshhold, int[] threshhold_dim);

	/*imgclasspost_postclump.h*/
	public static native boolean ExcuteAlgoImgClassPostClump(String strSampleDir, String strDataFileName, int[] threshhold, int[] threshhold_dim);

	/*imgclasspost_postMMA.h*/
	public static native boolean ExcuteAlgoImgClassPostMMA(String strSampleDir, String strDataFileName, int[] threshhold, int[] threshhold_dim,
			int width, int hight,  int algoParams3, int[] algoParams4);

	/*ImageTransformfunction.h*/
	public static native boolean ExcuteAlgoTransformFuncKL(String strSampleDir, String strDataFileName, String strSavePath, int band_num);

	/*ImageTransformfunction.h*/
	public static native boolean ExcuteAlgoTransformFuncInvKL(String strSampleDir, String strDataFileName, String strSavePath, int band_num);

	/**
	 * Here the save path comes before the data file name, the reverse of the KL pair above; all
	 * three are String, so a misordered call still compiles.
	 */
	public static native boolean ExcuteAlgoTransformFuncMNF(String strSampleDir, String strSavePath, String strDataFileName);

	/**
	 * Same argument order as ExcuteAlgoTransformFuncMNF.
	 */
	public static native boolean ExcuteAlgoTransformFuncInvMNF(String strSampleDir, String strSavePath, String strDataFileName);

	/**
	 * The forward transform takes flag as an int[], while ExcuteAlgoTransformFuncInvFFT takes a
	 * single int.
	 */
	public static native boolean ExcuteAlgoTransformFuncFFT(String pszFileName, String pszDstFileName, int[] flag);

	public static native boolean ExcuteAlgoTransformFuncInvFFT(String pszDataFileName, String pszDstFileName, int flag);

	public static native boolean ExcuteAlgoTransformFuncKT(String inFile, String dstFile, int flag);

	/*ImageTransform_RGB2IHS.h*/
	public static native boolean ExcuteAlgoTransformRGB2IHS(String InFile, String outFile, int[] inputynLabel, int[] inputynNum);

	/**
	 * Takes only inputynLabel, while ExcuteAlgoTransformRGB2IHS also takes inputynNum.
	 */
	public static native boolean ExcuteAlgoTransformIHS2RGB(String InFile, String outFile, int[] inputynLabel);

	/*ImageTurn.h*/
	public static native boolean ExcuteAlgoImageMirror(String inFile, String dstFile, int nTurnType, int intBandSelect[]);

	/*ImageRotation.h*/
	public static native boolean ExcuteAlgoImageRotation(String inFile, String dstFile, float arrowKeyAngle, int ResampleAlgo, int intSelectBand[]);

	/*DistanceWeightedInterpolation.h*/
	public static native boolean ExcuteAlgoInverseDistanceInterpolation(String infile, String outfile, int nColumn_Plus,
			int nPixelNum_Interpolation, int nThreadNum);

	/*HotMapConstruct.h*/
	public static native boolean ExcuteAlgoHotMapContruct(String inFile, String dstFile, int imageXSize, int imageYSize, boolean bShowNum);

	/*ImageSieveFilter.h*/
	public static native boolean ExcuteAlgoImageSieveFilter(String InFile, String m_outFile, int m_nThreshold, int m_nConnect);

	/**
	 * outfile, filterlabel, label_len and layerName are all arrays with no count argument and no
	 * Java-side length check.
	 */
	public static native boolean ExcuteAlgoRasterToVector(String inFile, String[] outfile, int fieldname, int[] filterlabel, int[] label_len,  String[] layerName);

	/*KrigInterpolation.h*/
	public static native boolean ExcuteAlgoKringInterpolation(String srcFile, String dstFile, int typeNum, int radius, int max_points);

	/**
	 * Five separate doubles, x1 through x3, then the array z, all positional; a swapped coordinate
	 * pair compiles unchanged.
	 */
	public static native boolean ExcuteAlgoVectorToContourLineFace(String srcFile, String dstFile, String dstWKT, int dataType,
			int mode, double x1, double y1, double x2, double y2, double x3, double[] z);

	//MSS
	public static native boolean MSS_Segment(String srcFile, String segmentFile, int isRandom, float scale, int nMinRegionSize,
			float spectral, float shape, float farea, float fperimeter, int nBandIndex);

	/**
	 * area is a float while perimeter is a double.
	 */
	public static native boolean MSS_Export(String inputFile, String vectorFile, float area, double perimeter, String strSrsWkt);

	/**
	 * ratio and T are doubles, and isRandom is an int, as in MSS_Segment.
	 */
	public static native boolean MSS_Sample(String inputFile, String ImgFile, String inputShp, String nodataShp, String configFile,
			String sampleFile, double ratio, double T, int isRandom);

	/**
	 * classNumber, chooseMode, perchooseMode, mode and behavior are arrays with no length
	 * arguments.
	 */
	public static native boolean MSS_Classify(String inputFile, String ImgFile, String samplePath, String outFile, int[] classNumber,
			int[] chooseMode, int[] perchooseMode,  int[] mode, String[] behavior);

	/**
	 * method:栅格变化检测的入口，用于调用具体的算法，其参数为参与变化检测的两个原始图像的路径以及结果图像的存储路径
	 */
	public static native boolean ChangeDetectionRaster(String im1_file, String im2_file, String out_file, double rate, int intalg, String enalg, String rect);

	/**
	 * 矢量变化检测，输入为两个矢量路径名，然后输入参与变化检测的属性
	 */
	public static native boolean ChangeDetectionVector(String pathName1, String pathName2, String outPath, String fileds, String algorithm, String paramPath, double score);

	/*===============================================================================================*/
	// dataio.h

	/** according to .vrt， create image file:vrt：wkt not in vrt*/
	public static native boolean ImageSubsetByVRT(String ImageIn, String ImageOut, String vrtFile, boolean isKeepTheSameMeters);

	/**颜色表和颜色表值类型，颜色表值，颜色表索引*/
	public static native double[] ImageColorOut(String widthLine);

	/**
	 * Takes a file path rather than a handle, so unlike GetRasterBandCount it needs no prior
	 * OpenRasterDataset call.
	 */
	public static native int GetBandCount(String inputFile);

	/**
	 * Also path-based, in contrast to the handle-based GetRasterSpatialReference.
	 */
	public static native String GetWktAlgo(String inputFile);

	/**
	 * Takes a second path, shpfFilePath, in place of the pixel bounds and clipPolygonFile that
	 * ExcuteAlgoImageClip takes.
	 */
	public static native boolean ExcuteAlgoImageClipShp(String inFile, String shpfFilePath, String outfile);

	// dataio.h_end
	/*===============================================================================================*/
}
