/*
 * libDSChartIndicator: the indicator maths behind the native methods of
 * com.lanrilix.dschartmodule.DSChartIndicator.
 *
 * Every function keeps the contract its callers (mobilechart/series) rely on:
 *   mode 0: points 0..count-1 of the outputs are computed from whole input arrays, and the work
 *           buffers are left holding the state as of bar count-2;
 *   mode 1: only the last bar (start = count-1) is computed. The inputs are windows whose last
 *           element is that bar, each output takes one value, and the work buffers are read as
 *           the last full pass left them (they are not changed, so a bar can be updated again).
 * A point without a value is DBL_MAX (DSChartIndicator.DBL_MAX), which the series skip.
 * The return value is one of DSChartIndicator's codes (SUCCESS, ILLEGALTERM, OVERTERM, ...).
 *
 * Moving-average kinds (ChartIndicator.GetMaMethod): 'S' simple, 'E' exponential (2/(n+1)),
 * 'A' accumulation (the running mean of every value since the first n), 'W' linearly weighted,
 * 'G' geometric, 'T' triangular; internally 'M' is Wilder's smoothing (1/n). The recursive kinds
 * start from the simple average of their first n values.
 */
#include <jni.h>
#include <float.h>
#include <math.h>
#include <stdlib.h>

#define NONE DBL_MAX
#define JFN(name) JNIEXPORT jint JNICALL Java_com_lanrilix_dschartmodule_DSChartIndicator_##name
typedef jdoubleArray JA;

enum { SUCCESS = 1, CALCFAIL = -1, NEGATIVEVALUE = -2, ILLEGALTERM = -3, ILLEGALSIGNAL = -4,
       ILLEGALK = -5, OVERTERM = -6, NULLPOINTER = -7 };

/* ------------------------------------------------------------------ Java arrays */

typedef struct { JNIEnv *env; int n; JA a[12]; double *p[12]; int w[12]; } Pins;

static double *pin(Pins *s, JA a, int write, int *len)
{
    double *p;
    *len = 0;
    if (a == NULL) return NULL;
    *len = (*s->env)->GetArrayLength(s->env, a);
    p = (*s->env)->GetDoubleArrayElements(s->env, a, NULL);
    if (p == NULL) return NULL;
    s->a[s->n] = a; s->p[s->n] = p; s->w[s->n] = write; s->n++;
    return p;
}

/* Releases every pinned array (outputs and work buffers are copied back) and returns r. */
static int done(Pins *s, int r)
{
    while (s->n > 0) {
        s->n--;
        (*s->env)->ReleaseDoubleArrayElements(s->env, s->a[s->n], s->p[s->n], s->w[s->n] ? 0 : JNI_ABORT);
    }
    return r;
}

/* Marks the first m points of an output (as far as it reaches) as having no value. */
static void blank(double *o, int len, int m)
{
    if (o == NULL) return;
    for (int i = 0; i < m && i < len; i++) o[i] = NONE;
}

/* ------------------------------------------------------------------ moving averages */

typedef struct { int k, n; double prev, m; } Avg;

static Avg avg_new(int k, int n)
{
    Avg a;
    a.k = (k == 'E' || k == 'A' || k == 'W' || k == 'G' || k == 'T' || k == 'M') ? k : 'S';
    a.n = n; a.prev = NONE; a.m = 0;
    return a;
}

static Avg avg_load(int k, int n, const double *b) { Avg a = avg_new(k, n); a.prev = b[0]; a.m = b[1]; return a; }
static void avg_save(const Avg *a, double *b) { b[0] = a->prev; b[1] = a->m; }

/* Average of the n values w[0..n-1] (w[n-1] newest); NONE if one of them has no value. */
static double win_avg(int k, const double *w, int n)
{
    double s = 0, ws = 0;
    for (int i = 0; i < n; i++) {
        double v = w[i], f = 1;
        if (v == NONE) return NONE;
        if (k == 'W') f = i + 1;
        else if (k == 'T') f = (i + 1 < n - i) ? i + 1 : n - i;
        else if (k == 'G') { if (v <= 0) return NONE; v = log(v); }
        s += f * v; ws += f;
    }
    return k == 'G' ? exp(s / ws) : s / ws;
}

/* Average at x[t]; x[t-n+1..t] must be readable when t >= n-1. */
static double avg_step(Avg *a, const double *x, int t)
{
    int n = a->n;
    if (a->k == 'E' || a->k == 'M' || a->k == 'A') {
        if (x[t] == NONE) return NONE;
        if (a->prev == NONE) {
            double v = t >= n - 1 ? win_avg('S', x + t - n + 1, n) : NONE;
            if (v != NONE) { a->prev = v; a->m = n; }
            return v;
        }
        if (a->k == 'A') { a->prev = (a->prev * a->m + x[t]) / (a->m + 1); a->m += 1; }
        else a->prev += (x[t] - a->prev) * (a->k == 'E' ? 2.0 / (n + 1) : 1.0 / n);
        return a->prev;
    }
    return t >= n - 1 ? win_avg(a->k, x + t - n + 1, n) : NONE;
}

/* Full pass of one average over x[0..cnt-1]; the state at bar cnt-2 goes to save (if any). */
static void avg_run(Avg *a, const double *x, double *y, int cnt, double *save)
{
    if (save && cnt < 2) avg_save(a, save);
    for (int t = 0; t < cnt; t++) {
        y[t] = avg_step(a, x, t);
        if (save && t == cnt - 2) avg_save(a, save);
    }
}

/* ------------------------------------------------------------------ window helpers */

static double hh(const double *v, int t, int n) { double r = v[t]; for (int i = t - n + 1; i < t; i++) if (v[i] > r) r = v[i]; return r; }
static double ll(const double *v, int t, int n) { double r = v[t]; for (int i = t - n + 1; i < t; i++) if (v[i] < r) r = v[i]; return r; }

/* Population standard deviation of w[0..n-1] about its mean. */
static double sdev(const double *w, int n)
{
    double s = 0, q = 0;
    for (int i = 0; i < n; i++) s += w[i];
    s /= n;
    for (int i = 0; i < n; i++) q += (w[i] - s) * (w[i] - s);
    return sqrt(q / n);
}

/* Least-squares line through (i, w[i]), i = 0..n-1: returns the slope, r2 gets R squared. */
static double regress(const double *w, int n, double *r2)
{
    double si = 0, sy = 0, sii = 0, siy = 0, syy = 0, dx, dy;
    for (int i = 0; i < n; i++) { si += i; sy += w[i]; sii += (double)i * i; siy += i * w[i]; syy += w[i] * w[i]; }
    dx = n * sii - si * si; dy = n * syy - sy * sy;
    if (r2) *r2 = (dx > 0 && dy > 0) ? (n * siy - si * sy) * (n * siy - si * sy) / (dx * dy) : 0;
    return dx > 0 ? (n * siy - si * sy) / dx : 0;
}

/* Common checks: the number of points written is count (mode 0) or 1 (mode 1); every input
   must then hold count values (mode 0) and every output m values. */
#define POINTS(mode, cnt) ((mode) ? 1 : (cnt))

/* ------------------------------------------------------------------ getMA */

