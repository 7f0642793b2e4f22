/*
 * Eases a float from a start value to a stop value over a duration. Each Update adds the elapsed
 * time and maps it through a smoothstep curve, so the value changes slowly at both ends. Setup
 * restarts the same object with new values.
 */
package com.dorvaza.rvrgallery;

public class ValueAnimator {
    private float duration;
    private float currentTime;
    private float startValue;
    private float stopValue;
    /**
     * Stays 0 until the first Update call.
     */
    private float currentValue;

    public ValueAnimator(float duration, float startValue, float stopValue) {
        this.duration = duration;
        this.currentTime = 0;
        this.startValue = startValue;
        this.stopValue = stopValue;
    }

    public void Setup(float duration, float startValue, float stopValue) {
        this.duration = duration;
        this.currentTime = 0;
        this.startValue = startValue;
        this.stopValue = stopValue;
    }

    /**
     * Example: duration 2, from 0 to 10. After 0.5, t is 0.25 and smoothstep gives 0.0625*2.5 =
     * 0.15625, so the value is 1.5625. Past the duration, the stop value is returned exactly.
     */
    public float Update(float deltaTime) {
        currentTime += deltaTime;
        if(currentTime > duration) {
            currentValue = stopValue;
        }
        else {
            currentValue = startValue + ((stopValue - startValue) * smoothstep(0.0f, duration, currentTime));
        }
        return getCurrentValue();
    }

    public float getDuration() {
        return duration;
    }

    public float getCurrentTime() {
        return currentTime;
    }

    public float getStartValue() {
        return startValue;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public float getStopValue() {
        return stopValue;
    }

    public boolean isFinished() {
        return currentTime >= duration;
    }

    float saturate(float x) {
        return Math.max(Math.min(x, 1.0f), 0.0f);
    }
    float smoothstep(float edge0, float edge1, float time) {
        float t = saturate((time - edge0) / (edge1 - edge0));
        return t*t*(3.0f - 2.0f*t);
    }
}
