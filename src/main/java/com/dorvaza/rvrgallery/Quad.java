/*
 * Node that draws a textured rectangle, with one static mesh shared by every quad and each quad's
 * scale X and Y acting as width and height. Render passes the merged alpha, slide position and
 * texture ID to the shared mesh and draws it with this node's model-view-projection. Quads that
 * are off screen or invisible are skipped. Helpers load a texture, derive one side from the other
 * through the bitmap's aspect, and test a point against the rectangle.
 */
package com.dorvaza.rvrgallery;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Quad extends Node {

    /**
     * Shared by all quads, so its alpha, slide position and texture must be set right before each
     * draw.
     */
    static final QuadMesh quadMesh = new QuadMesh();

    Texture texture;

    protected int bitmapWidth;
    protected int bitmapHeight;

    void Dispose() {
        super.Dispose();
        texture = null;
    }

    /**
     * When called from RenderAll both keys are present, because MergeInheritedValues always puts
     * them in.
     */
    @Override
    public void Render(float[] projection, HashMap<String, Object> inheritedValues) {
        // Skip quads that are off screen or fully transparent
        if (Math.abs((Float)inheritedValues.get(keyCurrentSlidePosition)) >= 1.0f ||
                (Float)inheritedValues.get(keyCurrentAlpha) <= 0.0f) {
            return;
        }

        quadMesh.setCurrentAlpha((Float) inheritedValues.get(keyCurrentAlpha));
        quadMesh.setCurrentSlidePosition((Float) inheritedValues.get(keyCurrentSlidePosition));
        // Texture ID 0 is passed when the quad has no texture.
        int textureID = 0;
        if (texture != null) {
            textureID = texture.getTextureIDs()[0];
        }
        quadMesh.setCurrentTextureID(textureID);
        quadMesh.Render(GetModelViewProjection(projection));
    }

    public void LoadResource(RVRGLView glSurfaceView, int resourceID) {
        // An existing Texture object is reused rather than replaced.
        if (texture == null) {
            texture = new Texture();
        }
        texture.LoadResource(glSurfaceView, resourceID);
        // The texture's size is kept for the aspect helpers below.
        bitmapWidth = texture.getWidth();
        bitmapHeight = texture.getHeight();
    }

    public void LoadBitmap(Bitmap bitmap) {
        if (texture == null) {
            texture = new Texture();
        }
        texture.LoadBitmap(bitmap);
        bitmapWidth = texture.getWidth();
        bitmapHeight = texture.getHeight();
    }

    /**
     * Set the width from the current height and the bitmap's aspect ratio
     */
    public void ResizeFitWidthToAspect() {
        setScaleX( FitWidthToAspect() );
    }
    /**
     * Example: a 400×200 bitmap (aspect 2) with height 100 gives width 200.
     */
    public float FitWidthToAspect() {
        float aspectRatio = (float)bitmapWidth/(float)bitmapHeight;
        return getScaleY() * aspectRatio;
    }

    /**
     * Set the height from the current width and the bitmap's aspect ratio
     */
    public void ResizeFitHeightToAspect() {
        setScaleY( FitHeightToAspect() );
    }
    /**
     * Example: a 400×800 bitmap (aspect 0.5) with width 40 gives height 80.
     */
    public float FitHeightToAspect() {
        float aspectRatio = (float)bitmapWidth/(float)bitmapHeight;
        return getScaleX() / aspectRatio;
    }

    public Texture getTexture() {
        return texture;
    }
    public void setTexture(Texture texture) { this.texture = texture; }

    /**
     * Axis-aligned test in the parent's space, with translation as the centre and scale as the
     * size; rotation and ancestors' zoom are ignored.
     */
    public boolean isPointInBounds(Vector3 point) {
        float minX = getTranslateX() - (getScaleX() * .5f);
        float minY = getTranslateY() - (getScaleY() * .5f);
        float maxX = getTranslateX() + (getScaleX() * .5f);
        float maxY = getTranslateY() + (getScaleY() * .5f);

        // Simple box collision
        return (point.x >= minX) &&
                (point.x <= maxX) &&
                (point.y >= minY) &&
                (point.y <= maxY);
    }
}