JFN(getMA)(JNIEnv *env, jclass c, jchar kind, JA jin, JA jout, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int li, lo, lb;
    double *in = pin(&s, jin, 0, &li), *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt);
    if (!in || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || lb < 2 || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    if (mode) {
        Avg a = avg_load(kind, n, buf);
        out[0] = avg_step(&a, in, li - 1);
    } else {
        Avg a = avg_new(kind, n);
        avg_run(&a, in, out, cnt, buf);
    }
    if (kind == 'G')
        for (int i = 0; i < (mode ? li : cnt); i++) if (in[i] <= 0) return done(&s, NEGATIVEVALUE);
    return done(&s, n > (mode ? li : cnt) ? OVERTERM : SUCCESS);
}

/* ------------------------------------------------------------------ MA based bands */

/* Middle line (an average of kind k) and the deviation of the last n prices for the band
   natives; mode 1 continues the average from buf. */
static int band_mid(int k, const double *in, int li, double *mid, double *dev, double *buf, int n, int cnt, int mode)
{
    if (mode) {
        Avg a = avg_load(k, n, buf);
        mid[0] = avg_step(&a, in, li - 1);
        dev[0] = li >= n ? sdev(in + li - n, n) : NONE;
        return 1;
    }
    Avg a = avg_new(k, n);
    avg_run(&a, in, mid, cnt, buf);
    for (int t = 0; t < cnt; t++) dev[t] = t >= n - 1 ? sdev(in + t - n + 1, n) : NONE;
    return cnt;
}

/* Shared entry for getBOLLINGERBAND (k = multiplier), getENVELOPE (rate in %) and getBANDWIDTH. */
enum { BOLL, ENV, BW };

static jint bands(JNIEnv *env, int what, jchar kind, JA jin, JA jup, JA jlow, JA jmid, JA jbuf, int n, double k, int cnt, int mode)
{
    Pins s = { env }; int li, lu, ll_ = 0, lm = 0, lb;
    double *in = pin(&s, jin, 0, &li), *up = pin(&s, jup, 1, &lu);
    double *low = jlow ? pin(&s, jlow, 1, &ll_) : NULL, *mid = jmid ? pin(&s, jmid, 1, &lm) : NULL;
    double *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt), r;
    double *mv, *dv;
    if (!in || !up || !buf || (what != BW && (!low || !mid))) { blank(up, lu, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(up, lu, m); blank(low, ll_, m); blank(mid, lm, m); return done(&s, ILLEGALTERM); }
    if (lu < m || (what != BW && (ll_ < m || lm < m)) || lb < 2 || (!mode && li < cnt) || li < 1)
        { blank(up, lu, m); return done(&s, OVERTERM); }
    mv = malloc(sizeof(double) * m); dv = malloc(sizeof(double) * m);
    if (!mv || !dv) { free(mv); free(dv); return done(&s, CALCFAIL); }
    band_mid(kind, in, li, mv, dv, buf, n, cnt, mode);
    for (int t = 0; t < m; t++) {
        double md = mv[t], d = dv[t], hi = NONE, lo = NONE;
        if (md != NONE && d != NONE) {
            if (what == ENV) { hi = md * (1 + k / 100); lo = md * (1 - k / 100); }
            else { hi = md + k * d; lo = md - k * d; }
        }
        if (what == BW) up[t] = (hi != NONE && md != 0) ? (hi - lo) / md * 100 : NONE;
        else { up[t] = hi; low[t] = lo; mid[t] = md; }
    }
    free(mv); free(dv);
    r = n > (mode ? li : cnt) ? OVERTERM : SUCCESS;
    return done(&s, r);
}

JFN(getBOLLINGERBAND)(JNIEnv *env, jclass c, jchar kind, JA in, JA up, JA low, JA mid, JA buf, JA buf2, jint n, jdouble k, jint cnt, jint start, jint mode)
{
    return bands(env, BOLL, kind, in, up, low, mid, buf, n, k, cnt, mode);
}

JFN(getENVELOPE)(JNIEnv *env, jclass c, jchar kind, JA in, JA up, JA low, JA mid, JA buf, jint n, jdouble rate, jint cnt, jint start, jint mode)
{
    return bands(env, ENV, kind, in, up, low, mid, buf, n, rate, cnt, mode);
}

JFN(getBANDWIDTH)(JNIEnv *env, jclass c, jchar kind, JA in, JA out, JA buf1, JA buf2, jint n, jdouble k, jint cnt, jint start, jint mode)
{
    return bands(env, BW, kind, in, out, NULL, NULL, buf1, n, k, cnt, mode);
}

/* Price / average x 100. */
JFN(getDISPARITY)(JNIEnv *env, jclass c, jchar kind, JA jin, JA jout, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int li, lo, lb;
    double *in = pin(&s, jin, 0, &li), *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt);
    if (!in || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || lb < 2 || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    Avg a = mode ? avg_load(kind, n, buf) : avg_new(kind, n);
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        double v = avg_step(&a, in, i);
        out[t] = (v != NONE && v != 0) ? in[i] / v * 100 : NONE;
        if (!mode && t == cnt - 2) avg_save(&a, buf);
    }
    return done(&s, n > (mode ? li : cnt) ? OVERTERM : SUCCESS);
}

/* Box: middle = average of the price; the lines above and below lie one deviation away.
   getBOXOLD measures the last n prices against the current middle value. */
JFN(getBOXOLD)(JNIEnv *env, jclass c, jchar kind, JA jin, JA jup, JA jmid, JA jlow, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int li, lu, lm, ll_, lb;
    double *in = pin(&s, jin, 0, &li), *up = pin(&s, jup, 1, &lu), *mid = pin(&s, jmid, 1, &lm);
    double *low = pin(&s, jlow, 1, &ll_), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt);
    if (!in || !up || !mid || !low || !buf) return done(&s, NULLPOINTER);
    if (n <= 0) { blank(up, lu, m); blank(mid, lm, m); blank(low, ll_, m); return done(&s, ILLEGALTERM); }
    if (lu < m || lm < m || ll_ < m || lb < 2 || (!mode && li < cnt) || li < 1) return done(&s, OVERTERM);
    Avg a = mode ? avg_load(kind, n, buf) : avg_new(kind, n);
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        double md = avg_step(&a, in, i), q = 0;
        if (!mode && t == cnt - 2) avg_save(&a, buf);
        mid[t] = md; up[t] = low[t] = NONE;
        if (md == NONE || i < n - 1) continue;
        for (int j = i - n + 1; j <= i; j++) q += (in[j] - md) * (in[j] - md);
        q = sqrt(q / n);
        up[t] = md + q; low[t] = md - q;
    }
    return done(&s, n > (mode ? li : cnt) ? OVERTERM : SUCCESS);
}

/* getBOXNEW measures the last n2 prices each against its own middle value. buf keeps the average
   state (0,1) and the n1-1 prices before the last bar (2..), because a mode 1 call brings only a
   window of n2+1 prices and the n2+1 middle values that go with them (the new one is written to
   the last slot of mid). */
