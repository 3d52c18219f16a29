/*
 * Stand-in for the sensor maker's native engine library "mood-regulation" (loaded by
 * cn.talvizo.jxb.mind.engine.Engine): only the native methods the app declares, computed from what
 * the sensor sends and from the resource packs. The five-chess AI natives are in ai.c.
 *
 * Sensor frames (sensor -> engine, PsychologyDevice.dataReceived): ASCII lines ending in '\n'
 * ('\r' is ignored); a line may arrive split over several notifications, or several in one.
 *   SN:<serial>          serial number (DeviceUtils.getSerialNumber, getDeviceId bytes 0..29)
 *   VER:<a>.<b>.<c>.<d>  firmware version (DeviceUtils.getVersion = a<<24 | b<<16 | c<<8 | d)
 *   HW:<major>.<minor>   hardware version (getDeviceId()[31] and [30])
 *   BAT:<percent>        battery level, reported as a BATTERY event
 *   RR:<ms>              one beat: the interval since the previous beat
 * Engine -> sensor (PsychologyDevice.write): "SN?\n" at the handshake (connectionStateChange(true))
 * when no serial is known; the sensor answers with its SN (and VER, HW) lines and the handshake
 * waits up to 3 s for SN. A disconnect forgets serial and versions.
 *
 * Resource packs (initMind reads every <dataPath>/mind/<name>.pk and <dataPath>/game/<name>.pk,
 * reloadResource one file again): UTF-8 text, an entry a line, fields split by spaces (names hold
 * none), '#' lines are comments.
 *   PROGRAM <name> <type> <seconds>   setMindProgram(name): the result's programType and the length
 *                                     (0: the app stops it; else it ends by itself, flag OVER)
 *   MUSIC <program|*> <table> <subtype> <name> <seconds>
 *                                     a track of that program (* for all): table 0 music,
 *                                     1 background sound, 2 guide voice
 *   SENSOR <path> <gain>              loadSensorFile(path): PSY_STATE intParam1 is <gain>, or the
 *                                     recent SDNN in ms (at most 150) when <gain> is 0
 *
 * Program time is the sensor's time: the sum of the beat intervals received after the handshake
 * while the program runs (so a run or test that feeds beats advances it). With no sensor connected
 * it follows CLOCK_MONOTONIC in 1 s steps. setMind(3, percent) seeks within a program's length.
 *
 * Events (getNativeEvent; times in ms of program time; figures x100 where the app divides):
 *   ENGINE 0        (length, time, 2 playing / 3 paused / 4 stopped), programs with a length only:
 *                   at start, pause, resume, seek, each advance and at the end
 *   PSY_STATE 1     (relaxation 0..100 from RMSSD, gain or SDNN, time) each good beat
 *   ERROR 2         -1000 at the first beat after start or after a loss; while connected and
 *                   running, no beat for 5 s: -1002 if none came since start, else -1001;
 *                   -19 when the link drops while running
 *   PSY_CHART 3     (time, RR, 1) each beat: one pulse
 *   HRV 6           (time) every 10th good beat once 16 are at hand; figures via getHrvData
 *   HEART_RATE 7    (time, heart rate x100) each good beat
 *   MUSICS 10       (1, table, name) when setMusic or the end of a track switches
 *   DATABASE 11     at stop0 or at a program's end; getTrainingResult is false under 30 s
 *   BATTERY 12      (percent) each BAT line
 *   HRV_VALIDATION 14  (good beats share x100, 1 if this beat was abnormal, good beats) each beat
 *                   while setMind(9) is 1
 * A good beat is 250..2500 ms and within 30% of the mean of the last 8 good beats.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <unistd.h>

#define PI 3.14159265358979323846
enum { EV_ENGINE = 0, EV_PSY = 1, EV_ERROR = 2, EV_CHART = 3, EV_HRV = 6, EV_HR = 7,
       EV_MUSICS = 10, EV_RESULT = 11, EV_BATTERY = 12, EV_HRV_VALID = 14 };

typedef struct { int type, p0, p1, p2; char s[128]; } Event;
typedef struct { char prog[64], sub[64], name[128]; int table, secs, file; } Track;
typedef struct { char name[64], type[64]; int secs, file; } Program;
typedef struct { char path[128]; int gain, file; } SensorFile;
typedef struct { int hr, nn50, nn100, rrmax, rrmin, rrsum, sdnn, rmssd, time, pw[5]; } Hrv;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static Event *q; /* a ring that grows: no event is dropped */
static int qcap, qhead, qlen, unlocked, lasterr;

static char root[512], packs[16][600];
static int npacks, ntracks, nprogs, nsfiles;
static Track tracks[256];
static Program progs[32];
static SensorFile sfiles[32];

static int connected, version, hw[2], rxlen;
static char serial[64], rx[256];

static char program[64], user[64], sel[3][128];
static int run, gain, plist[64], nplist, cur, mode[3], mkeys[32], mvals[32], nm, win[64], nwin;
static long long start_epoch, prog_ms, track_ms;
static double last_beat, last_tick;
static int sig, had_beat, lost_sent;
static struct { int n, total, nd, nn50, rrmin, rrmax, prev, ncourse, app_score;
                double sum, sum2, sumd2, hr, relax, stress, course; } ses;
