/*
 * Plays a video on a textured quad, with a play icon and a seek bar with a handle that fade in and
 * out together. The player is created when the slide first becomes center and is prepared
 * asynchronously onto the quad's surface. It can only start after the prepared callback sets
 * isPrepared. Taps toggle playback: pausing fades the interface in, playing fades it out, through
 * one shared animator that FrameUpdate advances. Dragging the handle pauses playback, moves the
 * handle and seeks when the drag ends.
 */
package com.dorvaza.rvrgallery;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class VideoSlide extends Slide
{
    private MediaPlayer mediaPlayer = null;
    Media videoMedia;
    Context context;
    /**
     * Set only by the prepared callback and cleared by the error callback; Play and the per-frame
     * slider update both wait for it.
     */
    boolean isPrepared = false;

    VideoQuad quad;
    Quad playButton;

    Vector3 sliderStartPosition;
    Quad sliderBar;
    Quad sliderHandle;
    float barWidth = 800.0f;
    /** 0 being completely on the left, 1 being completely on the right */
    float sliderFraction;

    static final float barMarginFromBottom = 50f;
    static final float barSideMargin = 50f;

    ValueAnimator interfaceAlphaAnimator;



    public VideoSlide(Context context, RVRGLView glView, Media videoMedia, float targetWidth, float targetHeight)
    {


        this.context = context;
        this.videoMedia = videoMedia;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        // For example, a targetWidth of 1000 leaves a 900-wide bar.
        barWidth = targetWidth - 2 * barSideMargin;

        this.slideNode = RefCounted.Replace(slideNode, new Node());

        quad = new VideoQuad();
        quad.setScaleX(targetWidth);
        quad.setScaleY(targetHeight);
        slideNode.AddChild(quad);

        playButton = RefCounted.Replace(playButton, new Quad());
        playButton.LoadResource(glView, R.drawable.movieplayer_iconplay);
        playButton.setScaleX(150.0f);
        playButton.ResizeFitHeightToAspect();
        playButton.setTranslateZ(10.0f);
        // All interface quads start invisible; the prepared callback fades them in through
        // ShowInterface.
        playButton.setCurrentAlpha(0.0f);
        slideNode.AddChild(playButton);

        // Left end of the bar, 50 units above the bottom edge; with targetHeight 600 the y is
        // -250.
        sliderStartPosition = new Vector3(-barWidth * 0.5f, -targetHeight * 0.5f + barMarginFromBottom, 10.0f);

        sliderBar = RefCounted.Replace(sliderBar, new Quad());
        sliderBar.LoadResource(glView, R.drawable.slider_bar);
        sliderBar.setScaleX(barWidth);
        sliderBar.ResizeFitHeightToAspect();
        sliderBar.setTranslateZ(5.0f);
        sliderBar.setTranslateY(sliderStartPosition.y);

        sliderBar.setCurrentAlpha(0.0f);
        slideNode.AddChild(sliderBar);

        sliderHandle = RefCounted.Replace(sliderHandle, new Quad());
        sliderHandle.LoadResource(glView, R.drawable.slider_handle);
        sliderHandle.setScaleX(88.0f);
        sliderHandle.ResizeFitHeightToAspect();
        sliderHandle.setTranslation(sliderStartPosition);
        sliderHandle.setCurrentAlpha(0.0f);
        slideNode.AddChild(sliderHandle);
    }

    @Override
    void Dispose() {
        super.Dispose();
        quad = RefCounted.Replace(quad, null);
        playButton = RefCounted.Replace(playButton, null);
        sliderBar = RefCounted.Replace(sliderBar, null);
        sliderHandle = RefCounted.Replace(sliderHandle, null);
        // The player holds a decoder and the quad's surface until it is released.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void FrameUpdate(float deltaSeconds) {
        // The handle follows playback only while playing, so a position dragged while paused is
        // not overwritten.
        if (mediaPlayer != null && isPrepared) {
            if (mediaPlayer.isPlaying()) {
                UpdateSeekSlider();
            }
        }

        // After Dispose the quads are null, so fading stops.
        if (interfaceAlphaAnimator!=null && playButton!=null)
        {
            float alpha = interfaceAlphaAnimator.Update(deltaSeconds);
            playButton.setCurrentAlpha(alpha);
            sliderBar.setCurrentAlpha(alpha);
            sliderHandle.setCurrentAlpha(alpha);

            // Dropping the finished animator stops per-frame alpha writes until the next
            // ShowInterface or HideInterface.
            if (interfaceAlphaAnimator.isFinished())
            {
                interfaceAlphaAnimator=null;
            }
        }
    }

    @Override
    void LoadContent()
    {
    }

    /**
     * Expects a newly created or just reset player. A failed data source is only logged and the
     * remaining steps still run. The outcome arrives later through the prepared or error listener
     * set in BecomeCenter.
     */
    void Prepare()
    {
        try
        {
            mediaPlayer.setDataSource(videoMedia.getUrl());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("VIDEO SLIDE", "media player failed to set data source" );
        }
        // The surface has to exist before it can be handed to the player.
        quad.InitSurface();
        mediaPlayer.setSurface(quad.getSurface());

        try
        {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("VIDEO SLIDE", "media player failed to prepare, illegal state" );
        }
    }

    @Override
    public void SetAlpha(float alpha) {
        // Keeps alpha in [0, 1]; 1.4 becomes 1.
        alpha = Math.min(alpha, 1.0f);
        alpha = Math.max(alpha, 0.0f);
        slideNode.setCurrentAlpha(alpha);
    }

    @Override
    public void SetSlidePosition(float x) {
        // Keeps the position in [-1, 1].
        x = Math.min(x, 1.0f);
        x = Math.max(x, -1.0f);
        slideNode.setCurrentSlidePosition(x);
    }

    @Override
    public void SingleTap(Vector3 tapPosition) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                Pause();
            } else {
              Play();
            }
        }
    }

    void Play()
    {
        // Before preparation a tap does nothing, and the interface stays hidden.
        if (isPrepared) {
            mediaPlayer.start();
            HideInterface();
        }
    }

    void Pause()
    {
        // Guarded so a drag start or a tap on a paused player is harmless; the interface is shown
        // either way.
        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
        ShowInterface();
    }

    void HideInterface()
    {
        // Starting from the button's current alpha lets a reversal mid-fade continue without a
        // jump.
        interfaceAlphaAnimator = new ValueAnimator(.3f, playButton.getCurrentAlpha(), 0.0f);
    }

    void ShowInterface()
    {
        interfaceAlphaAnimator = new ValueAnimator(.3f, playButton.getCurrentAlpha(), 1.0f);
    }

    @Override
    public void BecomeCenter() {

        // The player is created only once; later calls reuse it.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    isPrepared = true;
                    ShowInterface();
                }
            });
            // Resets and prepares again from scratch; returning true marks the error handled, so
            // the completion listener is not called for it.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // reset the player and try preparing it again
                    isPrepared = false;
                    VideoSlide.this.mediaPlayer.reset();
                    Prepare();
                    return true;
                }
            });
        }
        // Only an unprepared player is prepared, so a slide returning to center keeps its ready
        // player.
        if (mediaPlayer !=null && !isPrepared) {
            Prepare();
        }
    }

    @Override
    public void LeftCenter() {
        // Leaving center pauses playback, which also fades the interface back in.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                Pause();
            }

        }

    }

    @Override
    public boolean ShouldHaveExclusiveTouch(Vector3 tapPositionInSlideCoordinates)
    {
        boolean touchedHandle=false;
        // The handle can be grabbed only while it is visible; grabbing it pauses playback so the
        // player does not move it during the drag.
        if (sliderHandle!=null && sliderHandle.getCurrentAlpha()>0.0f)
        {
            touchedHandle = sliderHandle.isPointInBounds(tapPositionInSlideCoordinates);
            if (touchedHandle)
            {
                Pause();
            }
        }
        return touchedHandle;
    }

    @Override
    public void ExclusiveTouch(Vector3 delta)
    {
        // Converts the moved x to a fraction: with barWidth 900, a translation of 225 gives (225 +
        // 450) / 900 = 0.75.
        float translation = sliderHandle.getTranslateX()+delta.x;
        setSliderFraction((translation + 0.5f*barWidth)/barWidth);
    }

    @Override
    public void ExclusiveTouchEnded()
    {
        // For example, a 120000 ms duration at fraction 0.75 seeks to 90000 ms.
        int positionMS = (int)(mediaPlayer.getDuration()*sliderFraction);
        mediaPlayer.seekTo(positionMS);
    }


    void setSliderFraction(float f)
    {
        sliderFraction = f;
        sliderFraction = Math.max(Math.min(sliderFraction, 1.0f), 0.0f);
        // Fraction 0 maps to -barWidth/2 and 1 maps to +barWidth/2, so clamping keeps the handle
        // on the bar.
        sliderHandle.setTranslateX((sliderFraction-0.5f)*barWidth);
    }

    void UpdateSeekSlider()
    {
        if (mediaPlayer!=null) {
            // The float cast avoids integer division, which would yield 0 until the very end;
            // 30000 / 120000 gives 0.25.
            setSliderFraction(mediaPlayer.getCurrentPosition() / (float) mediaPlayer.getDuration());
        }
    }
}
