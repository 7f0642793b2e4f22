/*
 * Joins the AR engine to the GL render loop. The renderer calls UpdateTracking every frame, which
 * hands the listener to engine.update, and the pose that comes back decides whether the slideshow
 * or the scan line is drawn. Subclasses supply keys and colours and receive results on the UI
 * thread. The public slideshow methods only add work to the renderer's queue, so any thread may
 * call them.
 */
package com.dorvaza.rvrgallery;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;

import arengine.AREngine;

/**
 * Base of the AR screen. It runs the AR session, puts the RVRGLView behind the subclass's view,
 * and reports recognition to the subclass on the UI thread: a found target's metadata to
 * UpdateLoadProperty, no target to UpdateNoMatch and engine errors to UpdateError. The slideshow
 * calls are queued to the renderer, which runs them on the GL thread.
 */
public abstract class RVRFragment extends Fragment
{
    private static final String LOGTAG = "RVRFragment";

    protected RVRGLView mGlView;
    protected RVRRenderer mRenderer;
    /**
     * Stays null when construction throws in onCreate, and every later use checks for that.
     */
    AREngine engine;

    protected abstract String AccessKey();

    protected abstract String SecretKey();

    protected abstract Vector3 ScanlineColor();

    protected abstract Vector3 PointColor();

    protected abstract void UpdateLoadProperty(String jsonMetadata);

    protected abstract void UpdateNoMatch();

    protected abstract void UpdateError();

    protected abstract void InitARFinished();

    /**
     * This listener is passed to engine.update from UpdateTracking, which the renderer calls on
     * the GL thread. That is why slideshow calls here act directly while subclass calls are moved
     * to the UI thread.
     */
    private final AREngine.Listener listener = new AREngine.Listener()
    {
        @Override
        public void TargetFound(String name, String metadata, float width, float height)
        {
            // The slideshow is sized to the target before the loading state is shown on it.
            mRenderer.slideshow.SetupSlideshow(width, height);
            mRenderer.slideshow.ShowLoading();
            RunOnUiThread(() -> UpdateLoadProperty(metadata));
        }

        @Override
        public void TargetLost(String name)
        {
            // No match follows, which is what the subclass hears.
        }

        @Override
        public void NoMatch()
        {
            RunOnUiThread(() -> UpdateNoMatch());
        }

        @Override
        public void Error(String message)
        {
            Log.e(LOGTAG, message);
            RunOnUiThread(() -> UpdateError());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mGlView = new RVRGLView(getActivity());
        mRenderer = new RVRRenderer(getActivity(), mGlView, this);
        // setRenderer starts the view's GL thread, so the renderer has to be fully built before
        // this call.
        mGlView.setRenderer(mRenderer);

        try
        {
            // An IOException here leaves engine null and calls UpdateError at once on the calling
            // thread, and InitARFinished is never called.
            engine = new AREngine(AccessKey(), SecretKey());
            engine.start();
            InitARFinished();
        }
        catch (IOException e)
        {
            Log.e(LOGTAG, "AR initialisation failed", e);
            UpdateError();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The GL view is inserted as child 0 so it is drawn first, behind the subclass's own
        // widgets, and the test helpers look for it at that index.
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup) view).addView(mGlView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mGlView.onResume();
    }

    @Override
    public void onPause()
    {
        // The GL view is paused before the fragment itself, the reverse of the order in onResume.
        mGlView.onPause();
        super.onPause();
    }

    /**
     * Called by the renderer once a frame: lets the engine report what the camera sees and
     * returns the tracked target's pose, or null when there is none.
     */
    float[] UpdateTracking()
    {
        if (engine == null)
        {
            return null;
        }
        engine.update(listener);
        // A pose comes back only when the engine has a tracked target and reports itself running.
        // Otherwise the renderer draws the scan line.
        return engine.getTracked() != null && engine.isRunning() ? engine.getPose() : null;
    }

    void RunOnUiThread(Runnable operation)
    {
        // While the fragment is detached there is no activity, and the operation is dropped
        // instead of posted.
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(operation);
        }
    }

    public void ResumeAR()
    {
        if (engine != null)
        {
            engine.start();
        }
    }

    public void PauseAR()
    {
        if (engine != null)
        {
            engine.stop();
        }
    }

    public void SlideshowJumpToIndex(final int index)
    {
        // The slideshow's GL objects belong to the render thread, so the jump is queued and runs
        // at the start of the next frame.
        mRenderer.Queue(() -> mRenderer.slideshow.JumpToIndex(index));
    }

    public void SlideshowHideLoading()
    {
        mRenderer.Queue(() -> mRenderer.slideshow.HideLoading());
    }

    public void SlideshowSetMedia(final ArrayList<Media> media, final int startIndex, final boolean isSold)
    {
        mRenderer.Queue(() -> mRenderer.slideshow.SetupWithMedia(media, startIndex, isSold));
    }

    public void SetupSlideshowNonInteractive()
    {
        mRenderer.Queue(() -> mRenderer.slideshow.SetupNonInteractive());
    }

    public RVRRenderer getRenderer()
    {
        return mRenderer;
    }
}