static Hrv hrv;
static struct { int ok, flag, hr, stress, relax, resistance, stability, score, hrvvalid;
                long long start, end; char prog[64], type[64], data[9][24]; } res;

static double now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000.0 + t.tv_nsec / 1e6;
}

static int clampi(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

static void cpy(char *d, const char *s, size_t n) {
    size_t i = 0;
    for (; i + 1 < n && s[i]; i++) d[i] = s[i];
    d[i] = 0;
}

/* No libm: the build links only pthread. */
static double dsqrt(double v) {
    double r = v > 1 ? v : 1;
    if (v <= 0) return 0;
    for (int i = 0; i < 64; i++) r = (r + v / r) / 2;
    return r;
}

static double dcos(double x) { /* x in [-pi, pi] */
    double t = 1, s = 1;
    for (int i = 1; i < 15; i++) { t *= -x * x / ((2 * i - 1) * (2 * i)); s += t; }
    return s;
}

static void emit(int type, int p0, int p1, int p2, const char *s) {
    if (qlen == qcap) {
        Event *n = malloc(sizeof(Event) * (qcap ? qcap * 2 : 256));
        for (int i = 0; i < qlen; i++) n[i] = q[(qhead + i) % qcap];
        free(q);
        q = n; qhead = 0; qcap = qcap ? qcap * 2 : 256;
    }
    Event *e = &q[(qhead + qlen++) % qcap];
    e->type = type; e->p0 = p0; e->p1 = p1; e->p2 = p2;
    cpy(e->s, s ? s : "", sizeof e->s);
    if (type == EV_ERROR) lasterr = p0;
    pthread_cond_broadcast(&cv);
}

static int mget(int type) {
    for (int i = 0; i < nm; i++) if (mkeys[i] == type) return mvals[i];
    return 0;
}

static void mset(int type, int value) {
    int i = 0;
    while (i < nm && mkeys[i] != type) i++;
    if (i == nm) { if (nm == 32) return; nm++; }
    mkeys[i] = type; mvals[i] = value;
}

static void jstr(JNIEnv *env, jstring js, char *buf, size_t size) {
    buf[0] = 0;
    if (!js) return;
    const char *c = (*env)->GetStringUTFChars(env, js, NULL);
    cpy(buf, c, size);
    (*env)->ReleaseStringUTFChars(env, js, c);
}

/* Fields are set by name; one the holder lacks is skipped. */
static jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    if (!f) (*env)->ExceptionClear(env);
    return f;
}

static void setI(JNIEnv *env, jobject o, const char *name, int v) {
    jfieldID f = fid(env, o, name, "I");
    if (f) (*env)->SetIntField(env, o, f, v);
}

static void setJ(JNIEnv *env, jobject o, const char *name, long long v) {
    jfieldID f = fid(env, o, name, "J");
    if (f) (*env)->SetLongField(env, o, f, v);
}

static void setS(JNIEnv *env, jobject o, const char *name, const char *v) {
    jfieldID f = fid(env, o, name, "Ljava/lang/String;");
    if (f) (*env)->SetObjectField(env, o, f, (*env)->NewStringUTF(env, v));
}

