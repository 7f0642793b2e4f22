package com.dorvaza.rvrgallery;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the Slideshow3D on the tracked target. Slideshow changes asked for from other threads are
 * queued and run at the start of the next frame, on the GL thread.
 */
public class RVRRenderer implements GLSurfaceView.Renderer
{
    private final Context context;
    private final RVRGLView glView;
    private final RVRFragment fragment;
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private final float[] projection = new float[16];

    Slideshow3D slideshow;
    private Slideshow3D.Slideshow3DDelegate delegate;

    RVRRenderer(Context context, RVRGLView glView, RVRFragment fragment)
    {
        this.context = context;
        this.glView = glView;
        this.fragment = fragment;
        Matrix.setIdentityM(projection, 0);
    }

    public void SetSlideshowDelegate(final Slideshow3D.Slideshow3DDelegate delegate)
    {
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
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
        Matrix.perspectiveM(projection, 0, 60f, (float) width / (float) height, 10f, 10000f);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        ArrayList<Runnable> operations;
        synchronized (pending)
        {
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
    }

    public Slideshow3D getSlideshow()
    {
        return slideshow;
    }
}