JFN(getBOXNEW)(JNIEnv *env, jclass c, jchar kind, JA jin, JA jup, JA jmid, JA jlow, JA jbuf, jint n1, jint n2, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int li, lu, lm, ll_, lb;
    double *in = pin(&s, jin, 0, &li), *up = pin(&s, jup, 1, &lu), *mid = pin(&s, jmid, 1, &lm);
    double *low = pin(&s, jlow, 1, &ll_), *buf = pin(&s, jbuf, 1, &lb);
    if (!in || !up || !mid || !low || !buf) return done(&s, NULLPOINTER);
    if (n1 <= 0 || n2 <= 0) { if (!mode) { blank(up, lu, cnt); blank(mid, lm, cnt); blank(low, ll_, cnt); } return done(&s, ILLEGALTERM); }
    if (lb < n1 + 1 || li < 1 || (!mode && (li < cnt || lu < cnt || lm < cnt || ll_ < cnt)) || (mode && lm < li))
        return done(&s, OVERTERM);
    if (mode) {
        double *w = malloc(sizeof(double) * n1), q = 0;
        if (!w) return done(&s, CALCFAIL);
        for (int j = 0; j < n1 - 1; j++) w[j] = buf[2 + j];
        w[n1 - 1] = in[li - 1];
        Avg a = avg_load(kind, n1, buf);
        mid[li - 1] = avg_step(&a, w, n1 - 1);
        free(w);
        up[0] = low[0] = NONE;
        if (li < n2) return done(&s, OVERTERM);
        for (int j = li - n2; j < li; j++) {
            if (mid[j] == NONE) return done(&s, SUCCESS);
            q += (in[j] - mid[j]) * (in[j] - mid[j]);
        }
        q = sqrt(q / n2);
        up[0] = mid[li - 1] + q; low[0] = mid[li - 1] - q;
        return done(&s, SUCCESS);
    }
    Avg a = avg_new(kind, n1);
    avg_run(&a, in, mid, cnt, buf);
    for (int j = 0; j < n1 - 1; j++) { int i = cnt - n1 + j; buf[2 + j] = i >= 0 ? in[i] : NONE; }
    for (int t = 0; t < cnt; t++) {
        double q = 0;
        up[t] = low[t] = NONE;
        if (t < n2 - 1) continue;
        int ok = 1;
        for (int j = t - n2 + 1; j <= t && ok; j++) {
            if (mid[j] == NONE) ok = 0;
            else q += (in[j] - mid[j]) * (in[j] - mid[j]);
        }
        if (!ok) continue;
        q = sqrt(q / n2);
        up[t] = mid[t] + q; low[t] = mid[t] - q;
    }
    return done(&s, n1 + n2 - 1 > cnt ? OVERTERM : SUCCESS);
}

/* Volume oscillator: (short average - long average) / long average x 100; method 1 gives the
   plain difference. The two average states go to buf1 and buf2. */
JFN(getVO)(JNIEnv *env, jclass c, jchar kind, JA jin, JA jout, JA jb1, JA jb2, jint method, jint n1, jint n2, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int li, lo, l1, l2;
    double *in = pin(&s, jin, 0, &li), *out = pin(&s, jout, 1, &lo), *b1 = pin(&s, jb1, 1, &l1), *b2 = pin(&s, jb2, 1, &l2);
    int m = POINTS(mode, cnt);
    if (!in || !out || !b1 || !b2) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n1 <= 0 || n2 <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || l1 < 2 || l2 < 2 || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    Avg a1 = mode ? avg_load(kind, n1, b1) : avg_new(kind, n1);
    Avg a2 = mode ? avg_load(kind, n2, b2) : avg_new(kind, n2);
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        double v1 = avg_step(&a1, in, i), v2 = avg_step(&a2, in, i);
        if (v1 == NONE || v2 == NONE) out[t] = NONE;
        else if (method == 1) out[t] = v1 - v2;
        else out[t] = v2 != 0 ? (v1 - v2) / v2 * 100 : NONE;
        if (!mode && t == cnt - 2) { avg_save(&a1, b1); avg_save(&a2, b2); }
    }
    return done(&s, SUCCESS);
}

/* ------------------------------------------------------------------ exponential families */

/* DEMA (2 E1 - E2), TEMA (3 E1 - 3 E2 + E3), TRIX (% change of E3) and MACD (E short - E long)
   share this: buf holds the averages' states at bar count-2, two slots each; a mode 1 call
   brings the last bar's price in in[0]. */
enum { DEMA, TEMA, TRIX, MACD };

static jint expo(JNIEnv *env, int what, JA jin, JA jout, JA jbuf, int n, int n2, int cnt, int mode)
{
    Pins s = { env }; int li, lo, lb;
    double *in = pin(&s, jin, 0, &li), *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt), na = (what == TEMA || what == TRIX) ? 3 : 2;
    double *e1 = NULL, *e2 = NULL;
    if (!in || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0 || (what == MACD && n2 <= 0)) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || lb < 2 * na || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }

    Avg a[3];
    a[2] = avg_new('E', n);
    for (int j = 0; j < na; j++)
        a[j] = mode ? avg_load('E', (what == MACD && j == 1) ? n2 : n, buf + 2 * j) : avg_new('E', (what == MACD && j == 1) ? n2 : n);
    if (!mode) {
        e1 = malloc(sizeof(double) * cnt); e2 = malloc(sizeof(double) * cnt);
        if (!e1 || !e2) { free(e1); free(e2); return done(&s, CALCFAIL); }
        if (cnt < 2) for (int j = 0; j < na; j++) avg_save(&a[j], buf + 2 * j);
    }
    for (int t = 0; t < m; t++) {
        double v1, v2, v3 = NONE, p3 = a[2].prev, r = NONE;
        if (mode) {
            double x = in[0];       /* DEMA and TEMA callers fill only the first slot */
            v1 = avg_step(&a[0], &x, 0);
            if (what == MACD) v2 = avg_step(&a[1], &x, 0);
            else v2 = avg_step(&a[1], &v1, 0);
            if (na == 3) v3 = avg_step(&a[2], &v2, 0);
        } else {
            e1[t] = v1 = avg_step(&a[0], in, t);
            e2[t] = v2 = what == MACD ? avg_step(&a[1], in, t) : avg_step(&a[1], e1, t);
            if (na == 3) v3 = avg_step(&a[2], e2, t);
            if (t == cnt - 2) for (int j = 0; j < na; j++) avg_save(&a[j], buf + 2 * j);
        }
        switch (what) {
        case DEMA: if (v1 != NONE && v2 != NONE) r = 2 * v1 - v2; break;
        case TEMA: if (v1 != NONE && v2 != NONE && v3 != NONE) r = 3 * v1 - 3 * v2 + v3; break;
        case TRIX: if (v3 != NONE && p3 != NONE && p3 != 0) r = (v3 - p3) / p3 * 100; break;
        case MACD: if (v1 != NONE && v2 != NONE) r = v1 - v2; break;
        }
        out[t] = r;
    }
    free(e1); free(e2);
    return done(&s, SUCCESS);
}

JFN(getDEMA)(JNIEnv *env, jclass c, JA in, JA out, JA buf, jint n, jint cnt, jint start, jint mode) { return expo(env, DEMA, in, out, buf, n, 0, cnt, mode); }
JFN(getTEMA)(JNIEnv *env, jclass c, JA in, JA out, JA buf, jint n, jint cnt, jint start, jint mode) { return expo(env, TEMA, in, out, buf, n, 0, cnt, mode); }
JFN(getTRIX)(JNIEnv *env, jclass c, JA in, JA out, JA buf, jint n, jint cnt, jint start, jint mode) { return expo(env, TRIX, in, out, buf, n, 0, cnt, mode); }
JFN(getMACD)(JNIEnv *env, jclass c, JA in, JA out, JA buf, jint nShort, jint nLong, jint cnt, jint start, jint mode) { return expo(env, MACD, in, out, buf, nShort, nLong, cnt, mode); }

