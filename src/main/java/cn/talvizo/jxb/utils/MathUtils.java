package cn.talvizo.jxb.utils;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * Rounds half up to the given number of decimals, e.g. round(2.45f, 1) is 2.5f.
     */
    public static float round(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
