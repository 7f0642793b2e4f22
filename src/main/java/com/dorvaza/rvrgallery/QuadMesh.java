/*
 * Supplies a Mesh with a flat square. The four corners are listed top left, bottom left, top
 * right, bottom right, and six indices make them into two triangles.
 */
package com.dorvaza.rvrgallery;

/**
 * Unit square centred on the origin in the z = 0 plane, two triangles, with texture coordinates
 * running from (0,0) at the top left to (1,1) at the bottom right.
 */
public class QuadMesh extends Mesh
{
    @Override
    protected void setVerts()
    {
        double[] verts = {
                -0.5, 0.5, 0,
                -0.5, -0.5, 0,
                0.5, 0.5, 0,
                0.5, -0.5, 0
        };
        mVertBuff = fillBuffer(verts);
        verticesNumber = 4;
    }

    @Override
    protected void setTexCoords()
    {
        double[] texCoords = {
                0, 0,
                0, 1,
                1, 0,
                1, 1
        };
        mTexCoordBuff = fillBuffer(texCoords);
    }

    @Override
    protected void setIndices()
    {
        // Triangles (0,1,2) and (2,1,3) share the diagonal from top right to bottom left, and both
        // wind counter-clockwise seen from +z.
        short[] indices = {0, 1, 2, 2, 1, 3};
        mIndBuff = fillBuffer(indices);
        indicesNumber = indices.length;
    }
}
