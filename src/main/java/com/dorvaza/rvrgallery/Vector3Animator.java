/*
 * Applies the same smoothstep easing to a Vector3. Update moves the current time forward and
 * blends the start vector toward the stop vector by the eased fraction of the duration.
 */
package com.dorvaza.rvrgallery;

public class Vector3Animator {
    private float duration;
    private float currentTime;
    private Vector3 startValue;
    private Vector3 stopValue;
    /**
     * Null until the first Update call.
     */
    private Vector3 currentValue;

    public Vector3Animator(float duration, Vector3 startValue, Vector3 stopValue) {
        this.duration = duration;
        this.currentTime = 0;
        this.startValue = startValue;
        this.stopValue = stopValue;
    }

    public void Setup(float duration, Vector3 startValue, Vector3 stopValue) {
        this.duration = duration;
        this.currentTime = 0;
        this.startValue = startValue;
        this.stopValue = stopValue;
    }

    public Vector3 Update(float deltaTime) {
        currentTime += deltaTime;
        if(currentTime > duration) {
            // Past the duration, the stopValue object itself is returned rather than a new vector.
            currentValue = stopValue;
        }
        else {
            // Computes start + (stop - start) * eased fraction. At half the duration the fraction
            // is 0.5*0.5*(3-1) = 0.5, the exact midpoint.
            currentValue = Vector3.add(startValue, Vector3.multiply(Vector3.subtract(stopValue, startValue), smoothstep(0.0f, duration, currentTime)));
        }
        return getCurrentValue();
    }

    public float getDuration() {
        return duration;
    }

    public float getCurrentTime() {
        return currentTime;
    }

    public Vector3 getStartValue() {
        return startValue;
    }

    public Vector3 getCurrentValue() {
        return currentValue;
    }

    public Vector3 getStopValue() {
        return stopValue;
    }

    /**
     * Uses >= while Update tests >. At exactly the duration smoothstep already yields 1, so the
     * two checks agree on the value.
     */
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
