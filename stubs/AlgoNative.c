/*
 * Stand-in for the native algorithm library behind com.brarofen.algo.AlgoNative, which can't be
 * had. Dataset info, terrain, vector, interpolation and raster utilities hand their work on to
 * GDAL. The vendor's other algorithms are not rebuilt: those methods pass their input through
 * unchanged to their output, or only check that it exists.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <gdal.h>
#include <gdal_alg.h>
#include <gdal_utils.h>
#include <gdal_vrt.h>
#include <ogr_api.h>
#include <ogr_srs_api.h>
#include <cpl_conv.h>
#include <cpl_string.h>

/** The JNI function of AlgoNative's method name (underscores written _1, as JNI mangles them) */
#define F(type, name, ...) JNIEXPORT type JNICALL Java_com_brarofen_algo_AlgoNative_##name(JNIEnv *env, jclass cls, __VA_ARGS__)
/** A plain pass-through: the vendor's algorithm is not rebuilt; the input is written unchanged to the output */
#define P(name, ...) F(jboolean, name, __VA_ARGS__) { return pass(C(in), C(out)); }
/** The same, with the input and output taken from the first element of an array where the name says */
#define PA(name, in0, out0, ...) F(jboolean, name, __VA_ARGS__) { return pass(C(in0), C(out0)); }
/** A stand-in with no output: true when its first path exists */
#define N(name, in, ...) F(jboolean, name, __VA_ARGS__) { VSIStatBufL s; return C(in) && !VSIStatL(C(in), &s); }
#define C(s) chars(env, s)
#define E(a, i) ((jstring)elem(env, a, i))
#define H ((GDALDatasetH)(intptr_t)handle)
#define L GDALDatasetGetLayer(H, 0)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	GDALAllRegister();
	return JNI_VERSION_1_6;
}

/** A copy of the Java string s, valid for the next 15 calls; null for null */
static const char *chars(JNIEnv *env, jstring s)
{
	static __thread char *ring[16];
	static __thread int i;
	const char *u = s ? (*env)->GetStringUTFChars(env, s, 0) : 0;
	if (!u)
		return 0;
	i = (i + 1) % 16;
	CPLFree(ring[i]);
	ring[i] = CPLStrdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return ring[i];
}

static jstring jstr(JNIEnv *env, const char *s)
{
	return s ? (*env)->NewStringUTF(env, s) : 0;
}

/** Element i of array a, or null when there is none */
static jobject elem(JNIEnv *env, jobjectArray a, int i)
{
	return a && i >= 0 && i < (*env)->GetArrayLength(env, a) ? (*env)->GetObjectArrayElement(env, a, i) : 0;
}

/** Reads x, y, z of the Vector3d at index i of a into p; false when there is none */
static int point(JNIEnv *env, jobjectArray a, int i, double *p)
{
	static const char *names[] = {"x", "y", "z"};
	jobject o = elem(env, a, i);
	for (int j = 0; o && j < 3; j++)
		p[j] = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), names[j], "D"));
	return o != 0;
}

static jobject vector4d(JNIEnv *env, double xMin, double yMin, double xMax, double yMax)
{
	jclass k = (*env)->FindClass(env, "com/brarofen/algo/Vector4d");
	return (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "(DDDD)V"), xMin, yMin, xMax, yMax);
}

/** Opens a raster or vector dataset read-only, quietly */
static GDALDatasetH op(const char *path)
{
	return path ? GDALOpenEx(path, 0, 0, 0, 0) : 0;
}

/** Closes d; true when there was one */
static jboolean done(GDALDatasetH d)
{
	if (d)
		GDALReleaseDataset(d);
	return d != 0;
}

/** Options split at spaces; a token holding %d, %g or %s is formatted with the next argument, a %s whole */
static char **args(const char *format, ...)
{
	char **t = CSLTokenizeString(format), **a = 0;
	va_list v;
	va_start(v, format);
	for (char **p = t; p && *p; p++) {
		char c = (*p)[strlen(*p) - 1];
		a = CSLAddString(a, !strchr(*p, '%') ? *p : c == 's' ? va_arg(v, char *)
			: c == 'd' ? CPLSPrintf(*p, va_arg(v, int)) : CPLSPrintf(*p, va_arg(v, double)));
	}
	va_end(v);
	CSLDestroy(t);
	return a;
}

/**
 * Runs a GDAL utility on the n sources into out: "t"ranslate, "w"arp, "r"asterize, "g"rid,
 * "v"ector translate, or the gdaldem mode it names. Releases the sources and the options a.
 */
