/*
 * Maps measured values to display labels, or to rank strings 1 to 4, through cascades of
 * descending thresholds. Every comparison is strict, so a value equal to a threshold falls into
 * the band below it, and NaN fails every test and lands in the lowest band. The label arrays are
 * public, static and not final, so reassigning any element changes the results of every method
 * that reads it.
 */
package cn.talvizo.jxb.utils;

/***
 * 测量结果等级判断
 */
public class GetLevelUtils {
    public static String[] level = {"低", "适中", "高", "很高"};
    public static String[] qualityLevel = {"差", "一般", "好", "非常好"};
    /**
     * Ranks are returned as strings, from 1 for the lowest band to 4 for the highest.
     */
    public static String[] resultLevel = {"1", "2", "3", "4"};
    public static String[] level_fatige = {"低", "一般", "高", "很高"};

    public static String stressLevel(float stress) {
        // Uses the same 75/50/35 cut points as stressResult, so keep the two in step: 75 gives 高
        // and 3, while 75.5 gives 很高 and 4.
        if (stress > 75) {
            return level_fatige[3];
        } else if (stress > 50) {
            return level_fatige[2];
        } else if (stress > 35) {
            return level_fatige[1];
        } else {
            return level_fatige[0];
        }
    }

    public static String stressResult(float stress) {
        if (stress > 75) {
            return resultLevel[3];
        } else if (stress > 50) {
            return resultLevel[2];
        } else if (stress > 35) {
            return resultLevel[1];
        } else {
            return resultLevel[0];
        }
    }

    public static String tiredLevel(float tired) {
        // Uses 65/45/25, lower than the stress cut points; 45 gives 一般 here and 2 in tiredResult.
        if (tired > 65) {
            return level_fatige[3];
        } else if (tired > 45) {
            return level_fatige[2];
        } else if (tired > 25) {
            return level_fatige[1];
        } else {
            return level_fatige[0];
        }
    }

    public static String tiredResult(float tired) {
        if (tired > 65) {
            return resultLevel[3];
        } else if (tired > 45) {
            return resultLevel[2];
        } else if (tired > 25) {
            return resultLevel[1];
        } else {
            return resultLevel[0];
        }
    }

    public static String relaxResult(float relax) {
        // 39 is still rank 1 and 39.5 is rank 2; stabilityResult uses the same cut points.
        if (relax > 80) {
            return resultLevel[3];
        } else if (relax > 60) {
            return resultLevel[2];
        } else if (relax > 39) {
            return resultLevel[1];
        } else {
            return resultLevel[0];
        }
    }

    public static String resistanceResult(float resistance) {
        if (resistance > 75) {
            return resultLevel[3];
        } else if (resistance > 55) {
            return resultLevel[2];
        } else if (resistance > 35) {
            return resultLevel[1];
        } else {
            return resultLevel[0];
        }
    }

    public static String stabilityResult(float resistance) {
        if (resistance > 80) {
            return resultLevel[3];
        } else if (resistance > 60) {
            return resultLevel[2];
        } else if (resistance > 39) {
            return resultLevel[1];
        } else {
            return resultLevel[0];
        }
    }

    /**
     * Returns literals rather than array entries: 60 and 59.5 are 正常, 59 is 低 and 100 is 高.
     */
    public static String heartLevel(float heart) {
        if (heart > 99) {
            return "高";
        } else if (heart > 59) {
            return "正常";
        } else {
            return "低";
        }
    }

    /**
     * The cut points differ from heartLevel, so 95 is 正常 there but rank 3 here.
     */
    public static String heartResult(float heart) {
        if (heart > 120) {
            return resultLevel[3];
        } else if (heart > 90) {
            return resultLevel[2];
        } else if (heart > 64) {
            return resultLevel[1];
        } else {
            return resultLevel[0];
        }
    }

    /**
     * The cut points 80/65/41 differ from multipleResult's 75/55/35, so 60 gives 一般 here but rank
     * 3 there.
     */
    public static String multipleLevel(float multiple) {
        if (multiple > 80) {
            return qualityLevel[3];
        } else if (multiple > 65) {
            return qualityLevel[2];
        } else if (multiple > 41) {
            return qualityLevel[1];
        } else {
            return qualityLevel[0];
        }
    }

    public static String multipleResult(float multiple) {
        if (multiple > 75) {
            return resultLevel[3];
        } else if (multiple > 55) {
            return resultLevel[2];
        } else if (multiple > 35) {
            return resultLevel[1];
        } else {
            return resultLevel[0];
        }
    }

    /**
     * 70 gives rank 3, while 50 stays at rank 1 because the test is strict.
     */
    public static String trainResult(float train) {
        if (train > 80) {
            return resultLevel[3];
        } else if (train > 65) {
            return resultLevel[2];
        } else if (train > 50) {
            return resultLevel[1];
        } else {
            return resultLevel[0];
        }
    }


}