static void throwx(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

/* ---- resource packs ---- */

static Program *find_prog(const char *name) {
    for (int i = 0; i < nprogs; i++) if (!strcmp(progs[i].name, name)) return &progs[i];
    return NULL;
}

static int prog_len(void) {
    Program *p = find_prog(program);
    return p ? p->secs * 1000 : 0;
}

static int of_program(const Track *t, int table) {
    return t->table == table && (!strcmp(t->prog, "*") || !strcmp(t->prog, program));
}

static void rebuild_playlist(void) {
    nplist = cur = 0;
    for (int i = 0; i < ntracks && nplist < 64; i++)
        if (of_program(&tracks[i], 0)) plist[nplist++] = i;
}

static int load_pack(const char *path) {
    int f = 0;
    while (f < npacks && strcmp(packs[f], path)) f++;
    if (f == npacks) { if (npacks == 16) return -1; cpy(packs[npacks++], path, 600); }
    int j = 0; /* drop what this file gave before */
    for (int i = 0; i < ntracks; i++) if (tracks[i].file != f) tracks[j++] = tracks[i];
    ntracks = j; j = 0;
    for (int i = 0; i < nprogs; i++) if (progs[i].file != f) progs[j++] = progs[i];
    nprogs = j; j = 0;
    for (int i = 0; i < nsfiles; i++) if (sfiles[i].file != f) sfiles[j++] = sfiles[i];
    nsfiles = j;
    FILE *in = fopen(path, "r");
    if (!in) return -1;
    char line[512], a[4][128];
    int n1, n2;
    while (fgets(line, sizeof line, in)) {
        if (sscanf(line, "PROGRAM %63s %63s %d", a[0], a[1], &n1) == 3 && nprogs < 32) {
            Program *p = &progs[nprogs++];
            cpy(p->name, a[0], 64); cpy(p->type, a[1], 64);
            p->secs = n1; p->file = f;
        } else if (sscanf(line, "MUSIC %63s %d %63s %127s %d", a[0], &n1, a[1], a[2], &n2) == 5
                   && ntracks < 256) {
            Track *t = &tracks[ntracks++];
            cpy(t->prog, a[0], 64); cpy(t->sub, a[1], 64);
            cpy(t->name, a[2], 128);
            t->table = n1; t->secs = n2; t->file = f;
        } else if (sscanf(line, "SENSOR %127s %d", a[0], &n1) == 2 && nsfiles < 32) {
            cpy(sfiles[nsfiles].path, a[0], 128);
            sfiles[nsfiles].gain = n1; sfiles[nsfiles++].file = f;
        }
    }
    fclose(in);
    return 0;
}

static int cmpstr(const void *a, const void *b) { return strcmp(a, b); }

static void load_dir(const char *sub) {
    char dir[600], names[32][256];
    int n = 0;
    snprintf(dir, sizeof dir, "%s/%s", root, sub);
    DIR *d = opendir(dir);
    if (!d) return;
    struct dirent *e;
    while ((e = readdir(d)) && n < 32) {
        size_t l = strlen(e->d_name);
        if (l > 3 && l < 256 && !strcmp(e->d_name + l - 3, ".pk")) strcpy(names[n++], e->d_name);
    }
    closedir(d);
    qsort(names, n, sizeof names[0], cmpstr);
    for (int i = 0; i < n; i++) {
        char path[900];
        snprintf(path, sizeof path, "%s/%.255s", dir, names[i]);
        load_pack(path);
    }
}

/* ---- training ---- */

static void engine_state(int state) {
    int len = prog_len();
    if (len) emit(EV_ENGINE, len, (int)prog_ms, state, NULL);
}

static void switched(int table, const char *name) { emit(EV_MUSICS, 1, table, 0, name); }

static void start_training(void) {
    memset(&ses, 0, sizeof ses);
    ses.app_score = -1;
    prog_ms = track_ms = 0;
    start_epoch = time(NULL);
    sig = had_beat = lost_sent = nwin = 0; /* a session judges its beats by its own */
    last_beat = last_tick = now_ms();
}

static void music_start(void) {
    track_ms = 0;
    if (nplist) switched(0, tracks[plist[cur]].name);
    engine_state(2);
}

static void figures(int *hr, int *relax, int *stress, int *stab, int *sdnn, int *rmssd) {
    int n = ses.n;
    double mean = n ? ses.sum / n : 0;
    *sdnn = n ? (int)dsqrt(ses.sum2 / n - mean * mean) : 0;
    *rmssd = ses.nd ? (int)dsqrt(ses.sumd2 / ses.nd) : 0;
    *hr = n ? (int)(ses.hr / n) : 0;
    *relax = n ? (int)(ses.relax * 100 / n) : 0;
    *stress = n ? (int)(ses.stress * 100 / n) : 0;
    *stab = clampi(*sdnn * 5 / 4, 0, 100) * 100;
}

static void finish(int flag) {
    int len = prog_len(), hr, relax, stress, stab, sdnn, rmssd;
    Program *p = find_prog(program);
    figures(&hr, &relax, &stress, &stab, &sdnn, &rmssd);
    res.ok = prog_ms >= 30000;
    res.flag = flag;
    res.start = start_epoch;
    res.end = start_epoch + prog_ms / 1000;
    res.hr = hr; res.relax = relax; res.stress = stress; res.stability = stab;
    res.resistance = (stab + 10000 - stress) / 2;
    if (mget(8)) /* MIND_TYPE_SENSOR_SCORE: the engine scores; relaxation for programs with a
                    length (music), else fatigue (tests) */
        res.score = len ? relax : clampi(hr / 100 - 55 + (100 - stab / 100) / 2, 0, 100) * 100;
    else
        res.score = ses.app_score >= 0 ? ses.app_score : 0;
    res.hrvvalid = ses.total ? ses.n * 10000 / ses.total : 0;
    cpy(res.prog, program, 64);
    cpy(res.type, p ? p->type : program, 64);
    int d[9] = { ses.n, ses.n ? (int)(ses.sum / ses.n) : 0, sdnn, rmssd, ses.nn50, ses.rrmin,
                 ses.rrmax, ses.ncourse ? (int)(ses.course / ses.ncourse) : 0, (int)(prog_ms / 1000) };
    for (int i = 0; i < 9; i++) snprintf(res.data[i], 24, "%d", d[i]);
    engine_state(4);
    run = 0;
    emit(EV_RESULT, flag, 0, 0, NULL);
}

static void next_track(void) {
    track_ms = 0;
    if (mode[0] == 2 || !nplist) return; /* loop: the same track again */
    if (mode[0] == 1 && nplist > 1) cur = (cur + 1 + rand() % (nplist - 1)) % nplist;
    else cur = (cur + 1) % nplist;
    switched(0, tracks[plist[cur]].name);
}

static void advance(long long ms) {
    int len = prog_len();
    if (run != 1) return;
    prog_ms += ms;
    track_ms += ms;
    if (nplist && tracks[plist[cur]].secs && track_ms >= tracks[plist[cur]].secs * 1000LL)
        next_track();
    if (len && prog_ms >= len) { prog_ms = len; finish(1); }
    else engine_state(2);
}

static void compute_hrv(void) {
    int n = nwin;
    double mean = 0, var = 0, d2 = 0, x[64], pw[4] = { 0 };
    memset(&hrv, 0, sizeof hrv);
    hrv.rrmin = 100000;
    for (int i = 0; i < n; i++) {
        mean += win[i];
        hrv.rrmax = win[i] > hrv.rrmax ? win[i] : hrv.rrmax;
        hrv.rrmin = win[i] < hrv.rrmin ? win[i] : hrv.rrmin;
        if (i) {
            int d = abs(win[i] - win[i - 1]);
            d2 += (double)d * d;
            hrv.nn50 += d > 50;
            hrv.nn100 += d > 100;
        }
    }
    hrv.rrsum = (int)mean;
    mean /= n;
    for (int i = 0; i < n; i++) { x[i] = win[i] - mean; var += x[i] * x[i]; }
    hrv.hr = (int)(6000000 / mean);
    hrv.sdnn = (int)dsqrt(var / n);
    hrv.rmssd = (int)dsqrt(d2 / (n - 1));
    /* Spectrum of the beat series taken as evenly spaced at the mean interval; bands in Hz:
       ultra low < 0.04, low < 0.15, medium < 0.25, high above. */
    for (int k = 1; k <= n / 2; k++) {
        double re = 0, im = 0, f = k * 1000.0 / (n * mean);
        for (int i = 0; i < n; i++) {
            double a = 2 * PI * ((k * i) % n) / n, b;
            if (a > PI) a -= 2 * PI;
            b = a - PI / 2;
            if (b < -PI) b += 2 * PI;
            re += x[i] * dcos(a);
            im += x[i] * dcos(b);
        }
        pw[f < 0.04 ? 0 : f < 0.15 ? 1 : f < 0.25 ? 2 : 3] += 2 * (re * re + im * im) / ((double)n * n);
    }
    for (int i = 0; i < 4; i++) { hrv.pw[i + 1] = (int)pw[i]; hrv.pw[0] += (int)pw[i]; }
    if (hrv.pw[0] < 1) hrv.pw[0] = 1;
    hrv.time = (int)prog_ms;
}

static void beat(int rr) {
    int good = rr >= 250 && rr <= 2500;
    if (good && nwin >= 3) {
        int m = nwin < 8 ? nwin : 8;
        double mean = 0;
        for (int i = nwin - m; i < nwin; i++) mean += win[i];
        mean /= m;
        good = rr > mean * 0.7 && rr < mean * 1.3;
    }
    if (good) {
        if (nwin == 64) memmove(win, win + 1, 63 * sizeof(int)), nwin--;
        win[nwin++] = rr;
    }
    if (run != 1) return;
    last_beat = now_ms();
    lost_sent = 0;
    had_beat = 1;
    if (sig != 1) { sig = 1; emit(EV_ERROR, -1000, 0, 0, NULL); }
    ses.total++;
    emit(EV_CHART, (int)prog_ms, rr, 1, NULL);
    if (good) {
        int m = nwin < 8 ? nwin : 8, w = nwin < 32 ? nwin : 32;
        double mean = 0, wm = 0, var = 0, d2 = 0;
        for (int i = nwin - m; i < nwin; i++) mean += win[i];
        mean /= m;
        for (int i = nwin - w; i < nwin; i++) wm += win[i];
        wm /= w;
        for (int i = nwin - w; i < nwin; i++) {
            var += (win[i] - wm) * (win[i] - wm);
            if (i > nwin - w) d2 += (double)(win[i] - win[i - 1]) * (win[i] - win[i - 1]);
        }
        int hr = (int)(6000000 / mean), sdnn = (int)dsqrt(var / w);
        int rmssd = w > 1 ? (int)dsqrt(d2 / (w - 1)) : 0;
        int relax = clampi(2 * (rmssd - 10), 0, 100);
        int stress = clampi((100 - relax) * 7 / 10 + clampi(hr / 100 - 50, 0, 60) / 2, 0, 100);
        ses.n++; ses.sum += rr; ses.sum2 += (double)rr * rr;
        ses.hr += hr; ses.relax += relax; ses.stress += stress;
        ses.rrmin = ses.rrmin && ses.rrmin < rr ? ses.rrmin : rr;
        ses.rrmax = ses.rrmax > rr ? ses.rrmax : rr;
        if (ses.prev) {
            int d = rr - ses.prev;
            ses.sumd2 += (double)d * d; ses.nd++; ses.nn50 += abs(d) > 50;
        }
        ses.prev = rr;
        emit(EV_HR, (int)prog_ms, hr, 0, NULL);
        emit(EV_PSY, relax, gain ? gain : clampi(sdnn, 0, 150), (int)prog_ms, NULL);
        if (ses.n % 10 == 0 && nwin >= 16) { compute_hrv(); emit(EV_HRV, (int)prog_ms, 0, 0, NULL); }
    } else {
        ses.prev = 0;
    }
    if (mget(9)) emit(EV_HRV_VALID, ses.n * 10000 / ses.total, !good, ses.n, NULL);
    if (connected) advance(rr);
}

static void frame(char *l) {
    int a, b, c, d;
    if (!strncmp(l, "SN:", 3)) {
        cpy(serial, l + 3, sizeof serial);
        pthread_cond_broadcast(&cv);
    } else if (sscanf(l, "VER:%d.%d.%d.%d", &a, &b, &c, &d) == 4) {
        version = (a & 255) << 24 | (b & 255) << 16 | (c & 255) << 8 | (d & 255);
    } else if (sscanf(l, "HW:%d.%d", &a, &b) == 2) {
        hw[0] = a; hw[1] = b;
    } else if (sscanf(l, "BAT:%d", &a) == 1) {
        emit(EV_BATTERY, clampi(a, 0, 100), 0, 0, NULL);
    } else if (sscanf(l, "RR:%d", &a) == 1 && a > 0 && a < 10000) {
        beat(a);
    }
}

/* Runs in getNativeEvent while no event waits: the clock without a sensor, and signal loss. */
static void tick(void) {
    double t = now_ms();
    if (t - last_tick >= 1000) {
        long long d = (long long)(t - last_tick);
        last_tick = t;
        if (run == 1 && !connected) advance(d);
    }
    if (run == 1 && connected && !lost_sent && t - last_beat >= 5000) {
        emit(EV_ERROR, had_beat ? -1001 : -1002, 0, 0, NULL);
        sig = 0;
        lost_sent = 1;
    }
}

/* ---- Engine ---- */

#define ENGINE(ret, name) JNIEXPORT ret JNICALL Java_cn_talvizo_jxb_mind_engine_Engine_##name

ENGINE(jint, initMind)(JNIEnv *env, jobject self, jint type, jstring path, jstring uid,
                       jint age, jboolean male) {
    pthread_mutex_lock(&mu);
    qlen = unlocked = run = gain = nplist = cur = nm = npacks = ntracks = nprogs = nsfiles = 0;
    memset(mode, 0, sizeof mode); memset(sel, 0, sizeof sel); memset(&res, 0, sizeof res);
    program[0] = 0;
    jstr(env, path, root, sizeof root);
    jstr(env, uid, user, sizeof user);
    if (root[0]) { load_dir("mind"); load_dir("game"); }
    last_tick = now_ms();
    pthread_mutex_unlock(&mu);
    return 1;
}

ENGINE(jint, reloadResource)(JNIEnv *env, jobject self, jstring path, jint type) {
    char p[600];
    jstr(env, path, p, sizeof p);
    pthread_mutex_lock(&mu);
    int r = load_pack(p);
    rebuild_playlist();
    pthread_mutex_unlock(&mu);
    return r;
}

ENGINE(void, start0)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    start_training();
    run = 1;
    music_start();
    pthread_mutex_unlock(&mu);
}