/* out[i] = a[i] - b[i] for start <= i < end (the MACD oscillator bars). */
JFN(getOSCILLATOR)(JNIEnv *env, jclass c, JA ja, JA jb, JA jout, jint start, jint end)
{
    Pins s = { env }; int la, lb, lo;
    double *a = pin(&s, ja, 0, &la), *b = pin(&s, jb, 0, &lb), *out = pin(&s, jout, 1, &lo);
    if (!a || !b || !out) return done(&s, NULLPOINTER);
    if (start < 0 || end > la || end > lb || end > lo) return done(&s, OVERTERM);
    for (int i = start; i < end; i++) out[i] = (a[i] != NONE && b[i] != NONE) ? a[i] - b[i] : NONE;
    return done(&s, SUCCESS);
}

/* SONAR: (E_t - E_{t-n2}) / E_{t-n2} x 100 with E the n1 exponential average. buf keeps
   E at bars count-1-n2 .. count-2. */
JFN(getSONAR)(JNIEnv *env, jclass c, JA jin, JA jout, JA jbuf, jint method, jint n1, jint n2, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int li, lo, lb;
    double *in = pin(&s, jin, 0, &li), *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt);
    if (!in || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n1 <= 0 || n2 <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || lb < n2 || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    Avg a = avg_new('E', n1);
    if (mode) {
        double e, b = buf[0];
        a.prev = buf[n2 - 1]; a.m = n1;
        e = avg_step(&a, in, li - 1);
        out[0] = (e != NONE && b != NONE && b != 0) ? (e - b) / b * 100 : NONE;
        return done(&s, SUCCESS);
    }
    double *e = malloc(sizeof(double) * cnt);
    if (!e) return done(&s, CALCFAIL);
    for (int t = 0; t < cnt; t++) {
        double b;
        e[t] = avg_step(&a, in, t);
        b = t >= n2 ? e[t - n2] : NONE;
        out[t] = (e[t] != NONE && b != NONE && b != 0) ? (e[t] - b) / b * 100 : NONE;
    }
    for (int j = 0; j < n2; j++) { int i = cnt - 1 - n2 + j; buf[j] = i >= 0 ? e[i] : NONE; }
    free(e);
    return done(&s, SUCCESS);
}

/* Chaikin oscillator: E(n1) - E(n2) of the accumulation/distribution line.
   buf: 0 = A/D at bar count-2, 1..2 and 3..4 = the two average states. */
JFN(getCO)(JNIEnv *env, jclass c, JA jh, JA jl, JA jc, JA jv, JA jout, JA jbuf, jint n1, jint n2, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lc, lv, lo, lb;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *cl = pin(&s, jc, 0, &lc), *v = pin(&s, jv, 0, &lv);
    double *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt), li = lh;
    if (!h || !l || !cl || !v || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n1 <= 0 || n2 <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (ll_ < li) li = ll_;
    if (lc < li) li = lc;
    if (lv < li) li = lv;
    if (lo < m || lb < 5 || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    double *ad = mode ? NULL : malloc(sizeof(double) * cnt), prev = mode ? buf[0] : 0;
    if (!mode && !ad) return done(&s, CALCFAIL);
    Avg a1 = mode ? avg_load('E', n1, buf + 1) : avg_new('E', n1);
    Avg a2 = mode ? avg_load('E', n2, buf + 3) : avg_new('E', n2);
    if (!mode && cnt < 2) { buf[0] = 0; avg_save(&a1, buf + 1); avg_save(&a2, buf + 3); }
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        double r = h[i] - l[i], x = prev + (r > 0 ? ((cl[i] - l[i]) - (h[i] - cl[i])) / r * v[i] : 0), e1, e2;
        if (mode) { e1 = avg_step(&a1, &x, 0); e2 = avg_step(&a2, &x, 0); }
        else { ad[t] = x; e1 = avg_step(&a1, ad, t); e2 = avg_step(&a2, ad, t); }
        out[t] = (e1 != NONE && e2 != NONE) ? e1 - e2 : NONE;
        if (!mode && t == cnt - 2) { buf[0] = x; avg_save(&a1, buf + 1); avg_save(&a2, buf + 3); }
        prev = x;
    }
    free(ad);
    return done(&s, SUCCESS);
}

/* ------------------------------------------------------------------ Wilder families */

/* RSI: 100 x average gain / (average gain + average loss); the averages are Wilder's, or
   exponential for kind 'E'. buf: 0..1 gain and 2..3 loss average states. */
JFN(getRSI)(JNIEnv *env, jclass c, jchar kind, JA jin, JA jout, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int li, lo, lb;
    double *in = pin(&s, jin, 0, &li), *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt), k = kind == 'E' ? 'E' : 'M';
    if (!in || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || lb < 4 || (!mode && li < cnt) || (mode && li < 2)) { blank(out, lo, m); return done(&s, OVERTERM); }
    Avg au = mode ? avg_load(k, n, buf) : avg_new(k, n), ad = mode ? avg_load(k, n, buf + 2) : avg_new(k, n);
    double *u = NULL, *d = NULL;
    if (!mode) {
        u = malloc(sizeof(double) * cnt); d = malloc(sizeof(double) * cnt);
        if (!u || !d) { free(u); free(d); return done(&s, CALCFAIL); }
        if (cnt < 2) { avg_save(&au, buf); avg_save(&ad, buf + 2); }
    }
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        double gu, gd, x = i > 0 ? in[i] - in[i - 1] : NONE;
        if (mode) {
            double pu = x > 0 ? x : 0, pd = x < 0 ? -x : 0;
            gu = avg_step(&au, &pu, 0); gd = avg_step(&ad, &pd, 0);
        } else {
            u[t] = x == NONE ? NONE : (x > 0 ? x : 0);
            d[t] = x == NONE ? NONE : (x < 0 ? -x : 0);
            gu = avg_step(&au, u, t); gd = avg_step(&ad, d, t);
            if (t == cnt - 2) { avg_save(&au, buf); avg_save(&ad, buf + 2); }
        }
        out[t] = (gu == NONE || gd == NONE) ? NONE : (gu + gd > 0 ? 100 * gu / (gu + gd) : 50);
    }
    free(u); free(d);
    return done(&s, n >= cnt ? OVERTERM : SUCCESS);
}

/* True range of bar i against the close before it. */
static double trange(const double *h, const double *l, const double *c, int i)
{
    double hi = h[i] > c[i - 1] ? h[i] : c[i - 1], lo = l[i] < c[i - 1] ? l[i] : c[i - 1];
    return hi - lo;
}

/* ATR: Wilder's average of the true range (first value at bar n). buf: 0..1 average state. */
JFN(getATR)(JNIEnv *env, jclass c, JA jh, JA jl, JA jc, JA jout, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lc, lo, lb;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *cl = pin(&s, jc, 0, &lc);
    double *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt), li = lh < ll_ ? (lh < lc ? lh : lc) : (ll_ < lc ? ll_ : lc);
    if (!h || !l || !cl || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || lb < 2 || (!mode && li < cnt) || (mode && li < 2)) { blank(out, lo, m); return done(&s, OVERTERM); }
    if (mode) {
        Avg a = avg_load('M', n, buf);
        double tr = trange(h, l, cl, li - 1);
        out[0] = avg_step(&a, &tr, 0);
        return done(&s, SUCCESS);
    }
    double *tr = malloc(sizeof(double) * cnt);
    if (!tr) return done(&s, CALCFAIL);
    for (int t = 0; t < cnt; t++) tr[t] = t > 0 ? trange(h, l, cl, t) : NONE;
    Avg a = avg_new('M', n);
    avg_run(&a, tr, out, cnt, buf);
    free(tr);
    return done(&s, n >= cnt ? OVERTERM : SUCCESS);
}

