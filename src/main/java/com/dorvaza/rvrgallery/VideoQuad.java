package com.dorvaza.rvrgallery;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.util.HashMap;

/**
 * Quad that shows video frames through a SurfaceTexture bound to an external OES texture. All
 * instances share one static mesh, so per-instance state is pushed into it before each draw.
 */
public class VideoQuad extends Quad implements SurfaceTexture.OnFrameAvailableListener {
    static final VideoQuadMesh videoQuadMesh = new VideoQuadMesh();
    SurfaceTexture surfaceTexture;
    Surface surface;
    public boolean updateSurface;

    /**
     * Needs a current GL context on the calling thread. The name is generated into the Texture's
     * own ID array, so texture.getTextureIDs()[0] is the video texture. That Texture never gets a
     * buffer, and finishedLoading stays false.
     */
    public void InitSurface() {
        texture = new Texture();
        int[] textureIDs = texture.getTextureIDs();
        GLES20.glGenTextures(1,     // Amount of textures
                textureIDs,         // Output
                0           // Start index in output
        );
        GLES20.glBindTexture(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, // Bind as EXTERNAL_OES texture
                textureIDs[0]);        // Get first texture ID
        GLES20.glTexParameterf(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,              // Modify this EXTERNAL_OES object
                GLES20.GL_TEXTURE_MIN_FILTER,       // Min filter
                GLES20.GL_LINEAR                    // Use linear filtering
        );
        GLES20.glTexParameterf(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,              // Modify this EXTERNAL_OES object
                GLES20.GL_TEXTURE_MAG_FILTER,       // Mag filter
                GLES20.GL_LINEAR                    // Use bi-linear filter on maximum resolution
        );
        // Wrapping parameters
        GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,              // Modify this EXTERNAL_OES object
                GLES20.GL_TEXTURE_WRAP_S,           // Wrap method along S
                GLES20.GL_CLAMP_TO_EDGE             // Clamp for borders outside of texture
        );
        GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,              // Modify this EXTERNAL_OES object
                GLES20.GL_TEXTURE_WRAP_T,           // Wrap method along T
                GLES20.GL_CLAMP_TO_EDGE             // Clamp for borders outside of texture
        );

        // Frames written to the Surface land in this GL texture only when updateTexImage is
        // called.
        surfaceTexture = new SurfaceTexture(textureIDs[0]);
        surface = new Surface(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public void Render(float[] projectionMatrix, HashMap<String, Object> inherited) {
        // Only quads within one slide of the centre are drawn.
        if(Math.abs(currentSlidePosition) < 1.0f) {
            videoQuadMesh.updateSurface = updateSurface;
            // The flag is handed to the shared mesh and cleared here, so each new frame is latched
            // at most once.
            updateSurface = false;
            videoQuadMesh.setCurrentSurfaceTexture(surfaceTexture);
            // inherited must hold Float values under these keys. A missing key throws
            // NullPointerException on unboxing.
            videoQuadMesh.setCurrentAlpha((Float) inherited.get(keyCurrentAlpha));
            videoQuadMesh.setCurrentSlidePosition((Float) inherited.get(keyCurrentSlidePosition));  // 0 = centerPosition, -1 = leftPosition, +1 = rightPosition
            int textureID = 0;
            if(texture != null) {
                textureID = texture.getTextureIDs()[0];
            }
            videoQuadMesh.setCurrentTextureID(textureID);
            videoQuadMesh.Render(GetModelViewProjection(projectionMatrix));
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // This callback can arrive on a thread without the GL context, so it only sets a flag. The
        // GL work happens in Render.
        updateSurface = true;
    }

    public Surface getSurface() {
        return surface;
    }
}