ENGINE(void, pause0)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    if (run == 1) { run = 2; engine_state(3); }
    pthread_mutex_unlock(&mu);
}

ENGINE(void, resume0)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    if (run == 2) { run = 1; last_beat = last_tick = now_ms(); engine_state(2); }
    pthread_mutex_unlock(&mu);
}

ENGINE(void, stop0)(JNIEnv *env, jobject self, jint flag) {
    pthread_mutex_lock(&mu);
    if (run) finish(flag);
    pthread_mutex_unlock(&mu);
}

ENGINE(void, close0)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    run = qlen = nplist = npacks = ntracks = nprogs = nsfiles = 0;
    pthread_mutex_unlock(&mu);
}

ENGINE(jint, getNativeEvent)(JNIEnv *env, jobject self, jobject ev) {
    Event e;
    pthread_mutex_lock(&mu);
    while (!unlocked) {
        if (!qlen) tick();
        if (qlen) break;
        struct timespec ts;
        clock_gettime(CLOCK_REALTIME, &ts);
        ts.tv_nsec += 500000000;
        if (ts.tv_nsec >= 1000000000) { ts.tv_sec++; ts.tv_nsec -= 1000000000; }
        pthread_cond_timedwait(&cv, &mu, &ts);
    }
    if (unlocked) { pthread_mutex_unlock(&mu); return -1; }
    e = q[qhead];
    qhead = (qhead + 1) % qcap;
    qlen--;
    pthread_mutex_unlock(&mu);
    setI(env, ev, "intParam0", e.p0);
    setI(env, ev, "intParam1", e.p1);
    setI(env, ev, "intParam2", e.p2);
    if (e.type == EV_MUSICS) setS(env, ev, "strParam0", e.s);
    return e.type;
}

