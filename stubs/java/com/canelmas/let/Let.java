// Stand-in for the unserved library Let (com.canelmas.let): only the members this app calls.
package com.canelmas.let;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import org.aspectj.lang.ProceedingJoinPoint;

/** Holds the calls waiting for a permission answer, by request code. */
public final class Let {

    private static final SparseArray<ProceedingJoinPoint> PENDING = new SparseArray<>();
    private static int nextRequestCode = 1;

    private Let() {
    }

    static synchronized int waitFor(ProceedingJoinPoint joinPoint) {
        int requestCode = nextRequestCode;
        nextRequestCode = nextRequestCode % 0xff + 1;
        PENDING.put(requestCode, joinPoint);
        return requestCode;
    }

    /**
     * Runs the waiting call when the answer grants every permission asked; a refusal drops it. An
     * empty answer (an interrupted request) leaves it waiting.
     */
    public static void handle(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return;
        }
        ProceedingJoinPoint joinPoint;
        synchronized (Let.class) {
            joinPoint = PENDING.get(requestCode);
            PENDING.remove(requestCode);
        }
        if (joinPoint == null) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        try {
            joinPoint.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
