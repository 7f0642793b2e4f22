/*
 * Runs on the GL thread. Each frame it first runs the operations other threads queued, then asks
 * the fragment for a pose. With a pose it draws the slideshow in perspective, and without one it
 * draws the scan line in pixel coordinates. The slideshow and both quads are rebuilt in
 * onSurfaceCreated, and the delegate is kept here so that each new slideshow gets it.
 */
package com.dorvaza.rvrgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the Slideshow3D on the tracked target, and while there is none a scan line in the
 * fragment's colours sweeping the screen. Slideshow changes asked for from other threads are
 * queued and run at the start of the next frame, on the GL thread.
 */
public class RVRRenderer implements GLSurfaceView.Renderer
{
    private final Context context;
    private final RVRGLView glView;
    private final RVRFragment fragment;
    /**
     * Guarded by its own lock. Any thread adds to it, and it is emptied once per frame.
     */
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private final float[] projection = new float[16];
    private final float[] screenProjection = new float[16];
    private final float[] identity = new float[16];
    private Quad scanline;
    private Quad scanPoint;
    private int height;

    Slideshow3D slideshow;
    private Slideshow3D.Slideshow3DDelegate delegate;

    RVRRenderer(Context context, RVRGLView glView, RVRFragment fragment)
    {
        this.context = context;
        this.glView = glView;
        this.fragment = fragment;
        Matrix.setIdentityM(projection, 0);
        Matrix.setIdentityM(identity, 0);
    }

    public void SetSlideshowDelegate(final Slideshow3D.Slideshow3DDelegate delegate)
    {
        // The delegate is kept for slideshows that onSurfaceCreated makes later, and also queued
        // for the current one. Queued work only runs after onSurfaceCreated, so slideshow is not
        // null when the operation runs.
        this.delegate = delegate;
        Queue(() -> slideshow.setDelegate(delegate));
    }

    /**
     * Runs the operation on the GL thread once the slideshow exists.
     */
    void Queue(Runnable operation)
    {
        synchronized (pending)
        {
            pending.add(operation);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        slideshow = new Slideshow3D(context, glView);
        slideshow.setDelegate(delegate);
        scanline = ColouredQuad(fragment.ScanlineColor());
        scanPoint = ColouredQuad(fragment.PointColor());
    }

    private static Quad ColouredQuad(Vector3 colour)
    {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Channels from 0 to 1 become 0 to 255 by truncation, so 0.5 gives 127.
        bitmap.eraseColor(Color.rgb((int) (colour.x * 255), (int) (colour.y * 255), (int) (colour.z * 255)));
        Quad quad = new Quad();
        quad.LoadBitmap(bitmap);
        return quad;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
        // A 60 degree vertical field of view with the near plane at 10 and the far plane at 10000.
        // AppTestSupport.Projection repeats these numbers.
        Matrix.perspectiveM(projection, 0, 60f, (float) width / (float) height, 10f, 10000f);
        // Pixel coordinates, with y = 0 at the bottom of the screen.
        Matrix.orthoM(screenProjection, 0, 0f, width, 0f, height, -1f, 1f);
        this.height = height;
        // The unit quad becomes a line as wide as the screen and 4 pixels tall, centred
        // horizontally. The scan point is a 12 pixel square.
        scanline.setScaleX(width);
        scanline.setScaleY(4f);
        scanline.setTranslateX(width * 0.5f);
        scanPoint.setScaleX(12f);
        scanPoint.setScaleY(12f);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        ArrayList<Runnable> operations;
        synchronized (pending)
        {
            // The list is copied and cleared under the lock and then run outside it. Other threads
            // are not held up while the operations run, and anything queued meanwhile waits for
            // the next frame.
            operations = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable operation : operations)
        {
            operation.run();
        }

        float[] pose = fragment.UpdateTracking();
        if (pose != null)
        {
            slideshow.FrameUpdate();
            slideshow.Render(pose, projection);
        }
        else
        {
            // One sweep down and up every four seconds, the point running along the line.
            double phase = (SystemClock.uptimeMillis() % 4000) / 4000.0 * 2.0 * Math.PI;
            // For example, 1000 ms into the cycle the phase is pi/2. On a 1000 pixel high screen
            // the line is then at y = 950 and the point at x = width / 2. The line always stays
            // between 5% and 95% of the height.
            scanline.setTranslateY((float) (height * (0.5 + 0.45 * Math.sin(phase))));
            scanPoint.setTranslateY(scanline.getTranslateY());
            scanPoint.setTranslateX((float) (scanline.getScaleX() * (0.5 + 0.45 * Math.cos(phase))));
            scanline.RenderAll(identity, screenProjection, null);
            scanPoint.RenderAll(identity, screenProjection, null);
        }
    }

    public Slideshow3D getSlideshow()
    {
        return slideshow;
    }
}