ENGINE(void, unlockNativeEventThread)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    unlocked = 1;
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
}

ENGINE(jboolean, getHrvData)(JNIEnv *env, jobject self, jobject value, jobject power) {
    pthread_mutex_lock(&mu);
    Hrv h = hrv;
    pthread_mutex_unlock(&mu);
    setI(env, value, "heartRate", h.hr); setI(env, value, "nn50", h.nn50);
    setI(env, value, "nn100", h.nn100); setI(env, value, "rrMax", h.rrmax);
    setI(env, value, "rrMin", h.rrmin); setI(env, value, "rrRange", h.rrmax - h.rrmin);
    setI(env, value, "rrSum", h.rrsum); setI(env, value, "sdnn", h.sdnn);
    setI(env, value, "rmssd", h.rmssd);
    setI(env, power, "totalPower", h.pw[0]); setI(env, power, "ultraLowFrequencyPower", h.pw[1]);
    setI(env, power, "lowFrequencyPower", h.pw[2]);
    setI(env, power, "mediumFrequencyPower", h.pw[3]);
    setI(env, power, "highFrequencyPower", h.pw[4]); setI(env, power, "time", h.time);
    return h.pw[0] > 0;
}

ENGINE(void, setUser)(JNIEnv *env, jobject self, jstring uid, jint age, jboolean male) {
    pthread_mutex_lock(&mu);
    jstr(env, uid, user, sizeof user);
    pthread_mutex_unlock(&mu);
}

