/*
 * Pins down two CommonUtil helpers: getSplitStr cuts a string into pieces of a given length, and
 * getFloatFromString reads a trimmed number or gives 0.
 */
package com.zenrevex.order_goods.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void namesAreCutIntoPiecesWithAtLeastOne() {
        // Nine characters in fours give pieces of 4, 4 and 1; eight give exactly two with no empty
        // tail; empty input still yields one empty piece.
        assertEquals(Arrays.asList("特级有机", "红茶礼盒", "装"), CommonUtil.getSplitStr("特级有机红茶礼盒装", 4));
        assertEquals(Arrays.asList("特级有机", "红茶礼盒"), CommonUtil.getSplitStr("特级有机红茶礼盒", 4));
        assertEquals(Collections.singletonList(""), CommonUtil.getSplitStr("", 13));
    }

    @Test
    public void numbersAreReadAndAnythingElseIsZero() {
        assertEquals(12.5f, CommonUtil.getFloatFromString(" 12.5 "), 0);
        assertEquals(0f, CommonUtil.getFloatFromString(""), 0);
        assertEquals(0f, CommonUtil.getFloatFromString(null), 0);
        assertEquals(0f, CommonUtil.getFloatFromString("12,5元"), 0);
    }
}