/* DMI: +DI and -DI over n bars (Wilder). buf: states of the true range, +DM and -DM averages. */
JFN(getDMI)(JNIEnv *env, jclass c, JA jh, JA jl, JA jc, JA jp, JA jm, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lc, lp, lm, lb;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *cl = pin(&s, jc, 0, &lc);
    double *pdi = pin(&s, jp, 1, &lp), *mdi = pin(&s, jm, 1, &lm), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt), li = lh < ll_ ? (lh < lc ? lh : lc) : (ll_ < lc ? ll_ : lc);
    if (!h || !l || !cl || !pdi || !mdi || !buf) return done(&s, NULLPOINTER);
    if (n <= 0) { blank(pdi, lp, m); blank(mdi, lm, m); return done(&s, ILLEGALTERM); }
    if (lp < m || lm < m || lb < 6 || (!mode && li < cnt) || (mode && li < 2)) return done(&s, OVERTERM);
    Avg at = mode ? avg_load('M', n, buf) : avg_new('M', n);
    Avg ap = mode ? avg_load('M', n, buf + 2) : avg_new('M', n);
    Avg am = mode ? avg_load('M', n, buf + 4) : avg_new('M', n);
    double *w = malloc(sizeof(double) * 3 * (mode ? 1 : cnt));
    if (!w) return done(&s, CALCFAIL);
    double *tr = w, *pm = w + (mode ? 1 : cnt), *mm = w + 2 * (mode ? 1 : cnt);
    if (!mode && cnt < 2) { avg_save(&at, buf); avg_save(&ap, buf + 2); avg_save(&am, buf + 4); }
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t, j = mode ? 0 : t;
        if (i > 0) {
            double up = h[i] - h[i - 1], dn = l[i - 1] - l[i];
            tr[j] = trange(h, l, cl, i);
            pm[j] = (up > dn && up > 0) ? up : 0;
            mm[j] = (dn > up && dn > 0) ? dn : 0;
        } else tr[j] = pm[j] = mm[j] = NONE;
        double vt = avg_step(&at, tr, j), vp = avg_step(&ap, pm, j), vm = avg_step(&am, mm, j);
        if (vt == NONE) pdi[t] = mdi[t] = NONE;
        else { pdi[t] = vt > 0 ? 100 * vp / vt : 0; mdi[t] = vt > 0 ? 100 * vm / vt : 0; }
        if (!mode && t == cnt - 2) { avg_save(&at, buf); avg_save(&ap, buf + 2); avg_save(&am, buf + 4); }
    }
    free(w);
    return done(&s, SUCCESS);
}

/* ADX: Wilder's n average of DX = 100 |+DI - -DI| / (+DI + -DI). buf: 0..1 average state. */
JFN(getADX)(JNIEnv *env, jclass c, JA jp, JA jm, JA jout, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lp, lm, lo, lb;
    double *p = pin(&s, jp, 0, &lp), *mi = pin(&s, jm, 0, &lm), *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt);
    if (!p || !mi || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || lb < 2 || (!mode && (lp < cnt || lm < cnt)) || lp < 1 || lm < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    double *dx = malloc(sizeof(double) * m);
    if (!dx) return done(&s, CALCFAIL);
    for (int t = 0; t < m; t++) {
        int i = mode ? lp - 1 : t;
        double a = p[i], b = mi[i];
        dx[t] = (a == NONE || b == NONE) ? NONE : (a + b > 0 ? 100 * fabs(a - b) / (a + b) : 0);
    }
    Avg a = mode ? avg_load('M', n, buf) : avg_new('M', n);
    if (mode) out[0] = avg_step(&a, dx, 0);
    else avg_run(&a, dx, out, cnt, buf);
    free(dx);
    return done(&s, SUCCESS);
}

/* ADXR: (ADX_t + ADX_{t-n}) / 2. */
JFN(getADXR)(JNIEnv *env, jclass c, JA jin, JA jout, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int li, lo;
    double *in = pin(&s, jin, 0, &li), *out = pin(&s, jout, 1, &lo);
    int m = POINTS(mode, cnt);
    if (!in || !out) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        out[t] = (i >= n && in[i] != NONE && in[i - n] != NONE) ? (in[i] + in[i - n]) / 2 : NONE;
    }
    return done(&s, SUCCESS);
}

/* ------------------------------------------------------------------ window indicators */

/* CCI: (TP - SMA(TP)) / (0.015 x mean deviation), TP = (H+L+C)/3.
   buf keeps the n-1 typical prices before the last bar (a mode 1 call brings only the last bar). */
JFN(getCCI)(JNIEnv *env, jclass c, JA jh, JA jl, JA jc, JA jout, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lc, lo, lb;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *cl = pin(&s, jc, 0, &lc);
    double *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt), li = lh < ll_ ? (lh < lc ? lh : lc) : (ll_ < lc ? ll_ : lc);
    if (!h || !l || !cl || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || lb < n - 1 || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    int len = mode ? n : cnt;
    double *tp = malloc(sizeof(double) * len);
    if (!tp) return done(&s, CALCFAIL);
    if (mode) {
        for (int j = 0; j < n - 1; j++) tp[j] = buf[j];
        tp[n - 1] = (h[li - 1] + l[li - 1] + cl[li - 1]) / 3;
    } else {
        for (int t = 0; t < cnt; t++) tp[t] = (h[t] + l[t] + cl[t]) / 3;
        for (int j = 0; j < n - 1; j++) { int i = cnt - n + j; buf[j] = i >= 0 ? tp[i] : NONE; }
    }
    for (int t = 0; t < m; t++) {
        int i = mode ? n - 1 : t;
        double sm, md = 0;
        out[t] = NONE;
        if (i < n - 1 || (sm = win_avg('S', tp + i - n + 1, n)) == NONE) continue;
        for (int j = i - n + 1; j <= i; j++) md += fabs(tp[j] - sm);
        md /= n;
        out[t] = md > 0 ? (tp[i] - sm) / (0.015 * md) : 0;
    }
    free(tp);
    return done(&s, n > cnt ? OVERTERM : SUCCESS);
}

/* Fast %K: 100 (C - lowest low) / (highest high - lowest low) over n bars. */
static double fastk(const double *h, const double *l, const double *c, int i, int n, double *num, double *den)
{
    double lo = ll(l, i, n), d = hh(h, i, n) - lo;
    if (num) { *num = c[i] - lo; *den = d; }
    return d > 0 ? 100 * (c[i] - lo) / d : 0;
}

JFN(getSTOCHFAST)(JNIEnv *env, jclass c, JA jh, JA jl, JA jc, JA jout, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lc, lo;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *cl = pin(&s, jc, 0, &lc), *out = pin(&s, jout, 1, &lo);
    int m = POINTS(mode, cnt), li = lh < ll_ ? (lh < lc ? lh : lc) : (ll_ < lc ? ll_ : lc);
    if (!h || !l || !cl || !out) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(out, lo, m); return done(&s, ILLEGALK); }
    if (lo < m || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        out[t] = i >= n - 1 ? fastk(h, l, cl, i, n, NULL, NULL) : NONE;
    }
    return done(&s, n > cnt ? OVERTERM : SUCCESS);
}