static GDALDatasetH ut(const char *k, const char *out, int n, GDALDatasetH *s, char **a)
{
	GDALDatasetH r = 0;
	void *o;
	int i, ok = out != 0;
	for (i = 0; i < n; i++)
		ok = ok && s[i];
	if (ok)
		switch (*k) {
		case 't': if ((o = GDALTranslateOptionsNew(a, 0))) r = GDALTranslate(out, *s, o, 0); GDALTranslateOptionsFree(o); break;
		case 'w': if ((o = GDALWarpAppOptionsNew(a, 0))) r = GDALWarp(out, 0, n, s, o, 0); GDALWarpAppOptionsFree(o); break;
		case 'r': if ((o = GDALRasterizeOptionsNew(a, 0))) r = GDALRasterize(out, 0, *s, o, 0); GDALRasterizeOptionsFree(o); break;
		case 'g': if ((o = GDALGridOptionsNew(a, 0))) r = GDALGrid(out, *s, o, 0); GDALGridOptionsFree(o); break;
		case 'v': if ((o = GDALVectorTranslateOptionsNew(a, 0))) r = GDALVectorTranslate(out, 0, n, s, o, 0); GDALVectorTranslateOptionsFree(o); break;
		default: if ((o = GDALDEMProcessingOptionsNew(a, 0))) r = GDALDEMProcessing(out, *s, k, 0, o, 0); GDALDEMProcessingOptionsFree(o);
		}
	for (i = 0; i < n; i++)
		done(s[i]);
	CSLDestroy(a);
	return r;
}

static GDALDatasetH one(const char *k, const char *out, GDALDatasetH s, char **a)
{
	return ut(k, out, 1, &s, a);
}

/** Writes the input unchanged to out: GDALTranslate, or GDALVectorTranslate for a vector input */
static jboolean pass(const char *in, const char *out)
{
	GDALDatasetH d = op(in);
	return done(one(d && !GDALGetRasterCount(d) ? "v" : "t", out, d, 0));
}

/** d's extent from its geotransform: xMin, yMin, xMax, yMax */
static int extent(GDALDatasetH d, double *e)
{
	double g[6], x, y;
	if (!d || GDALGetGeoTransform(d, g) != CE_None)
		return 0;
	x = g[0] + g[1] * GDALGetRasterXSize(d) + g[2] * GDALGetRasterYSize(d);
	y = g[3] + g[4] * GDALGetRasterXSize(d) + g[5] * GDALGetRasterYSize(d);
	e[0] = fmin(g[0], x), e[1] = fmin(g[3], y), e[2] = fmax(g[0], x), e[3] = fmax(g[3], y);
	return 1;
}

/** The spatial reference of the raster at path (to be freed), "" when none; null when it doesn't open */
static char *wkt(const char *path)
{
	GDALDatasetH d = op(path);
	char *w = d ? CPLStrdup(GDALGetProjectionRef(d)) : 0;
	done(d);
	return w;
}

/** Computes and keeps (compute) or looks up each band's default histogram; true when every band has one */
static jboolean histograms(GDALDatasetH d, int compute)
{
	int ok = d != 0, n;
	double min, max;
	GUIntBig *h;
	for (int i = 1; ok && i <= GDALGetRasterCount(d); i++) {
		GDALRasterBandH b = GDALGetRasterBand(d, i);
		h = 0;
		ok = GDALGetDefaultHistogramEx(b, &min, &max, &n, &h, compute, 0, 0) == CE_None
			&& (!compute || GDALSetDefaultHistogramEx(b, min, max, n, h) == CE_None);
		VSIFree(h);
	}
	return ok;
}

/** Field index of layer 0, or null */
static OGRFieldDefnH field(GDALDatasetH d, int index)
{
	OGRLayerH l = d ? GDALDatasetGetLayer(d, 0) : 0;
	return l ? OGR_FD_GetFieldDefn(OGR_L_GetLayerDefn(l), index) : 0;
}

/*============ Dataset info ============*/
F(jboolean, ReadHistInfo, jlong handle) { return histograms(H, 0); }
F(jboolean, CalculateHistInfo, jlong handle) { return histograms(H, 1); }
F(jboolean, WriteHistInfo, jlong handle)
{
	CPLErrorReset();
	if (H)
		GDALFlushCache(H);
	return H && CPLGetLastErrorType() < CE_Failure;
}
F(jlong, OpenRasterDataset, jstring pathName) { return C(pathName) ? (intptr_t)GDALOpen(C(pathName), GA_ReadOnly) : 0; }
F(jboolean, CloseRasterDataset, jlong handle) { return done(H); }
F(jint, GetRasterXSize, jlong handle) { return GDALGetRasterXSize(H); }
F(jint, GetRasterYSize, jlong handle) { return GDALGetRasterYSize(H); }
F(jint, GetRasterBandCount, jlong handle) { return GDALGetRasterCount(H); }
F(jint, GetRasterBandType, jlong handle, jint index) { return GDALGetRasterDataType(GDALGetRasterBand(H, index + 1)); }
F(jstring, GetRasterDatasetName, jlong handle) { return H ? jstr(env, CPLGetFilename(GDALGetDescription(H))) : 0; }
F(jint, GetRasterDatasetType, jlong handle) { return GDALGetRasterDataType(GDALGetRasterBand(H, 1)); }
F(jstring, GetRasterDatasourceType, jlong handle) { return H ? jstr(env, GDALGetDriverShortName(GDALGetDatasetDriver(H))) : 0; }
F(jstring, GetRasterSpatialReference, jlong handle) { return jstr(env, GDALGetProjectionRef(H)); }

