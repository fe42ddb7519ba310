package com.albetra.codebreaker.crackstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import org.junit.Test;

public class CrackStatusTest extends AppTest {
    @Test
    public void startsOnPageOneOfThree() throws Exception {
        serve("base.json", "[]");
        CrackStatus activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((NavigationTabStrip) activity.findViewById(R.id.nts_center)).getChildAt(1).isSelected());
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