/* Slow %K: 100 x sum of (C - lowest low) / sum of (highest high - lowest low) over n2 bars of
   the n1 fast stochastic. buf2 / buf3 keep those two terms for the n2-1 bars before the last. */
JFN(getSTOCHSLOW)(JNIEnv *env, jclass c, JA jh, JA jl, JA jc, JA jout, JA jb1, JA jb2, JA jb3, jint n1, jint n2, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lc, lo, l2, l3;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *cl = pin(&s, jc, 0, &lc), *out = pin(&s, jout, 1, &lo);
    double *b2 = pin(&s, jb2, 1, &l2), *b3 = pin(&s, jb3, 1, &l3);
    int m = POINTS(mode, cnt), li = lh < ll_ ? (lh < lc ? lh : lc) : (ll_ < lc ? ll_ : lc);
    if (!h || !l || !cl || !out || !b2 || !b3) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n1 <= 0) { blank(out, lo, m); return done(&s, ILLEGALK); }
    if (n2 <= 0) { blank(out, lo, m); return done(&s, ILLEGALSIGNAL); }
    if (lo < m || l2 < n2 - 1 || l3 < n2 - 1 || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    int len = mode ? n2 : cnt;
    double *num = malloc(sizeof(double) * 2 * len), *den;
    if (!num) return done(&s, CALCFAIL);
    den = num + len;
    if (mode) {
        for (int j = 0; j < n2 - 1; j++) { num[j] = b2[j]; den[j] = b3[j]; }
        num[n2 - 1] = den[n2 - 1] = NONE;
        if (li >= n1) fastk(h, l, cl, li - 1, n1, num + n2 - 1, den + n2 - 1);
    } else {
        for (int t = 0; t < cnt; t++) {
            num[t] = den[t] = NONE;
            if (t >= n1 - 1) fastk(h, l, cl, t, n1, num + t, den + t);
        }
        for (int j = 0; j < n2 - 1; j++) { int i = cnt - n2 + j; b2[j] = i >= 0 ? num[i] : NONE; b3[j] = i >= 0 ? den[i] : NONE; }
    }
    for (int t = 0; t < m; t++) {
        int i = mode ? n2 - 1 : t;
        double sn = 0, sd = 0;
        out[t] = NONE;
        if (i < n2 - 1) continue;
        int ok = 1;
        for (int j = i - n2 + 1; j <= i; j++) { if (num[j] == NONE) ok = 0; else { sn += num[j]; sd += den[j]; } }
        if (ok) out[t] = sd > 0 ? 100 * sn / sd : 0;
    }
    free(num);
    return done(&s, n1 + n2 - 1 > cnt ? OVERTERM : SUCCESS);
}

/* Stateless window indicators of one price array: LRS (regression slope), R squared, sigma
   ((price - mean) / standard deviation), price ROC (% change over n bars, method 1: difference)
   and RCI (Spearman rank correlation of dates and prices, x 100). */
enum { LRS, RSQ, SIGMA, PROC, RCI };

static double window_value(int what, const double *x, int i, int n, int method, double *rank)
{
    if (what == PROC) {
        if (i < n) return NONE;
        if (method == 1) return x[i] - x[i - n];
        return x[i - n] != 0 ? (x[i] - x[i - n]) / x[i - n] * 100 : NONE;
    }
    if (i < n - 1) return NONE;
    const double *w = x + i - n + 1;
    if (what == LRS) return regress(w, n, NULL);
    if (what == RSQ) { double r2; regress(w, n, &r2); return r2; }
    if (what == SIGMA) {
        double sd = sdev(w, n), mean = 0;
        for (int j = 0; j < n; j++) mean += w[j];
        mean /= n;
        return sd > 0 ? (x[i] - mean) / sd : 0;
    }
    /* RCI: date rank 1 = newest; price rank 1 = highest, ties share the mean rank. */
    double d2 = 0;
    for (int j = 0; j < n; j++) {
        int above = 0, same = 0;
        for (int k = 0; k < n; k++) { if (w[k] > w[j]) above++; else if (w[k] == w[j]) same++; }
        rank[j] = above + (same + 1) / 2.0;
        d2 += (n - j - rank[j]) * (n - j - rank[j]);
    }
    return (1 - 6 * d2 / ((double)n * ((double)n * n - 1))) * 100;
}

static jint window_native(JNIEnv *env, int what, JA jin, JA jout, JA jbuf, int n, int method, int cnt, int mode)
{
    Pins s = { env }; int li, lo, lb = 0;
    double *in = pin(&s, jin, 0, &li), *out = pin(&s, jout, 1, &lo), *buf = jbuf ? pin(&s, jbuf, 1, &lb) : NULL;
    int m = POINTS(mode, cnt);
    if (!in || !out || (what == RCI && !buf)) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0 || ((what == LRS || what == RSQ || what == RCI) && n < 2)) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || (what == RCI && lb < n) || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    for (int t = 0; t < m; t++) out[t] = window_value(what, in, mode ? li - 1 : t, n, method, buf);
    return done(&s, n > cnt ? OVERTERM : SUCCESS);
}

JFN(getLRS)(JNIEnv *env, jclass c, JA in, JA out, JA buf, jint n, jint cnt, jint start, jint mode) { return window_native(env, LRS, in, out, buf, n, 0, cnt, mode); }
JFN(getRSQUARED)(JNIEnv *env, jclass c, JA in, JA out, JA buf, jint n, jint cnt, jint start, jint mode) { return window_native(env, RSQ, in, out, buf, n, 0, cnt, mode); }
JFN(getSIGMA)(JNIEnv *env, jclass c, JA in, JA out, JA buf, jint n, jint cnt, jint start, jint mode) { return window_native(env, SIGMA, in, out, buf, n, 0, cnt, mode); }
JFN(getPROC)(JNIEnv *env, jclass c, JA in, JA out, jint n, jint method, jint cnt, jint start, jint mode) { return window_native(env, PROC, in, out, NULL, n, method, cnt, mode); }
JFN(getRCI)(JNIEnv *env, jclass c, JA in, JA out, JA buf, jint n, jint cnt, jint start, jint mode) { return window_native(env, RCI, in, out, buf, n, 0, cnt, mode); }

/* Psychological line: % of the last n bars that closed above the close before.
   buf keeps the up flags (1/0) of the n-1 bars before the last. */
JFN(getPSYCHOLOGY)(JNIEnv *env, jclass c, JA jin, JA jout, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int li, lo, lb;
    double *in = pin(&s, jin, 0, &li), *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt);
    if (!in || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || lb < n - 1 || (!mode && li < cnt) || (mode && li < 2)) { blank(out, lo, m); return done(&s, OVERTERM); }
    if (mode) {
        double up = in[li - 1] > in[li - 2];
        for (int j = 0; j < n - 1; j++) { if (buf[j] == NONE) { out[0] = NONE; return done(&s, SUCCESS); } up += buf[j]; }
        out[0] = 100 * up / n;
        return done(&s, SUCCESS);
    }
    for (int t = 0; t < cnt; t++) {
        double up = 0;
        if (t < n) { out[t] = NONE; continue; }
        for (int j = t - n + 1; j <= t; j++) up += in[j] > in[j - 1];
        out[t] = 100 * up / n;
    }
    for (int j = 0; j < n - 1; j++) { int i = cnt - n + j; buf[j] = i >= 1 ? (in[i] > in[i - 1]) : NONE; }
    return done(&s, n >= cnt ? OVERTERM : SUCCESS);
}

