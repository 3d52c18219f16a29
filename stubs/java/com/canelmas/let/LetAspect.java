// Stand-in for the unserved library Let (com.canelmas.let): only the members this app calls.
package com.canelmas.let;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

import java.util.ArrayList;
import java.util.List;

/**
 * Around advice for methods annotated with {@link AskPermission}: the method body runs at once when
 * every permission is granted, otherwise the missing ones are requested and the body runs from
 * {@link Let#handle} when the answer grants them all.
 */
public class LetAspect {

    private static final LetAspect INSTANCE = new LetAspect();

    public static LetAspect aspectOf() {
        return INSTANCE;
    }

    public Object annotatedMethods(ProceedingJoinPoint joinPoint, Object source) throws Throwable {
        Activity activity = (Activity) source;
        AskPermission ask = ((MethodSignature) joinPoint.getSignature()).getMethod()
                .getAnnotation(AskPermission.class);
        List<String> missing = new ArrayList<>();
        for (String permission : ask.value()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return joinPoint.proceed();
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
                Let.waitFor(joinPoint));
        return null;
    }
}
