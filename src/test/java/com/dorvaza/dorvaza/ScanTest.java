package com.dorvaza.dorvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Vuforia.VuforiaFragment;

import arengine.AREngine;
import com.dorvaza.rvrgallery.SlideshowProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScanTest
{
    @Test
    public void ScanningASignLoadsItsPropertyOntoTheSlideshow() throws Exception
    {
        ActivityController<MainActivity> controller = AppTestSupport.Launch();
        MainActivity activity = controller.get();
        VuforiaFragment vuforia = (VuforiaFragment) activity.getFragmentManager().findFragmentById(R.id.vuforiaFragment);
        AppTestSupport.Display display = new AppTestSupport.Display(vuforia, 1080, 1920);

        AREngine.pointCameraAt("house-sign");
        display.Frames(1);
        AppTestSupport.WaitFor("the property", () -> DataManager.getSharedInstance().getCurrentPropertyModel() != null);
        display.Frames(2);

        assertEquals("12 Harbour View Road", ((TextView) activity.findViewById(R.id.streetAddressLabel)).getText().toString());
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.imageNumberLabel)).getText().toString());
        assertEquals(6, SlideshowProbe.SlideCount(vuforia.getRenderer().getSlideshow()));
        controller.pause().stop().destroy();
    }
}