/* Price channel: highest high and lowest low of the last n bars. */
JFN(getCHANNEL)(JNIEnv *env, jclass c, JA jh, JA jl, JA jup, JA jlow, JA jbuf, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lu, lw;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *up = pin(&s, jup, 1, &lu), *low = pin(&s, jlow, 1, &lw);
    int m = POINTS(mode, cnt), li = lh < ll_ ? lh : ll_;
    if (!h || !l || !up || !low) return done(&s, NULLPOINTER);
    if (n <= 0) { blank(up, lu, m); blank(low, lw, m); return done(&s, ILLEGALTERM); }
    if (lu < m || lw < m || (!mode && li < cnt) || li < 1) return done(&s, OVERTERM);
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        up[t] = i >= n - 1 ? hh(h, i, n) : NONE;
        low[t] = i >= n - 1 ? ll(l, i, n) : NONE;
    }
    return done(&s, n > cnt ? OVERTERM : SUCCESS);
}

/* Money flow index over n bars: 100 x positive flow / (positive + negative flow), the flow of a
   bar being TP x volume, counted positive when TP rose. w1, w2 and w3 receive each bar's positive
   flow, negative flow and TP (as long as the bars of the call: count, or the window). */
JFN(getMFI)(JNIEnv *env, jclass c, JA jh, JA jl, JA jc, JA jv, JA jout, JA jw1, JA jw2, JA jw3, jint n, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lc, lv, lo, l1, l2, l3;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *cl = pin(&s, jc, 0, &lc), *v = pin(&s, jv, 0, &lv);
    double *out = pin(&s, jout, 1, &lo), *pos = pin(&s, jw1, 1, &l1), *neg = pin(&s, jw2, 1, &l2), *tp = pin(&s, jw3, 1, &l3);
    int m = POINTS(mode, cnt), li = lh;
    if (!h || !l || !cl || !v || !out || !pos || !neg || !tp) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (n <= 0) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (ll_ < li) li = ll_;
    if (lc < li) li = lc;
    if (lv < li) li = lv;
    int bars = mode ? li : cnt;
    if (lo < m || li < bars || l1 < bars || l2 < bars || l3 < bars || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    for (int i = 0; i < bars; i++) {
        tp[i] = (h[i] + l[i] + cl[i]) / 3;
        pos[i] = neg[i] = 0;
        if (i > 0 && tp[i] > tp[i - 1]) pos[i] = tp[i] * v[i];
        if (i > 0 && tp[i] < tp[i - 1]) neg[i] = tp[i] * v[i];
    }
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        double sp = 0, sn = 0;
        if (i < n) { out[t] = NONE; continue; }
        for (int j = i - n + 1; j <= i; j++) { sp += pos[j]; sn += neg[j]; }
        out[t] = sp + sn > 0 ? 100 * sp / (sp + sn) : 50;
    }
    return done(&s, n >= cnt ? OVERTERM : SUCCESS);
}

/* On-balance volume (0 at the first bar). buf[0] keeps the value at bar count-2. */
JFN(getOBV)(JNIEnv *env, jclass c, JA jc, JA jv, JA jout, JA jbuf, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lc, lv, lo, lb;
    double *cl = pin(&s, jc, 0, &lc), *v = pin(&s, jv, 0, &lv), *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt), li = lc < lv ? lc : lv;
    if (!cl || !v || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (lo < m || lb < 1 || (!mode && li < cnt) || (mode && li < 2)) { blank(out, lo, m); return done(&s, OVERTERM); }
    double obv = mode ? buf[0] : 0;
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        if (i > 0) obv += cl[i] > cl[i - 1] ? v[i] : (cl[i] < cl[i - 1] ? -v[i] : 0);
        if (!mode && t == cnt - 2) buf[0] = obv;
        out[t] = obv;
    }
    return done(&s, SUCCESS);
}

/* Parabolic SAR (Wilder) with acceleration step and maximum. The trend starts long when the
   second bar's up move is not smaller than its down move. buf keeps SAR, extreme point,
   acceleration and trend (1 long, 0 short) after bar count-2; a mode 1 call brings the last
   three highs and lows. */
JFN(getPSAR)(JNIEnv *env, jclass c, JA jh, JA jl, JA jout, JA jbuf, jdouble step, jdouble max, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lo, lb;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lb);
    int m = POINTS(mode, cnt), li = lh < ll_ ? lh : ll_;
    if (!h || !l || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (step <= 0 || max < step) { blank(out, lo, m); return done(&s, ILLEGALTERM); }
    if (lo < m || lb < 4 || (!mode && li < cnt) || (mode && li < 3)) { blank(out, lo, m); return done(&s, OVERTERM); }
    double sar = buf[0], ep = buf[1], af = buf[2];
    int lng = buf[3] != 0;
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        if (i == 0) { out[t] = NONE; continue; }
        if (i == 1) {
            lng = h[1] - h[0] >= l[0] - l[1];
            sar = lng ? (l[0] < l[1] ? l[0] : l[1]) : (h[0] > h[1] ? h[0] : h[1]);
            ep = lng ? (h[0] > h[1] ? h[0] : h[1]) : (l[0] < l[1] ? l[0] : l[1]);
            af = step;
        } else {
            double ns = sar + af * (ep - sar);
            if (lng) {
                if (ns > l[i - 1]) ns = l[i - 1];
                if (ns > l[i - 2]) ns = l[i - 2];
                if (l[i] < ns) { lng = 0; ns = ep; ep = l[i]; af = step; }
                else if (h[i] > ep) { ep = h[i]; af = af + step > max ? max : af + step; }
            } else {
                if (ns < h[i - 1]) ns = h[i - 1];
                if (ns < h[i - 2]) ns = h[i - 2];
                if (h[i] > ns) { lng = 1; ns = ep; ep = h[i]; af = step; }
                else if (l[i] < ep) { ep = l[i]; af = af + step > max ? max : af + step; }
            }
            sar = ns;
        }
        out[t] = sar;
        if (!mode && t == cnt - 2) { buf[0] = sar; buf[1] = ep; buf[2] = af; buf[3] = lng; }
    }
    return done(&s, SUCCESS);
}

/* Zigzag: turning points where the price reversed by at least pct % from the last extreme; the
   last extreme is drawn as a provisional point. out gets the points (other bars keep what the
   caller put there), w1 / w2 the high / low turning points. */
