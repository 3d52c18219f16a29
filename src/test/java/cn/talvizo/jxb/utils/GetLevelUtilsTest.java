/*
 * Checks GetLevelUtils, which maps a measure to a level word or to a result code from "1" to "4".
 * The asserted values sit on and just past each band's bound, showing which side the bound itself
 * falls on.
 */
package cn.talvizo.jxb.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GetLevelUtilsTest {

    @Test
    public void stressBandsChangeJustAboveTheirBounds() {
        // 35 is still the lowest band, while 35.5 already moves up, so each stress band includes
        // its upper bound.
        assertEquals("低", GetLevelUtils.stressLevel(35));
        assertEquals("一般", GetLevelUtils.stressLevel(35.5f));
        assertEquals("高", GetLevelUtils.stressLevel(51));
        assertEquals("很高", GetLevelUtils.stressLevel(76));
        // The same bands as codes: 35 gives 1, 50 gives 2, 75 gives 3, and 75.5 gives 4.
        assertEquals("1", GetLevelUtils.stressResult(35));
        assertEquals("2", GetLevelUtils.stressResult(50));
        assertEquals("3", GetLevelUtils.stressResult(75));
        assertEquals("4", GetLevelUtils.stressResult(75.5f));
    }

    @Test
    public void eachMeasureHasItsOwnBounds() {
        // Tiredness changes code between 65 and 66.
        assertEquals("4", GetLevelUtils.tiredResult(66));
        assertEquals("3", GetLevelUtils.tiredResult(65));
        // Relaxation changes code between 39 and 40, with 40 in the upper band.
        assertEquals("2", GetLevelUtils.relaxResult(40));
        assertEquals("1", GetLevelUtils.relaxResult(39));
        assertEquals("3", GetLevelUtils.resistanceResult(56));
        assertEquals("2", GetLevelUtils.stabilityResult(60));
        // Heart rate changes code between 64 and 65.
        assertEquals("2", GetLevelUtils.heartResult(65));
        assertEquals("1", GetLevelUtils.heartResult(64));
        assertEquals("正常", GetLevelUtils.heartLevel(60));
        assertEquals("高", GetLevelUtils.heartLevel(100));
        assertEquals("非常好", GetLevelUtils.multipleLevel(81));
        assertEquals("一般", GetLevelUtils.multipleLevel(42));
        assertEquals("2", GetLevelUtils.multipleResult(36));
        assertEquals("4", GetLevelUtils.trainResult(81));
        assertEquals("1", GetLevelUtils.trainResult(50));
    }
}