F(jobject, GetRasterEnvelope, jlong handle)
{
	double e[4];
	return extent(H, e) ? vector4d(env, e[0], e[1], e[2], e[3]) : 0;
}

F(jlong, OpenFeatureDataset, jstring pathName) { return C(pathName) ? (intptr_t)GDALOpenEx(C(pathName), GDAL_OF_VECTOR, 0, 0, 0) : 0; }
F(jboolean, CloseFeatureDataset, jlong handle) { return done(H); }
F(jint, GetFeatureCount, jlong handle) { return L ? OGR_L_GetFeatureCount(L, 1) : -1; }
F(jint, GetFieldsCount, jlong handle) { return L ? OGR_FD_GetFieldCount(OGR_L_GetLayerDefn(L)) : -1; }

F(jstring, GetFieldName, jlong handle, jint index)
{
	OGRFieldDefnH f = field(H, index);
	return f ? jstr(env, OGR_Fld_GetNameRef(f)) : 0;
}

F(jint, GetFieldIndex, jlong handle, jstring name) { return L && C(name) ? OGR_FD_GetFieldIndex(OGR_L_GetLayerDefn(L), C(name)) : -1; }

F(jint, GetFieldType, jlong handle, jint index)
{
	OGRFieldDefnH f = field(H, index);
	return f ? (jint)OGR_Fld_GetType(f) : -1;
}

F(jstring, GetFeatureDatasetName, jlong handle) { return H ? jstr(env, CPLGetFilename(GDALGetDescription(H))) : 0; }
F(jint, GetFeatureDatasetType, jlong handle) { return L ? (jint)OGR_L_GetGeomType(L) : -1; }
F(jstring, GetFeatureDatasourceType, jlong handle) { return H ? jstr(env, GDALGetDriverShortName(GDALGetDatasetDriver(H))) : 0; }

F(jstring, GetFeatureSpatialReference, jlong handle)
{
	OGRSpatialReferenceH s = L ? OGR_L_GetSpatialRef(L) : 0;
	char *w = 0;
	jstring r;
	if (s)
		OSRExportToWkt(s, &w);
	r = L ? jstr(env, w ? w : "") : 0;
	CPLFree(w);
	return r;
}

F(jobject, GetFeatureEnvelope, jlong handle)
{
	OGREnvelope e;
	return L && OGR_L_GetExtent(L, &e, 1) == OGRERR_NONE ? vector4d(env, e.MinX, e.MinY, e.MaxX, e.MaxY) : 0;
}

F(jint, GetBandCount, jstring in)
{
	GDALDatasetH d = op(C(in));
	int n = d ? GDALGetRasterCount(d) : -1;
	done(d);
	return n;
}

F(jstring, GetWktAlgo, jstring in)
{
	char *w = wkt(C(in));
	jstring r = jstr(env, w);
	CPLFree(w);
	return r;
}

/*============ Terrain ============*/
F(jboolean, ComputeSlope, jstring in, jstring out, jdouble zFactor)
{
	return done(one("slope", C(out), op(C(in)), args("-s %.17g", 1 / zFactor)));
}

F(jboolean, ComputeAspect, jstring in, jstring out) { return done(one("aspect", C(out), op(C(in)), 0)); }

F(jboolean, ComputeHillShade, jstring in, jstring out, jfloat xScale, jfloat)
{
	return done(one("hillshade", C(out), op(C(in)), args("-s %.17g", (double)xScale)));
}

/** A Memory vector dataset holding one layer, in d's spatial reference, with one field unless field is null */
static GDALDatasetH memory(GDALDatasetH d, const char *name, const char *field, OGRFieldType type, OGRLayerH *l)
{
	GDALDatasetH m = GDALCreate(GDALGetDriverByName("Memory"), "", 0, 0, 0, GDT_Unknown, 0);
	OGRFieldDefnH f = field ? OGR_Fld_Create(field, type) : 0;
	*l = GDALDatasetCreateLayer(m, name ? name : "layer", d ? GDALGetSpatialRef(d) : 0, wkbUnknown, 0);
	if (f)
		OGR_L_CreateField(*l, f, 1);
	OGR_Fld_Destroy(f);
	return m;
}

F(jboolean, ComputeHightContous, jstring in, jstring out, jdouble interval)
{
	OGRLayerH l;
	GDALDatasetH d = op(C(in)), m = memory(d, "contour", "elev", OFTReal, &l);
	char **o = args("LEVEL_INTERVAL=%.17g ELEV_FIELD=0", interval);
	int ok = d && GDALContourGenerateEx(GDALGetRasterBand(d, 1), l, o, 0, 0) == CE_None;
	CSLDestroy(o);
	done(d);
	return done(one("v", ok ? C(out) : 0, m, 0));
}

