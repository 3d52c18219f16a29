/*
 * Stand-in for the sensor maker's native engine library "mood-regulation": the five-chess AI
 * natives of cn.talvizo.jxb.mind.game.chess.AI on an 11x11 board (0 player, 1 AI, 2 free).
 * placeChess0 answers -2 rejected, -1 go on, 0 player wins, 1 AI wins, 2 draw (full board).
 * getChessMapScores rates the free cells within two of a stone (all free cells on an empty board)
 * for the AI's next move: what the cell makes of the AI's lines counts twice, what it blocks of the
 * player's once, so a win beats a block and blocking a four beats making a three.
 */
#include <jni.h>

#define N 11
static int board[N][N], stones;

static void clear(void) {
    for (int x = 0; x < N; x++)
        for (int y = 0; y < N; y++) board[x][y] = 2;
    stones = 0;
}

static int inside(int x, int y) { return x >= 0 && y >= 0 && x < N && y < N; }

/* Length of role's line through (x, y) along (dx, dy), counting (x, y); ends: free cells at its ends. */
static int line(int x, int y, int dx, int dy, int role, int *ends) {
    int n = 1;
    *ends = 0;
    for (int s = -1; s <= 1; s += 2) {
        int i = x + s * dx, j = y + s * dy;
        while (inside(i, j) && board[i][j] == role) { n++; i += s * dx; j += s * dy; }
        *ends += inside(i, j) && board[i][j] == 2;
    }
    return n;
}

static int value(int n, int ends) {
    if (n >= 5) return 100000;
    if (!ends) return 0;
    switch (n) {
    case 4: return ends == 2 ? 10000 : 1000;
    case 3: return ends == 2 ? 1000 : 100;
    case 2: return ends == 2 ? 100 : 10;
    default: return ends;
    }
}

static const int DIRS[4][2] = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };

JNIEXPORT jint JNICALL Java_cn_talvizo_jxb_mind_game_chess_AI_newGame(JNIEnv *env, jobject self) {
    clear();
    return 0;
}

JNIEXPORT void JNICALL Java_cn_talvizo_jxb_mind_game_chess_AI_closeGame(JNIEnv *env, jobject self) {
    clear();
}

JNIEXPORT jint JNICALL Java_cn_talvizo_jxb_mind_game_chess_AI_placeChess0(
        JNIEnv *env, jobject self, jint role, jint x, jint y) {
    int ends;
    if ((role != 0 && role != 1) || !inside(x, y) || board[x][y] != 2) return -2;
    board[x][y] = role;
    stones++;
    for (int d = 0; d < 4; d++)
        if (line(x, y, DIRS[d][0], DIRS[d][1], role, &ends) >= 5) return role;
    return stones == N * N ? 2 : -1;
}

JNIEXPORT jobjectArray JNICALL Java_cn_talvizo_jxb_mind_game_chess_AI_getChessMapScores(
        JNIEnv *env, jobject self) {
    int xs[N * N], ys[N * N], sc[N * N], n = 0, ends;
    for (int x = 0; x < N; x++)
        for (int y = 0; y < N; y++) {
            int near = stones == 0;
            for (int i = x - 2; i <= x + 2 && !near; i++)
                for (int j = y - 2; j <= y + 2; j++) near |= inside(i, j) && board[i][j] != 2;
            if (board[x][y] != 2 || !near) continue;
            int s = 0;
            for (int d = 0; d < 4; d++) { /* line() sets ends before value() reads it */
                int ai = line(x, y, DIRS[d][0], DIRS[d][1], 1, &ends);
                s += 2 * value(ai, ends);
                int player = line(x, y, DIRS[d][0], DIRS[d][1], 0, &ends);
                s += value(player, ends);
            }
            xs[n] = x; ys[n] = y; sc[n++] = s;
        }
    jclass c = (*env)->FindClass(env, "cn/talvizo/jxb/mind/game/chess/ChessMapRating");
    if (!c) return NULL;
    jfieldID fs = (*env)->GetFieldID(env, c, "score", "I"), fr = (*env)->GetFieldID(env, c, "role", "I");
    jfieldID fx = (*env)->GetFieldID(env, c, "x", "I"), fy = (*env)->GetFieldID(env, c, "y", "I");
    jobjectArray a = (*env)->NewObjectArray(env, n, c, NULL);
    for (int i = 0; i < n; i++) {
        jobject r = (*env)->AllocObject(env, c);
        (*env)->SetIntField(env, r, fs, sc[i]);
        (*env)->SetIntField(env, r, fr, 2);
        (*env)->SetIntField(env, r, fx, xs[i]);
        (*env)->SetIntField(env, r, fy, ys[i]);
        (*env)->SetObjectArrayElement(env, a, i, r);
        (*env)->DeleteLocalRef(env, r);
    }
    return a;
}
