package com.dorvaza.dorvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeView;
import com.dorvaza.dorvaza.Vuforia.VuforiaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void StartShowsScannerWithPanelsClosedAndTutorialOnTop() throws Exception
    {
        ActivityController<MainActivity> controller = AppTestSupport.Launch();
        MainActivity activity = controller.get();

        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.vuforiaFragment));
        assertEquals(0f, ((SlideFromEdgeView) activity.findViewById(R.id.sidebarSlider)).getCurrentPresentFraction(), 0f);
        assertEquals(0f, ((SlideFromEdgeView) activity.findViewById(R.id.propertyDetailsSlider)).getCurrentPresentFraction(), 0f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorialPager).getVisibility());
        controller.pause().stop().destroy();
    }
}