F(jboolean, ComputeLineSight, jstring in, jstring out, jobjectArray pntObeserver)
{
	double p[3];
	GDALDatasetH d = op(C(in)), v = 0;
	if (d && point(env, pntObeserver, 0, p))
		v = GDALViewshedGenerate(GDALGetRasterBand(d, 1), "MEM", "", 0, p[0], p[1], p[2], 0, 255, 0, 0, -1, 0,
			GVM_Edge, 0, 0, 0, GVOT_NORMAL, 0);
	done(d);
	return done(one("t", C(out), v, 0));
}

/*============ Vector, points and classes ============*/
/** Every feature's geometry of the input buffered by distance */
static jboolean buffer(const char *in, double distance, const char *out)
{
	GDALDatasetH d = op(in);
	OGRLayerH l = d ? GDALDatasetGetLayer(d, 0) : 0;
	const char *g = l ? OGR_L_GetGeometryColumn(l) : "";
	char *sql = l ? CPLStrdup(CPLSPrintf("SELECT ST_Buffer(\"%s\", %.17g), * FROM \"%s\"", *g ? g : "GEOMETRY", distance, OGR_L_GetName(l))) : 0;
	jboolean r = done(one("v", l ? out : 0, d, args("-dialect SQLite -sql %s", sql)));
	CPLFree(sql);
	return r;
}

F(jboolean, ComputeGeoBuffer, jstring in, jdouble distance, jstring out) { return buffer(C(in), distance, C(out)); }
F(jboolean, ExcuteAlgoBufferAnalyse, jstring in, jdouble distance, jstring out) { return buffer(C(in), distance, C(out)); }

/** GDALGrid of the z of in's points into the raster out with the algorithm alg */
static jboolean grid(const char *in, const char *out, const char *alg)
{
	char **a = args("-a %s", alg);
	return done(one("g", out, op(in), a));
}

F(jboolean, cressman, jobjectArray pPntAry, jint pntAryLenght, jdoubleArray gridX, jint xNum, jdoubleArray gridY, jint yNum, jdouble maxInfRange, jstring strSave)
{
	OGRLayerH l;
	GDALDatasetH m = memory(0, "points", 0, 0, &l);
	double p[3], x[2] = {0}, y[2] = {0};
	char alg[128];
	int ok = xNum > 0 && yNum > 0 && pntAryLenght > 0;
	for (int i = 0; ok && i < pntAryLenght; i++) {
		OGRFeatureH f = OGR_F_Create(OGR_L_GetLayerDefn(l));
		OGRGeometryH g = OGR_G_CreateGeometry(wkbPoint25D);
		ok = point(env, pPntAry, i, p);
		OGR_G_SetPoint(g, 0, p[0], p[1], p[2]);
		OGR_F_SetGeometryDirectly(f, g);
		ok = ok && OGR_L_CreateFeature(l, f) == OGRERR_NONE;
		OGR_F_Destroy(f);
	}
	ok = ok && (*env)->GetArrayLength(env, gridX) >= xNum && (*env)->GetArrayLength(env, gridY) >= yNum;
	if (ok) {
		(*env)->GetDoubleArrayRegion(env, gridX, 0, 1, x);
		(*env)->GetDoubleArrayRegion(env, gridX, xNum - 1, 1, x + 1);
		(*env)->GetDoubleArrayRegion(env, gridY, 0, 1, y);
		(*env)->GetDoubleArrayRegion(env, gridY, yNum - 1, 1, y + 1);
	}
	snprintf(alg, sizeof alg, "invdist:radius1=%.17g:radius2=%.17g", maxInfRange, maxInfRange);
	return done(one("g", ok ? C(strSave) : 0, m, args("-a %s -txe %.17g %.17g -tye %.17g %.17g -outsize %d %d",
		alg, x[0], x[1], y[0], y[1], xNum, yNum)));
}

F(jboolean, ExcuteAlgoInverseDistanceInterpolation, jstring in, jstring out, jint, jint, jint)
{
	return grid(C(in), C(out), "invdist");
}

F(jboolean, ExcuteAlgoKringInterpolation, jstring in, jstring out, jint, jint radius, jint max_points)
{
	char alg[128];
	snprintf(alg, sizeof alg, "invdist:radius1=%d:radius2=%d:max_points=%d", radius, radius, max_points);
	return grid(C(in), C(out), alg);
}

F(jboolean, ExcuteAlgoHotMapContruct, jstring in, jstring out, jint imageXSize, jint imageYSize, jboolean)
{
	return done(one("r", C(out), op(C(in)), args("-burn 1 -add -ts %d %d", imageXSize, imageYSize)));
}

F(jboolean, ExcuteAlgoVectorToRaster, jstring in, jint fieldIndex, jstring out)
{
	GDALDatasetH d = op(C(in));
	OGRFieldDefnH f = field(d, fieldIndex);
	return done(one("r", f ? C(out) : 0, d, args("-a %s -ts 256 256", f ? OGR_Fld_GetNameRef(f) : "")));
}