JFN(getZigZag)(JNIEnv *env, jclass c, JA jh, JA jl, JA jout, JA jw1, JA jw2, JA jw3, jdouble pct, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lo, l1, l2;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *out = pin(&s, jout, 1, &lo);
    double *w1 = pin(&s, jw1, 1, &l1), *w2 = pin(&s, jw2, 1, &l2);
    if (!h || !l || !out || !w1 || !w2) return done(&s, NULLPOINTER);
    if (pct <= 0) return done(&s, ILLEGALTERM);
    if (mode || lh < cnt || ll_ < cnt || lo < cnt || l1 < cnt || l2 < cnt || cnt < 1) return done(&s, OVERTERM);
    double r = pct / 100;
    int trend = 0, hi = 0, lw = 0;              /* trend: 1 up, -1 down, 0 not yet known */
    for (int i = 1; i < cnt; i++) {
        if (trend >= 0 && h[i] > h[hi]) hi = i;
        if (trend <= 0 && l[i] < l[lw]) lw = i;
        if (trend == 0) {
            if (h[hi] >= l[lw] * (1 + r) && lw < hi) { trend = 1; out[lw] = w2[lw] = l[lw]; }
            else if (l[lw] <= h[hi] * (1 - r) && hi < lw) { trend = -1; out[hi] = w1[hi] = h[hi]; }
        } else if (trend > 0 && l[i] <= h[hi] * (1 - r)) {
            out[hi] = w1[hi] = h[hi]; trend = -1; lw = i;
        } else if (trend < 0 && h[i] >= l[lw] * (1 + r)) {
            out[lw] = w2[lw] = l[lw]; trend = 1; hi = i;
        }
    }
    if (trend > 0) out[hi] = h[hi];
    if (trend < 0) out[lw] = l[lw];
    return done(&s, SUCCESS);
}

/* Volume power: 100 x buy volume / sell volume, summed from the first bar of each date.
   buf keeps the two sums and the date of bar count-2. */
JFN(getVOLUMEPOWER)(JNIEnv *env, jclass c, JA jd, JA jb, JA js, JA jout, JA jbuf, jint method, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int ld, lb_, ls, lo, lbuf;
    double *d = pin(&s, jd, 0, &ld), *b = pin(&s, jb, 0, &lb_), *se = pin(&s, js, 0, &ls);
    double *out = pin(&s, jout, 1, &lo), *buf = pin(&s, jbuf, 1, &lbuf);
    int m = POINTS(mode, cnt), li = ld < lb_ ? (ld < ls ? ld : ls) : (lb_ < ls ? lb_ : ls);
    if (!d || !b || !se || !out || !buf) { blank(out, lo, m); return done(&s, NULLPOINTER); }
    if (lo < m || lbuf < 3 || (!mode && li < cnt) || li < 1) { blank(out, lo, m); return done(&s, OVERTERM); }
    double sb = mode ? buf[0] : 0, ss = mode ? buf[1] : 0, pd = mode ? buf[2] : NONE;
    for (int t = 0; t < m; t++) {
        int i = mode ? li - 1 : t;
        if (d[i] != pd) sb = ss = 0;
        sb += b[i]; ss += se[i]; pd = d[i];
        out[t] = ss > 0 ? 100 * sb / ss : NONE;
        if (!mode && t == cnt - 2) { buf[0] = sb; buf[1] = ss; buf[2] = pd; }
    }
    return done(&s, SUCCESS);
}

/* Ichimoku: conversion (n1) and base (n2) lines are mid points of the highest high and lowest
   low; leading span 1 (their mean) and span 2 (the n4 mid point) are drawn n3-1 bars ahead; the
   lagging span is the close drawn n5-1 bars back. */
JFN(getILMOK)(JNIEnv *env, jclass c, JA jh, JA jl, JA jc, JA jcv, JA jbs, JA js1, JA js2, JA jlag, JA jbuf,
              jint n1, jint n2, jint n3, jint n4, jint n5, jint cnt, jint start, jint mode)
{
    Pins s = { env }; int lh, ll_, lc, l0, l1, l2, l3, l4;
    double *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_), *cl = pin(&s, jc, 0, &lc);
    double *cv = pin(&s, jcv, 1, &l0), *bs = pin(&s, jbs, 1, &l1), *s1 = pin(&s, js1, 1, &l2), *s2 = pin(&s, js2, 1, &l3), *lag = pin(&s, jlag, 1, &l4);
    int li = lh < ll_ ? (lh < lc ? lh : lc) : (ll_ < lc ? ll_ : lc);
    if (!h || !l || !cl || !cv || !bs || !s1 || !s2) return done(&s, NULLPOINTER);
    if (n1 <= 0 || n2 <= 0 || n3 <= 0 || n4 <= 0 || n5 <= 0) return done(&s, ILLEGALTERM);
    if ((!mode && li < cnt) || li < 1) return done(&s, OVERTERM);
    if (mode) {
        int i = li - 1;
        double a = i >= n1 - 1 ? (hh(h, i, n1) + ll(l, i, n1)) / 2 : NONE;
        double b = i >= n2 - 1 ? (hh(h, i, n2) + ll(l, i, n2)) / 2 : NONE;
        cv[0] = a; bs[0] = b;
        s1[0] = (a != NONE && b != NONE) ? (a + b) / 2 : NONE;
        s2[0] = i >= n4 - 1 ? (hh(h, i, n4) + ll(l, i, n4)) / 2 : NONE;
        if (lag) lag[0] = cl[i];
        return done(&s, SUCCESS);
    }
    for (int j = 0; j < n3 - 1 && j < l2 && j < l3; j++) s1[j] = s2[j] = NONE;
    for (int t = 0; t < cnt; t++) {
        double a = t >= n1 - 1 ? (hh(h, t, n1) + ll(l, t, n1)) / 2 : NONE;
        double b = t >= n2 - 1 ? (hh(h, t, n2) + ll(l, t, n2)) / 2 : NONE;
        int k = t + n3 - 1;
        if (t < l0) cv[t] = a;
        if (t < l1) bs[t] = b;
        if (k < l2) s1[k] = (a != NONE && b != NONE) ? (a + b) / 2 : NONE;
        if (k < l3) s2[k] = t >= n4 - 1 ? (hh(h, t, n4) + ll(l, t, n4)) / 2 : NONE;
        if (lag && t - n5 + 1 >= 0 && t - n5 + 1 < l4) lag[t - n5 + 1] = cl[t];
    }
    return done(&s, SUCCESS);
}

/* ------------------------------------------------------------------ price lines */

/* (High + Low) / 2 over count bars. */
JFN(getMedianPrice)(JNIEnv *env, jclass c, JA jout, JA jh, JA jl, jint cnt)
{
    Pins s = { env }; int lo, lh, ll_;
    double *out = pin(&s, jout, 1, &lo), *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_);
    if (!out || !h || !l) { blank(out, lo, cnt); return done(&s, NULLPOINTER); }
    if (lo < cnt || lh < cnt || ll_ < cnt) return done(&s, OVERTERM);
    for (int i = 0; i < cnt; i++) out[i] = (h[i] + l[i]) / 2;
    return done(&s, SUCCESS);
}

/* (High + Low + 2 Close) / 4 over count bars. */
JFN(getWeightedClose)(JNIEnv *env, jclass c, JA jout, JA jc, JA jh, JA jl, jint cnt)
{
    Pins s = { env }; int lo, lc, lh, ll_;
    double *out = pin(&s, jout, 1, &lo), *cl = pin(&s, jc, 0, &lc), *h = pin(&s, jh, 0, &lh), *l = pin(&s, jl, 0, &ll_);
    if (!out || !cl || !h || !l) { blank(out, lo, cnt); return done(&s, NULLPOINTER); }
    if (lo < cnt || lc < cnt || lh < cnt || ll_ < cnt) return done(&s, OVERTERM);
    for (int i = 0; i < cnt; i++) out[i] = (h[i] + l[i] + 2 * cl[i]) / 4;
    return done(&s, SUCCESS);
}
