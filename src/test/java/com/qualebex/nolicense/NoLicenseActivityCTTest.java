/*
 * Checks that the no-licence screen's retry button starts InitialActivityCT and finishes the
 * screen.
 */
package com.qualebex.nolicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.qualebex.InitialActivityCT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoLicenseActivityCTTest {
    @Test
    public void retryStartsInitialActivityAndFinishes() {
        NoLicenseActivityCT activity = Robolectric.buildActivity(NoLicenseActivityCT.class).setup().get();

        // performClick runs the listener at once, so the started intent can be read straight
        // after.
        activity.findViewById(R.id.retryButton).performClick();

        assertEquals(InitialActivityCT.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