/** Band 1 of in as polygons into out, layer name, the pixel value in field "value" */
static jboolean polygonize(const char *in, const char *out, const char *name)
{
	OGRLayerH l;
	GDALDatasetH d = op(in), m = memory(d, name, "value", OFTInteger, &l);
	int ok = d && GDALPolygonize(GDALGetRasterBand(d, 1), 0, l, 0, 0, 0, 0) == CE_None;
	done(d);
	return done(one("v", ok ? out : 0, m, 0));
}

F(jboolean, ExcuteAlgoRasterToVector, jstring in, jobjectArray out, jint, jintArray, jintArray, jobjectArray layerName)
{
	return polygonize(C(in), C(E(out, 0)), C(E(layerName, 0)));
}

F(jboolean, MSS_1Export, jstring in, jstring out, jfloat, jdouble, jstring)
{
	return polygonize(C(in), C(out), "polygons");
}

F(jboolean, ExcuteAlgoMaskCreation, jstring mask, jstring poly, jstring dsfile, jboolean)
{
	GDALDatasetH d = op(C(dsfile));
	double e[4];
	char **a = 0;
	int ok = extent(d, e);
	if (ok) {
		a = args("-burn 1 -ot Byte -ts %d %d -te %.17g %.17g %.17g %.17g", GDALGetRasterXSize(d), GDALGetRasterYSize(d), e[0], e[1], e[2], e[3]);
		if (*GDALGetProjectionRef(d))
			a = CSLAddString(CSLAddString(a, "-a_srs"), GDALGetProjectionRef(d));
	}
	done(d);
	return done(one("r", ok ? C(mask) : 0, op(C(poly)), a));
}

F(jboolean, ExcuteAlgoImageSieveFilter, jstring in, jstring out, jint m_nThreshold, jint m_nConnect)
{
	GDALDatasetH m = one("t", "", op(C(in)), args("-of MEM"));
	GDALRasterBandH b = m ? GDALGetRasterBand(m, 1) : 0;
	int ok = b && GDALSieveFilter(b, 0, b, m_nThreshold, m_nConnect, 0, 0, 0) == CE_None;
	return done(one("t", ok ? C(out) : 0, m, 0));
}

F(jdouble, iceAnalyOfGF, jstring in, jstring out, jint classNum, jint valueNum, jdouble pixelWidth)
{
	GDALDatasetH d = op(C(in));
	GUIntBig *h = CPLCalloc(classNum > 0 ? classNum : 1, sizeof *h);
	FILE *f = d && classNum > 0 && C(out) && GDALGetRasterHistogramEx(GDALGetRasterBand(d, 1), 0.5, classNum + 0.5,
		classNum, h, 0, 0, 0, 0) == CE_None ? fopen(C(out), "w") : 0;
	double r = 0;
	for (int i = 0; f && i < classNum; i++) {
		double a = h[i] * pixelWidth * pixelWidth;
		fprintf(f, "%d %.17g\n", i + 1, a);
		if (i + 1 == valueNum)
			r = a;
	}
	if (f)
		fclose(f);
	CPLFree(h);
	done(d);
	return r;
}

/*============ Raster utilities ============*/
static GDALDatasetH cut(GDALDatasetH d, const char *polygons, const char *out)
{
	return one("w", out, d, args("-cutline %s -crop_to_cutline", polygons));
}

/** The pixel window (max inclusive) of in into dst, also cut to the polygons of a named polygon file */
static jboolean clip(const char *in, jlong c0, jlong r0, jlong c1, jlong r1, const char *dst, const char *polygons)
{
	int p = polygons && *polygons;
	GDALDatasetH d = one("t", p ? "" : dst, op(in), args(p ? "-of MEM -srcwin %d %d %d %d" : "-srcwin %d %d %d %d",
		(int)c0, (int)r0, (int)(c1 - c0 + 1), (int)(r1 - r0 + 1)));
	return done(p ? cut(d, polygons, dst) : d);
}

F(jboolean, ExcuteAlgoImageClip, jstring in, jlong c0, jlong r0, jlong c1, jlong r1, jstring out, jstring clipPolygonFile)
{
	return clip(C(in), c0, r0, c1, r1, C(out), C(clipPolygonFile));
}

F(jboolean, ExcuteAlgoROI, jstring in, jlong c0, jlong r0, jlong c1, jlong r1, jstring out, jstring clipPolygonFile)
{
	return clip(C(in), c0, r0, c1, r1, C(out), C(clipPolygonFile));
}

F(jboolean, ExcuteAlgoImageClipShp, jstring in, jstring shpfFilePath, jstring out) { return done(cut(op(C(in)), C(shpfFilePath), C(out))); }

F(jboolean, ImageSubsetByVRT, jstring in, jstring out, jstring vrtFile, jboolean)
{
	char *w = wkt(C(in));
	jboolean r = w && done(one("t", C(out), op(C(vrtFile)), *w ? args("-a_srs %s", w) : 0));
	CPLFree(w);
	return r;
}

F(jboolean, ExcuteAlgoProjectTrans, jstring in, jstring out, jstring dstWKT, jint resampleMethod)
{
	static const char *names[] = {"near", "bilinear", "cubic", "cubicspline", "lanczos", "average", "mode"};
	return done(one("w", C(out), op(C(in)), args("-t_srs %s -r %s", C(dstWKT), names[resampleMethod >= 0 && resampleMethod < 7 ? resampleMethod : 0])));
}

