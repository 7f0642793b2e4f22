/*
 * Relaunches MainActivity and, only when a sign is named, closes the tutorial, aims the AR engine
 * and steps Vuforia frames until the page label shows. Whether or not that happens, it settles
 * once more, then prints the labels, tutorial and slider states and saves the rendered decor view.
 */
package com.dorvaza.dorvaza;

import static com.dorvaza.dorvaza.AppTestSupport.Settle;
import static com.dorvaza.dorvaza.AppTestSupport.Text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the host's part, not a test. It brings up the listing server stand-in,
 * launches the app, points the AR stand-in at the sign named by -Dsign (if any), lets it run,
 * prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void Start() throws Exception
    {
        MainActivity activity = AppTestSupport.Relaunch().get();
        String sign = System.getProperty("sign");
        if (sign != null && !sign.isEmpty())
        {
            // The tutorial pager is showing at start, so it is closed first and the screenshot
            // shows the scanner instead of it.
            activity.CloseTutorial(null);
            AppTestSupport.Display display = new AppTestSupport.Display(AppTestSupport.Vuforia(activity));
            arengine.AREngine.pointCameraAt(sign);
            // Waits at most 100 rounds of one frame plus 50 ms, about five seconds, and stops once
            // the label appears; if it never does, the run goes on and reports it hidden.
            for (int i = 0; i < 100 && activity.findViewById(R.id.imageNumberLabel).getVisibility() != View.VISIBLE; i++)
            {
                display.Frames(1);
                Thread.sleep(50);
            }
            Settle();
            display.Frames(2);
        }
        Settle();

        System.out.println("Info panel: " + Text(activity, R.id.streetAddressLabel) + " | " + Text(activity, R.id.cityLabel) + " | " + Text(activity, R.id.priceLabel));
        System.out.println("Page label: " + (activity.findViewById(R.id.imageNumberLabel).getVisibility() == View.VISIBLE ? Text(activity, R.id.imageNumberLabel) : "(hidden)"));
        System.out.println("Tutorial: " + (activity.findViewById(R.id.tutorialPager).getVisibility() == View.VISIBLE ? "showing" : "closed"));
        for (int id : new int[]{R.id.shortcutBarSlider, R.id.propertyDetailsSlider, R.id.sidebarSlider})
        {
            // Any fraction above zero counts as open, so a slider part way in reads as open.
            float shown = ((SlideFromEdgeView) activity.findViewById(id)).getCurrentPresentFraction();
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + (shown > 0 ? "open" : "closed"));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class makes this draw produce real pixels; createBitmap
        // rejects a decor view with zero width or height.
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // exist or FileOutputStream throws.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