ENGINE(jint, setMind)(JNIEnv *env, jobject self, jint type, jint value) {
    pthread_mutex_lock(&mu);
    mset(type, value);
    int len = prog_len();
    if (type == 10) mode[0] = value; /* MIND_TYPE_MUSIC_PLAY_MODE */
    if (type == 3 && len && run) {   /* seek, in percent of the program */
        prog_ms = (long long)len * clampi(value, 0, 100) / 100;
        if (run == 1) advance(0); else engine_state(3);
    }
    pthread_mutex_unlock(&mu);
    return 0;
}

ENGINE(jint, readMind)(JNIEnv *env, jobject self, jint type) {
    pthread_mutex_lock(&mu);
    int v = mget(type);
    pthread_mutex_unlock(&mu);
    return v;
}

ENGINE(jboolean, getTrainingResult)(JNIEnv *env, jobject self, jobject r) {
    pthread_mutex_lock(&mu);
    __typeof__(res) c = res;
    pthread_mutex_unlock(&mu);
    if (!c.ok) return JNI_FALSE;
    setJ(env, r, "startTime", c.start); setJ(env, r, "endTime", c.end);
    setI(env, r, "finishFlag", c.flag); setS(env, r, "programName", c.prog);
    setS(env, r, "programType", c.type); setI(env, r, "heartRate", c.hr);
    setI(env, r, "stress", c.stress); setI(env, r, "relax", c.relax);
    setI(env, r, "resistance", c.resistance); setI(env, r, "stability", c.stability);
    setI(env, r, "score", c.score); setI(env, r, "hrvValid", c.hrvvalid);
    jfieldID f = fid(env, r, "sensorData", "[Ljava/lang/String;");
    if (f) {
        jobjectArray a = (*env)->NewObjectArray(env, 9, (*env)->FindClass(env, "java/lang/String"), NULL);
        for (int i = 0; i < 9; i++)
            (*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, c.data[i]));
        (*env)->SetObjectField(env, r, f, a);
    }
    return JNI_TRUE;
}

ENGINE(jint, setMindProgram)(JNIEnv *env, jobject self, jstring name) {
    char n[64];
    jstr(env, name, n, sizeof n);
    pthread_mutex_lock(&mu);
    if (strcmp(n, program)) { /* a new program starts a new training if the engine runs */
        cpy(program, n, sizeof program);
        gain = 0;
        rebuild_playlist();
        if (run) { start_training(); run = 1; music_start(); }
    }
    int r = find_prog(program) ? 0 : -1;
    pthread_mutex_unlock(&mu);
    return r;
}

/* This stand-in keeps no sensor database: there is nothing to save. */
ENGINE(jint, saveSensorDatabase)(JNIEnv *env, jobject self, jboolean flag) { return 0; }

ENGINE(jint, loadSensorFile)(JNIEnv *env, jobject self, jstring path) {
    char p[128];
    int r = -1;
    jstr(env, path, p, sizeof p);
    pthread_mutex_lock(&mu);
    gain = 0;
    for (int i = 0; i < nsfiles; i++) if (!strcmp(sfiles[i].path, p)) { gain = sfiles[i].gain; r = 0; }
    pthread_mutex_unlock(&mu);
    return r;
}

/* course: the app's running value (kept for sensorData 8); score >= 0: the final score x100. */
ENGINE(jint, setTrainingScore)(JNIEnv *env, jobject self, jint course, jint score) {
    pthread_mutex_lock(&mu);
    ses.course += course;
    ses.ncourse++;
    if (score >= 0) ses.app_score = score;
    pthread_mutex_unlock(&mu);
    return 0;
}

/* 1 stability, 2 stress, 3 relaxation, 4 heart rate of the training so far, x100. */
ENGINE(jint, getIndex)(JNIEnv *env, jobject self, jint index) {
    int v[4], sdnn, rmssd;
    pthread_mutex_lock(&mu);
    figures(&v[3], &v[2], &v[1], &v[0], &sdnn, &rmssd);
    pthread_mutex_unlock(&mu);
    return index >= 1 && index <= 4 ? v[index - 1] : 0;
}

/* No binaural tones are played here, so BINA_WAVE is never queued and there is nothing to read. */
ENGINE(jboolean, getBinaWave)(JNIEnv *env, jobject self, jobject wave) { return JNI_FALSE; }

ENGINE(jint, getLastError)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    int e = lasterr;
    pthread_mutex_unlock(&mu);
    return e;
}

/* The stand-in sensor takes no firmware. */
ENGINE(jint, firmwareUpgrade)(JNIEnv *env, jobject self) { return -1; }