F(jboolean, ExcuteAlgoProjectDef, jstring in, jstring dstWKT)
{
	GDALDatasetH d = C(in) && C(dstWKT) ? GDALOpen(C(in), GA_Update) : 0;
	int ok = d && GDALSetProjection(d, C(dstWKT)) == CE_None;
	done(d);
	return ok;
}

F(jboolean, ExcuteAlgoImageRectify, jstring in, jstring out, jstring, jdoubleArray pAffine, jstring inputWKT, jint, jfloat resolution, jstring dstWKT, jint, jint)
{
	double g[6];
	GDALDatasetH v = one("t", "", op(C(in)), args("-of VRT"));
	int ok = v && pAffine && (*env)->GetArrayLength(env, pAffine) >= 6 && C(inputWKT);
	if (ok)
		(*env)->GetDoubleArrayRegion(env, pAffine, 0, 6, g);
	ok = ok && GDALSetGeoTransform(v, g) == CE_None && GDALSetProjection(v, C(inputWKT)) == CE_None;
	return done(one("w", ok ? C(out) : 0, v, args("-t_srs %s -tr %.17g %.17g", C(dstWKT), (double)resolution, (double)resolution)));
}

F(jboolean, ExcuteAlgoUtilityFormTran, jstring in, jstring out, jlong outputType)
{
	return done(one("t", C(out), op(C(in)), outputType > 0 ? args("-ot %s", GDALGetDataTypeName((GDALDataType)outputType)) : 0));
}

F(jboolean, ExcuteDataConvert, jstring in, jstring out, jint) { return done(one("t", C(out), op(C(in)), 0)); }

F(jboolean, ExcuteAlgoUtilityBitDepthTrans, jstring in, jstring out, jint bandCap, jdouble lowerlimit, jdouble upperlimit)
{
	return done(one("t", C(out), op(C(in)), args("-ot %s -scale %.17g %.17g 0 %d", bandCap == 16 ? "UInt16" : "Byte",
		lowerlimit, upperlimit, bandCap == 16 ? 65535 : 255)));
}

F(jboolean, ExcuteAlgoImagePyramidBuild, jstring outfile)
{
	int levels[] = {2, 4, 8};
	GDALDatasetH d = op(C(outfile));
	int ok = d && GDALBuildOverviews(d, "NEAREST", 3, levels, 0, 0, 0, 0) == CE_None;
	done(d);
	return ok;
}

/** Adds "-b" and each of the first n band numbers of b to a */
static char **bands(JNIEnv *env, jintArray b, int n, char **a)
{
	jint *p = b ? (*env)->GetIntArrayElements(env, b, 0) : 0;
	for (int i = 0; p && i < n && i < (*env)->GetArrayLength(env, b); i++)
		a = CSLAddString(CSLAddString(a, "-b"), CPLSPrintf("%d", p[i]));
	if (p)
		(*env)->ReleaseIntArrayElements(env, b, p, JNI_ABORT);
	return a;
}

F(jboolean, ExcuteAlgoBandCombination2, jstring in, jintArray bandcomb, jint comb_len, jshort, jshort, jshort, jshort, jint, jstring out, jint)
{
	return done(one("t", C(out), op(C(in)), bands(env, bandcomb, comb_len, 0)));
}

F(jboolean, ExcuteAlgoBandCombination3, jobjectArray filesToCombine, jobjectArray bandInfo, jint nCount, jstring out)
{
	GDALDatasetH v = 0;
	int ok = nCount > 0;
	for (int i = 0; ok && i < nCount; i++) {
		jintArray b = elem(env, bandInfo, i);
		GDALDatasetH s = one("t", "", op(C(E(filesToCombine, i))), bands(env, b, b ? (*env)->GetArrayLength(env, b) : 0, args("-of VRT")));
		ok = s != 0;
		for (int j = 1; ok && v && j <= GDALGetRasterCount(s); j++) {
			GDALRasterBandH sb = GDALGetRasterBand(s, j);
			GDALAddBand(v, GDALGetRasterDataType(sb), 0);
			VRTAddSimpleSource(GDALGetRasterBand(v, GDALGetRasterCount(v)), sb, 0, 0, GDALGetRasterXSize(s), GDALGetRasterYSize(s),
				0, 0, GDALGetRasterXSize(v), GDALGetRasterYSize(v), 0, VRT_NODATA_UNSET);
		}
		if (!v)
			v = s;
		else
			done(s);
	}
	return done(one("t", ok ? C(out) : 0, v, 0));
}

F(jboolean, ExcuteAlgoImageMosaic, jobjectArray strFileData, jstring, jstring out)
{
	int n = strFileData ? (*env)->GetArrayLength(env, strFileData) : 0;
	GDALDatasetH s[n + 1];
	for (int i = 0; i < n; i++)
		s[i] = op(C(E(strFileData, i)));
	return done(ut("w", C(out), n, s, 0));
}

