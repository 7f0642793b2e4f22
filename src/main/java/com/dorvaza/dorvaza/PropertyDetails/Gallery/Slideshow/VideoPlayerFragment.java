/*
 * Plays one video page of the slideshow pager in a VideoView set to the media URL, with a seek bar
 * that follows and controls the position once the video is prepared. Progress is polled by
 * seekBarUpdater, which reposts itself every 250 ms only while playing, so the click and scroll
 * paths that start playback post it again. Taps toggle playback and ask slideshowFragment to show
 * or hide the slideshow interface, and an inward pinch closes the slideshow. Broadcasts received
 * between onCreate and onDestroy fade the overlay, with the animator field holding the running
 * fade. The pager's scroll and close callbacks pause, resume or suspend the player.
 */
package com.dorvaza.dorvaza.PropertyDetails.Gallery.Slideshow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.RVRMedia;
import com.dorvaza.dorvaza.R;

public class VideoPlayerFragment extends Fragment implements PagerSubFragment {

    public int pageIndex;
    VideoView videoPlayer;
    RVRMedia media;

    RelativeLayout videoInterfaceHost;
    SeekBar videoSeekBar;
    /**
     * Play state captured when the user grabs the seek bar thumb, so releasing it resumes only a
     * video that was playing.
     */
    boolean wasPlayingBefore;
    /**
     * Set only when a scroll pauses a playing video, and cleared when the scroll settles and
     * playback resumes.
     */
    boolean playingBeforeScroll;
    /**
     * The fade currently running on videoInterfaceHost, cancelled before a new fade starts so two
     * fades never drive alpha at once.
     */
    Animator animator;
    SlideshowFragment slideshowFragment;
    ScaleGestureDetector scaleDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_player, container, false);

        scaleDetector = new ScaleGestureDetector(getActivity(), new PinchDetector());
        videoPlayer = (VideoView) view.findViewById(R.id.videoPlayer);
        // media must be assigned before the view is created, since its URL is read here.
        videoPlayer.setVideoPath(media.getUrl());

        videoInterfaceHost = (RelativeLayout) view.findViewById(R.id.videoInterfaceHost);
        videoSeekBar = (SeekBar) view.findViewById(R.id.videoSeekBar);

        // A seek requested before preparation is held by VideoView and applied once the media is
        // prepared.
        videoPlayer.seekTo(1);
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // The range is the duration in milliseconds, so progress maps straight to seekTo
                // positions; a 90 s clip gives a max of 90000.
                videoSeekBar.setMax(videoPlayer.getDuration());
                videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // While playing, the updater's setProgress also lands here, and the check
                        // keeps those ticks from seeking; drags pause first, so they do seek.
                        if (videoPlayer.isPlaying() == false) {
                            videoPlayer.seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Pausing during the drag makes onProgressChanged seek live as the thumb
                        // moves.
                        wasPlayingBefore = videoPlayer.isPlaying();
                        videoPlayer.pause();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (wasPlayingBefore) {
                            videoPlayer.start();
                        }
                    }
                });

                // Progress polling starts only once the duration is known, and repeats every
                // 250 ms.
                videoSeekBar.postDelayed(seekBarUpdater, 250);
            }
        });

        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    slideshowFragment.ShowInterface();
                } else {
                    videoPlayer.start();
                    // Polling ended on the first tick after the last pause, so starting playback
                    // posts the updater again.
                    videoSeekBar.postDelayed(seekBarUpdater, 250);
                    slideshowFragment.HideInterface();
                }
            }
        });

        // Only two-finger gestures go to the pinch detector
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false for cancels and single-pointer events leaves them unconsumed, so
                // the view's own handling still turns single taps into clicks.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    return false;
                } else if (event.getPointerCount() == 2) {
                    return scaleDetector.onTouchEvent(event);
                } else {
                    return false;
                }
            }
        });

        return view;
    }

    /**
     * Copies the playback position into the seek bar, then reschedules through seekBarUpdater only
     * while playing, so polling stops on the first tick after a pause.
     */
    void UpdateSeekBar() {

        if (videoSeekBar != null) {
            videoSeekBar.setProgress(videoPlayer.getCurrentPosition());
        }

        if (videoPlayer.isPlaying()) {
            videoSeekBar.postDelayed(seekBarUpdater, 250);
        }
    }

    Runnable seekBarUpdater = new Runnable() {

        @Override
        public void run() {

            UpdateSeekBar();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Broadcast.Register(receiver_showInterface, R.string.RVRSlideshowShowInterface);
        Broadcast.Register(receiver_hideInterface, R.string.RVRSlideshowHideInterface);
    }

    @Override
    public void onDestroy() {
        Broadcast.Unregister(receiver_showInterface);
        Broadcast.Unregister(receiver_hideInterface);
        super.onDestroy();
    }

    void ShowInterface() {

        if (animator != null) {
            animator.cancel();
        }

        // Visibility is set after the cancel because cancelling a running hide fires its end
        // listener, which would make the overlay invisible again.
        videoInterfaceHost.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        // The fade starts from the current alpha, so an interrupted hide reverses smoothly instead
        // of jumping.
        set.play(ObjectAnimator.ofFloat(videoInterfaceHost, View.ALPHA, 1f));
        set.setDuration(300);
        animator = set;
        set.start();
    }

    void HideInterface() {

        if (animator != null) {
            animator.cancel();
        }

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(videoInterfaceHost, View.ALPHA, 0f));
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE is applied only when the fade completes, so the overlay stays visible
                // while it fades out.
                videoInterfaceHost.setVisibility(View.INVISIBLE);
            }
        });
        animator = set;
        set.start();
    }

    private BroadcastReceiver receiver_showInterface = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ShowInterface();
        }
    };

    private BroadcastReceiver receiver_hideInterface = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            HideInterface();
        }
    };

    @Override
    public void PageIsScrolling() {
        // Playback is paused while the pager swipes and resumed where it was once it settles.
        if (videoPlayer.isPlaying()) {
            // Only a playing video sets the flag, so a video paused by the user stays paused after
            // the swipe.
            playingBeforeScroll = true;
            videoPlayer.pause();
        }
    }

    @Override
    public void PageFinishedScrolling() {
        if (playingBeforeScroll) {
            playingBeforeScroll = false;
            videoPlayer.start();
            // The seek bar updater is reposted because it stopped while the scroll held playback
            // paused.
            videoSeekBar.postDelayed(seekBarUpdater, 250);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configure(newConfig);
    }

    void Configure(Configuration config) {

    }

    @Override
    public void SlideshowClosed() {
        videoPlayer.suspend();
    }

    private class PinchDetector implements ScaleGestureDetector.OnScaleGestureListener {

        float startScale;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The span is the distance in pixels between the two fingers.
            startScale = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // A pinch inwards closes the slideshow
            float endScale = detector.getCurrentSpan();
            // For example, a pinch starting at a span of 400 and ending at 250 closes the
            // slideshow, while one ending at 450 does not.
            if (endScale < startScale) {
                slideshowFragment.CloseSlideshow();
            }
        }
    }
}