/* ---- PsychologyDevice ---- */

JNIEXPORT jint JNICALL Java_cn_talvizo_jxb_mind_io_PsychologyDevice_dataReceived(
        JNIEnv *env, jobject self, jbyteArray data) {
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *b = n ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    pthread_mutex_lock(&mu);
    for (jsize i = 0; i < n; i++) {
        char c = (char)b[i];
        if (c == '\n') { rx[rxlen] = 0; frame(rx); rxlen = 0; }
        else if (c != '\r' && rxlen < (int)sizeof rx - 1) rx[rxlen++] = c;
    }
    pthread_mutex_unlock(&mu);
    if (b) (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL Java_cn_talvizo_jxb_mind_io_PsychologyDevice_connectionStateChange(
        JNIEnv *env, jobject self, jboolean isConnected, jint state) {
    pthread_mutex_lock(&mu);
    if (isConnected) {
        connected = 1;
        last_beat = last_tick = now_ms();
        lost_sent = 0;
        if (!serial[0]) { /* ask the sensor who it is, then wait for its SN line */
            pthread_mutex_unlock(&mu);
            jclass c = (*env)->GetObjectClass(env, self);
            jmethodID w = (*env)->GetMethodID(env, c, "write", "([B)I");
            jbyteArray req = (*env)->NewByteArray(env, 4);
            (*env)->SetByteArrayRegion(env, req, 0, 4, (const jbyte *)"SN?\n");
            if (w) (*env)->CallIntMethod(env, self, w, req);
            (*env)->ExceptionClear(env);
            pthread_mutex_lock(&mu);
            struct timespec ts;
            clock_gettime(CLOCK_REALTIME, &ts);
            ts.tv_sec += 3;
            while (!serial[0] && connected && pthread_cond_timedwait(&cv, &mu, &ts) != ETIMEDOUT) {}
        }
    } else {
        if (connected && run) { emit(EV_ERROR, -19, 0, 0, NULL); sig = 0; }
        connected = version = rxlen = hw[0] = hw[1] = 0;
        serial[0] = 0;
    }
    pthread_mutex_unlock(&mu);
    return state; /* the engine's state goes on unchanged */
}

/* ---- DeviceUtils ---- */

#define NO_SENSOR "cn/talvizo/jxb/mind/Exception/EngineSensorException", "no sensor connected"

JNIEXPORT jint JNICALL Java_cn_talvizo_jxb_mind_engine_DeviceUtils_getVersion(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    int v = serial[0] ? version : -1;
    pthread_mutex_unlock(&mu);
    if (v == -1) throwx(env, NO_SENSOR);
    return v;
}

JNIEXPORT jstring JNICALL Java_cn_talvizo_jxb_mind_engine_DeviceUtils_getSerialNumber(
        JNIEnv *env, jobject self) {
    char s[64];
    pthread_mutex_lock(&mu);
    memcpy(s, serial, sizeof s);
    pthread_mutex_unlock(&mu);
    if (!s[0]) { throwx(env, NO_SENSOR); return NULL; }
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jbyteArray JNICALL Java_cn_talvizo_jxb_mind_engine_DeviceUtils_getDeviceId(
        JNIEnv *env, jobject self) {
    jbyte id[32] = { 0 };
    pthread_mutex_lock(&mu);
    int ok = serial[0] != 0;
    for (int i = 0; i < 30 && serial[i]; i++) id[i] = serial[i];
    id[30] = (jbyte)hw[1];
    id[31] = (jbyte)hw[0];
    pthread_mutex_unlock(&mu);
    if (!ok) { throwx(env, NO_SENSOR); return NULL; }
    jbyteArray a = (*env)->NewByteArray(env, 32);
    (*env)->SetByteArrayRegion(env, a, 0, 32, id);
    return a;
}

/* ---- MusicControl ---- */

#define MUSIC(ret, name) JNIEXPORT ret JNICALL Java_cn_talvizo_jxb_mind_music_MusicControl_##name

MUSIC(jint, getMode)(JNIEnv *env, jobject self, jint table) {
    return table >= 0 && table < 3 ? mode[table] : -1;
}

MUSIC(jobjectArray, getMusicOfType0)(JNIEnv *env, jobject self, jint table) {
    jclass mc = (*env)->FindClass(env, "cn/talvizo/jxb/mind/music/MusicFile");
    if (!mc) return NULL;
    pthread_mutex_lock(&mu);
    int idx[256], n = 0;
    Track t[256];
    for (int i = 0; i < ntracks; i++) if (of_program(&tracks[i], table)) { idx[n] = i; t[n++] = tracks[i]; }
    pthread_mutex_unlock(&mu);
    jobjectArray a = (*env)->NewObjectArray(env, n, mc, NULL);
    for (int i = 0; i < n; i++) {
        jobject m = (*env)->AllocObject(env, mc);
        setS(env, m, "type", t[i].sub);
        setS(env, m, "name", t[i].name);
        setI(env, m, "fileId", idx[i]);
        (*env)->SetObjectArrayElement(env, a, i, m);
        (*env)->DeleteLocalRef(env, m);
    }
    return a;
}

MUSIC(jstring, getPlayList0)(JNIEnv *env, jobject self, jint table) {
    char s[8192] = "";
    size_t l = 0;
    pthread_mutex_lock(&mu);
    for (int i = 0; i < (table ? ntracks : nplist); i++) {
        Track *t = &tracks[table ? i : plist[i]];
        size_t n = strlen(t->name);
        if ((table && !of_program(t, table)) || l + n + 2 > sizeof s) continue;
        if (l) s[l++] = '\n';
        memcpy(s + l, t->name, n + 1);
        l += n;
    }
    pthread_mutex_unlock(&mu);
    return (*env)->NewStringUTF(env, s);
}

/* Table 0: play the named track of the playlist; 1 and 2: pick the background sound or guide
   voice, "" for none. */
MUSIC(jint, setMusic)(JNIEnv *env, jobject self, jstring name, jint table) {
    char n[128];
    int r = -1;
    jstr(env, name, n, sizeof n);
    pthread_mutex_lock(&mu);
    if (table == 0) {
        for (int i = 0; i < nplist && r; i++)
            if (!strcmp(tracks[plist[i]].name, n)) { cur = i; track_ms = 0; r = 0; }
    } else if (table < 3) {
        for (int i = 0; i < ntracks && r; i++) if (of_program(&tracks[i], table) && !strcmp(tracks[i].name, n)) r = 0;
        if (!n[0]) r = 0;
        if (!r) cpy(sel[table], n, sizeof sel[0]);
    }
    if (!r) switched(table, n);
    pthread_mutex_unlock(&mu);
    return r;
}

/* The playlist of table 0, names split by '\n', and the play mode of the table. */
MUSIC(jint, setMusicList)(JNIEnv *env, jobject self, jint table, jstring names, jint playMode) {
    jsize len = names ? (*env)->GetStringUTFLength(env, names) : 0;
    char *s = malloc(len + 1), *save = NULL;
    jstr(env, names, s, len + 1);
    pthread_mutex_lock(&mu);
    if (table >= 0 && table < 3) mode[table] = playMode;
    if (table == 0) {
        char playing[128] = "";
        if (nplist) cpy(playing, tracks[plist[cur]].name, sizeof playing);
        nplist = cur = 0;
        for (char *n = strtok_r(s, "\n", &save); n && nplist < 64; n = strtok_r(NULL, "\n", &save))
            for (int i = 0; i < ntracks; i++)
                if (of_program(&tracks[i], 0) && !strcmp(tracks[i].name, n)) {
                    if (!strcmp(n, playing)) cur = nplist;
                    plist[nplist++] = i;
                    break;
                }
    }
    int r = nplist;
    pthread_mutex_unlock(&mu);
    free(s);
    return r;
}

/* ---- ResourceInputStream: a file under the data path (or an absolute one) ---- */

#define RIS(ret, name) JNIEXPORT ret JNICALL Java_cn_talvizo_jxb_mind_engine_ResourceInputStream_##name
#define IOE "java/io/IOException"

static int ris_fd(JNIEnv *env, jobject self) {
    jfieldID f = fid(env, self, "fileDescriptor", "I");
    return f ? (*env)->GetIntField(env, self, f) : -1;
}

RIS(jint, open)(JNIEnv *env, jobject self, jstring name) {
    char n[512], p[1100];
    jstr(env, name, n, sizeof n);
    pthread_mutex_lock(&mu);
    snprintf(p, sizeof p, n[0] == '/' ? "%.0s%s" : "%s/%s", root, n);
    pthread_mutex_unlock(&mu);
    int fd = open(p, O_RDONLY);
    if (fd < 0) { throwx(env, IOE, p); return 0; }
    setI(env, self, "totalSize", (int)lseek(fd, 0, SEEK_END));
    lseek(fd, 0, SEEK_SET);
    return fd;
}

RIS(jint, read0)(JNIEnv *env, jobject self, jbyteArray buf, jint off, jint count) {
    if (off < 0 || count < 0 || off + count > (*env)->GetArrayLength(env, buf)) {
        throwx(env, "java/lang/IndexOutOfBoundsException", "read0");
        return -1;
    }
    char *tmp = malloc(count ? count : 1);
    ssize_t n = read(ris_fd(env, self), tmp, count);
    if (n > 0) (*env)->SetByteArrayRegion(env, buf, off, (jsize)n, (jbyte *)tmp);
    free(tmp);
    if (n < 0) throwx(env, IOE, "read failed");
    return n > 0 || count == 0 ? (jint)n : -1;
}

RIS(jint, getPosition)(JNIEnv *env, jobject self) {
    return (jint)lseek(ris_fd(env, self), 0, SEEK_CUR);
}

/* whence: 0 current, 1 start, 2 end (ResourceInputStream's numbering). */
RIS(jlong, seek)(JNIEnv *env, jobject self, jlong offset, jint whence) {
    off_t r = lseek(ris_fd(env, self), offset, whence == 1 ? SEEK_SET : whence == 2 ? SEEK_END : SEEK_CUR);
    if (r < 0) throwx(env, IOE, "seek failed");
    return r;
}

RIS(void, close0)(JNIEnv *env, jobject self) {
    if (close(ris_fd(env, self)) < 0) throwx(env, IOE, "close failed");
}