F(jboolean, ExcuteAlgoPansharpFuseAlg, jstring pan, jstring ms, jstring fuse, jint)
{
	GDALDatasetH p = op(C(pan)), m = op(C(ms)), v = 0, r;
	int n = p && m ? GDALGetRasterCount(m) : 0;
	GDALRasterBandH b[n + 1];
	char x[40 * n + 128];
	strcpy(x, "<VRTDataset subClass=\"VRTPansharpenedDataset\"><PansharpeningOptions>");
	for (int i = 0; i < n; i++) {
		b[i] = GDALGetRasterBand(m, i + 1);
		sprintf(x + strlen(x), "<SpectralBand dstBand=\"%d\"/>", i + 1);
	}
	strcat(x, "</PansharpeningOptions></VRTDataset>");
	if (n)
		v = GDALCreatePansharpenedVRT(x, GDALGetRasterBand(p, 1), n, b);
	r = one("t", C(fuse), v, 0);
	done(p);
	done(m);
	return done(r);
}

F(jboolean, ExcuteAlgoRenderRaster, jstring in, jstring paletteFile)
{
	GDALDatasetH d = C(in) ? GDALOpen(C(in), GA_Update) : 0;
	FILE *f = d && C(paletteFile) ? fopen(C(paletteFile), "r") : 0;
	GDALColorTableH t = GDALCreateColorTable(GPI_RGB);
	GDALColorEntry e = {0, 0, 0, 255};
	int v, ok;
	while (f && fscanf(f, "%d %hd %hd %hd", &v, &e.c1, &e.c2, &e.c3) == 4)
		GDALSetColorEntry(t, v, &e);
	ok = f && GDALSetRasterColorTable(GDALGetRasterBand(d, 1), t) == CE_None;
	if (f)
		fclose(f);
	GDALDestroyColorTable(t);
	done(d);
	return ok;
}

F(jdoubleArray, ImageColorOut, jstring widthLine)
{
	GDALDatasetH d = op(C(widthLine));
	GDALColorTableH t = d && GDALGetRasterCount(d) ? GDALGetRasterColorTable(GDALGetRasterBand(d, 1)) : 0;
	int n = t ? GDALGetColorEntryCount(t) : 0;
	jdoubleArray r = t ? (*env)->NewDoubleArray(env, 4 * n) : 0;
	for (int i = 0; i < n; i++) {
		const GDALColorEntry *e = GDALGetColorEntry(t, i);
		double v[4] = {i, e->c1, e->c2, e->c3};
		(*env)->SetDoubleArrayRegion(env, r, 4 * i, 4, v);
	}
	done(d);
	return r;
}

/*============ Plain: the vendor's algorithms, not rebuilt ============*/
F(jboolean, ComputeAreaSolarRadiation, jdouble, jint, jint, jint, jint, jint, jdouble, jstring, jstring proggressFile)
{
	FILE *f = C(proggressFile) ? fopen(C(proggressFile), "w") : 0;
	return f && fputs("100", f) >= 0 && !fclose(f);
}

