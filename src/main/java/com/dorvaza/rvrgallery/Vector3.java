/*
 * Holds x, y and z as public floats, used for colours as well as points. getData4 and homogenize
 * convert to and from the four-component arrays that Android's Matrix works on.
 */
package com.dorvaza.rvrgallery;

/**
 * Mutable three-component vector. The static operations return new vectors; the instance
 * operations change this one.
 */
public class Vector3
{
    public static final Vector3 ZERO = new Vector3(0f, 0f, 0f);

    public float x;
    public float y;
    public float z;

    /**
     * The fields start at zero, the Java default.
     */
    public Vector3()
    {
    }

    public Vector3(float x, float y, float z)
    {
        set(x, y, z);
    }

    public Vector3(Vector3 other)
    {
        set(other.x, other.y, other.z);
    }

    public void set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Takes the first three components of the array.
     */
    public void set(float[] data)
    {
        set(data[0], data[1], data[2]);
    }

    /**
     * The point as a homogeneous four-component array with w = 1.
     */
    public float[] getData4()
    {
        // With w = 1, a 4x4 matrix applies its translation to the point.
        return new float[]{x, y, z, 1f};
    }

    public float length()
    {
        // For example, (3, 4, 0) has length 5.
        return (float) Math.sqrt(dot(this, this));
    }

    /**
     * A zero vector stays zero.
     */
    public void normalize()
    {
        float length = length();
        // The check avoids dividing by zero, which would fill the vector with NaN. As an example,
        // (3, 4, 0) becomes (0.6, 0.8, 0).
        if (length > 0f)
        {
            multiply(1f / length);
        }
    }

    public void multiply(float factor)
    {
        x *= factor;
        y *= factor;
        z *= factor;
    }

    public static Vector3 add(Vector3 a, Vector3 b)
    {
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static Vector3 subtract(Vector3 a, Vector3 b)
    {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static Vector3 multiply(Vector3 a, float factor)
    {
        return new Vector3(a.x * factor, a.y * factor, a.z * factor);
    }

    public static float dot(Vector3 a, Vector3 b)
    {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * Divides x, y and z of a four-component array by its w.
     */
    public static Vector3 homogenize(float[] data4)
    {
        // For example, {2, 4, 6, 2} gives (1, 2, 3). A w of 0 gives infinities or NaN under float
        // division.
        return new Vector3(data4[0] / data4[3], data4[1] / data4[3], data4[2] / data4[3]);
    }
}
