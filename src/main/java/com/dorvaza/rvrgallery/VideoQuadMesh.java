package com.dorvaza.rvrgallery;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class VideoQuadMesh extends QuadMesh {
    public SurfaceTexture currentSurfaceTexture;
    private int textureTransformHandle;
    public boolean updateSurface;

    /**
     * Four components per vertex so the 4x4 SurfaceTexture matrix can multiply them. w=1 keeps the
     * matrix's translation.
     */
    @Override
    protected void setTexCoords() {
        // Always render a fixed 2D texCoord (4 components per vertex, transformed by the SurfaceTexture matrix).
        double texCoords[] = {
                0, 0, 0, 1,
                0, 1, 0, 1,
                1, 0, 0, 1,
                1, 1, 0, 1
        };
        mTexCoordBuff = fillBuffer(texCoords);
    }

    @Override
    void init() {
        vertexHandle = GLES20.glGetAttribLocation(Shader.ID, "vertexPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(Shader.ID, "vertexTexCoord");
        textureTransformHandle = GLES20.glGetUniformLocation(Shader.ID, "textureTransform");
        mvpMatrixHandle = GLES20.glGetUniformLocation(Shader.ID, "modelViewProjectionMatrix");
        texSampler2DHandle = GLES20.glGetUniformLocation(Shader.ID, "texSampler2D");
        alphaHandle = GLES20.glGetUniformLocation(Shader.ID, "alpha");
        slidePositionHandle = GLES20.glGetUniformLocation(Shader.ID, "slidePosition");
    }

    /**
     * All zeros until the first frame is latched, so every texCoord then maps to (0,0).
     */
    float[] textureTransform = new float[16];
    @Override
    public void Render(float[] modelViewProjection) {
        // Set the active shader pair
        GLES20.glUseProgram(Shader.getID());

        // Set the vertex format
        GLES20.glVertexAttribPointer(vertexHandle, 3, GLES20.GL_FLOAT, false, 0, getVertices());
        // Size 4 must match the four components per vertex in setTexCoords.
        GLES20.glVertexAttribPointer(textureCoordHandle, 4, GLES20.GL_FLOAT, false, 0, getTexCoords());

        // Enable the arrays
        GLES20.glEnableVertexAttribArray(vertexHandle);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);

        // Enable alpha blending
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Latch the newest video frame only when a new one is available
        if(currentSurfaceTexture != null) {
            // updateTexImage must run on the thread whose context owns the texture. The transform
            // is read right after because it belongs to the frame just latched.
            if(updateSurface) {
                currentSurfaceTexture.updateTexImage();
                currentSurfaceTexture.getTransformMatrix(textureTransform);
                updateSurface = false;
            }
        }

        // Uploaded on every draw, so the last latched transform is reused while no new frame
        // arrives.
        GLES20.glUniformMatrix4fv(textureTransformHandle, 1, false, textureTransform, 0);

        // Bind the texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // External target, not TEXTURE_2D, so the samplerExternalOES in the fragment shader sees
        // this texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, currentTextureID);
        GLES20.glUniform1i(texSampler2DHandle, 0);
        GLES20.glUniform1f(alphaHandle, currentAlpha);
        GLES20.glUniform1f(slidePositionHandle, currentSlidePosition);  // 0 = centerPosition, -1 = leftPosition, +1 = rightPosition

        // Pass in the calculated modelViewProjection matrix to the shader, allowing the mesh to move
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, modelViewProjection, 0);

        // Render the mesh
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, getNumObjectIndex(), GLES20.GL_UNSIGNED_SHORT, getIndices());

        // Disable the alpha blending
        GLES20.glDisable(GLES20.GL_BLEND);

        // Disable the arrays
        GLES20.glDisableVertexAttribArray(vertexHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);

        ShaderUtils.checkGLError("VIDEOQUAD render");
    }

    public SurfaceTexture getCurrentSurfaceTexture() {
        return currentSurfaceTexture;
    }

    public void setCurrentSurfaceTexture(SurfaceTexture currentSurfaceTexture) {
        this.currentSurfaceTexture = currentSurfaceTexture;
    }

    protected static class Shader {
        /**
         * Alpha example, with alpha 1. At slidePosition 0, 2*alpha is clamped to 1. At 0.5, the
         * left edge (x=0) gets 0.75 and the right edge 0.25. At plus or minus 1, everything is 0.
         */
        public static final String FRAGMENT_SHADER = " \n"
                + "\n"
                // External (video) textures require the OES_EGL_image_external extension
                + "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float; \n"
                + " \n" + "varying vec2 texCoord; \n"
                + "uniform float alpha; \n"
                + "uniform float slidePosition; \n"
                + "uniform samplerExternalOES texSampler2D; \n"
                + " \n" + "void main() \n"
                + "{ \n"
                // Texture color
                + "   vec4 color = texture2D(texSampler2D, texCoord);"

                // Fade out depending on slide position, multiplied with external alpha factor
                + "\tfloat actualAlpha = clamp(alpha * (-abs((((texCoord.x - 0.5) * -slidePosition) - 0.5) * -slidePosition) + 1.0 - abs(slidePosition)) * 2.0, 0.0, 1.0);"
                // Final output
                + "\tgl_FragColor = vec4(color.rgb, color.a * actualAlpha); \n"

                + "} \n";

        /**
         * texCoord is the fixed coordinate run through the SurfaceTexture matrix. Only xy is
         * passed on.
         */
        public static final String VERTEX_SHADER = " \n"
                + "\n" + "attribute vec4 vertexPosition; \n"
                + "attribute vec4 vertexTexCoord; \n"
                + "\n" + "uniform mat4 textureTransform; \n"
                + "varying vec2 texCoord; \n"
                + "uniform mat4 modelViewProjectionMatrix; \n"
                + "\n" + "void main() \n"
                + "{ \n"
                + "   gl_Position = modelViewProjectionMatrix * vertexPosition; \n"
                + "   texCoord = (textureTransform * vertexTexCoord).xy; \n"
                + "} \n";

        /**
         * Built when the class is first used, so a GL context must be current at that time.
         */
        private static int ID = ShaderUtils.createProgramFromShaderSrc(VERTEX_SHADER, FRAGMENT_SHADER);

        // Recreates the program if it is no longer valid (e.g. after a context loss)
        public static int getID() {
            // Also false when creation failed, so creation is retried on every call.
            if (!GLES20.glIsProgram(ID)) {
                ID = ShaderUtils.createProgramFromShaderSrc(VERTEX_SHADER, FRAGMENT_SHADER);
            }
            return ID;
        }
    }

}