P(ComputeCuravture, jstring in, jstring out, jfloat)
P(ComputeCutFill3d, jstring in, jstring, jstring out, jfloat)
P(ComputeFloodSimulation, jstring in, jstring out, jobjectArray)
P(imageProcHistogramEqualization, jstring in, jstring out)
P(ExcuteAlgoPIEOrtho, jstring in, jstring, jstring out, jstring, jstring, jfloat, jstring, jlong, jfloat, jfloat)
P(ExcuteAlgoPIECalibration, jstring in, jstring, jint, jstring out)
P(ExcuteAlgoAtmosphericCorrection, jint, jstring in, jstring out, jint, jint, jfloat, jint, jstring)
P(ExcuteAlgoCaliRI, jstring out, jstring in)
P(ExcuteAlgoSolarElev, jstring in, jstring, jstring out)
P(ExcuteAlgoPIEMatch, jstring in, jstring, jstring out, jstring, jstring, jstring, jdouble, jdouble, jint)
P(ExcuteAlgoMaskApplication, jstring, jstring in, jstring out, jint)
P(ExcuteAlgoImageResample, jstring in, jstring out, jlong)
P(ExcuteAlgoBandCombination, jstring in, jstring out)
P(ExcuteAlgoHyspecPrePro, jstring in, jstring, jstring out)
P(ExcuteAlgoChangeDetectVegetation, jstring in, jstring, jstring out, jfloat)
P(ExcuteAlgoDataAutoMagic, jstring in, jstring out, jstring)
P(ExcuteAlgoWaveletTransform, jstring in, jstring out)
P(ExcuteAlgoWaveletInverseTransform, jstring in, jstring out)
P(ExcuteAlgoDeRelationStretch, jstring in, jstring out)
P(ExcuteAlgoImgProFiltSpaCom, jstring in, jstring out, jint, jstring, jint)
P(ExcuteAlgoImgProFiltSpaMean, jstring in, jstring out, jint, jstring, jint)
P(ExcuteAlgoImgProFiltSpaMid, jstring in, jstring out, jint, jstring, jint, jint)
P(ExcuteAlgoImgProFiltSpaDirect, jstring in, jstring out, jstring, jint, jint)
P(ExcuteAlgoImgProFiltFrequency, jstring in, jstring out, jstring, jint, jint, jint, jlong, jlong)
P(ExcuteAlgoImgProFiltHomo, jstring in, jstring out, jstring, jint, jfloat, jfloat, jfloat, jfloat, jint)
P(ExcuteAlgoImgProFiltCustom, jstring in, jstring out, jstring, jint, jlong, jstring)
P(ExcuteAlgoImgProFiltDiffSharp, jstring in, jstring out, jstring, jint, jint)
P(ExcuteAlgoBandOper, jstring in, jintArray, jobjectArray, jstring out)
P(ExcuteAlgoKmeansClassification, jstring in, jstring out, jint, jint, jdouble, jintArray)
P(ExcuteAlgoDistanceClassification, jstring in, jstring out, jstring, jint, jint, jint, jint, jint, jintArray, jint)
PA(ExcutePageLayout, E(in, 0), out, jobjectArray in, jstring out, jobject, jstring)
PA(ExcutePageLayoutNew, E(in, 0), out, jobjectArray in, jstring out, jobject, jdoubleArray, jobjectArray, jstring)
PA(ExcutePageClassLayout, E(in, 0), out, jobjectArray in, jstring out, jobject, jstring, jdoubleArray, jintArray, jobjectArray, jstring)
PA(ExcuteAlgoCFusion, in, E(out, 0), jstring in, jobjectArray out, jintArray, jint)
PA(ExcuteAlgoSFIMFusion, in, E(out, 0), jstring in, jobjectArray out, jintArray, jint)
P(ExcuteAlgoPCAFusion, jstring in, jstring out, jintArray, jint, jstring, jint)
P(ExcuteAlgoPansharpFusion, jstring in, jstring out, jintArray, jint, jstring, jint)
P(ExcuteAlgoISOClassification, jstring in, jstring out, jint, jint, jdouble, jdouble, jint, jint, jint, jintArray)
P(ExcuteAlgoNeuraNetworkCluster, jstring in, jstring out, jint, jint, jint, jint, jint, jintArray)
P(ExcuteAlgoMLClassification, jstring, jstring in, jstring out, jint, jint, jint, jint, jint, jintArray, jint)
PA(ExcuteAlgoImgClas1sPostComb, in, E(out, 0), jstring, jstring in, jobjectArray out, jobjectArray, jintArray)
P(ExcuteAlgoTransformFuncKL, jstring, jstring in, jstring out, jint)
P(ExcuteAlgoTransformFuncInvKL, jstring, jstring in, jstring out, jint)
P(ExcuteAlgoTransformFuncMNF, jstring, jstring out, jstring in)
P(ExcuteAlgoTransformFuncInvMNF, jstring, jstring out, jstring in)
P(ExcuteAlgoTransformFuncFFT, jstring in, jstring out, jintArray)
P(ExcuteAlgoTransformFuncInvFFT, jstring in, jstring out, jint)
P(ExcuteAlgoTransformFuncKT, jstring in, jstring out, jint)
P(ExcuteAlgoTransformRGB2IHS, jstring in, jstring out, jintArray, jintArray)
P(ExcuteAlgoTransformIHS2RGB, jstring in, jstring out, jintArray)
P(ExcuteAlgoImageMirror, jstring in, jstring out, jint, jintArray)
P(ExcuteAlgoImageRotation, jstring in, jstring out, jfloat, jint, jintArray)
P(MSS_1Segment, jstring in, jstring out, jint, jfloat, jint, jfloat, jfloat, jfloat, jfloat, jint)
P(MSS_1Classify, jstring in, jstring, jstring, jstring out, jintArray, jintArray, jintArray, jintArray, jobjectArray)
P(ChangeDetectionRaster, jstring in, jstring, jstring out, jdouble, jint, jstring, jstring)
P(ChangeDetectionVector, jstring in, jstring, jstring out, jstring, jstring, jstring, jdouble)

N(ExcuteAlgoImgClassPostPA, in, jstring in, jstring, jstring, jstring)
N(ExcuteAlgoImgClassPostSta, in, jstring in, jstring)
N(ExcuteAlgoImgClassPostSieve, in, jstring in, jstring, jintArray, jintArray)
N(ExcuteAlgoImgClassPostClump, in, jstring in, jstring, jintArray, jintArray)
N(ExcuteAlgoImgClassPostMMA, in, jstring in, jstring, jintArray, jintArray, jint, jint, jint, jintArray)
N(ExcuteAlgoVectorToContourLineFace, in, jstring in, jstring, jstring, jint, jint, jdouble, jdouble, jdouble, jdouble, jdouble, jdoubleArray)
N(MSS_1Sample, in, jstring in, jstring, jstring, jstring, jstring, jstring, jdouble, jdouble, jint)
