package com.dorvaza.rvrgallery;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.Buffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Worker thread that owns a second EGL context sharing objects with the render context, so
 * textures it creates can be used when rendering. Uploads and deletes arrive as messages on its
 * Looper. If its context could not be made current, the work is queued onto the GL view's thread
 * instead.
 */
public class TextureLoader extends Thread {
    private static final int MSG_LOAD_TEXTURE = 0;
    private static final int MSG_DELETE_TEXTURE = 1;
    public Handler handler;
    private boolean asyncContextValid = true;
    private EGL10 egl;
    private EGLContext textureContext;
    private EGLDisplay display;
    private EGLConfig eglConfig;
    private Context androidContext;
    private RVRGLView rvrglView;

    public TextureLoader(EGL10 egl,
                         EGLContext renderContext,
                         EGLDisplay display,
                         EGLConfig eglConfig,
                         Context androidContext,
                         int[] attrib_list,
                         RVRGLView rvrglView) {
        this.egl = egl;
        this.display = display;
        this.eglConfig = eglConfig;
        this.androidContext = androidContext;
        this.rvrglView = rvrglView;
        // Passing renderContext as the share context is what makes texture names created here
        // visible to the renderer.
        this.textureContext = egl.eglCreateContext(display, eglConfig, renderContext, attrib_list);
        // Check for an error message
        ShaderUtils.checkGLError("Create Texture Context");
    }

    @Override
    public void run() {
        // Create a new surface context and make it current
        EGLSurface localSurface = egl.eglCreatePbufferSurface(
                display, eglConfig,
                new int[]{
                        EGL10.EGL_WIDTH, 1,
                        EGL10.EGL_HEIGHT, 1,
                        // Texture target and texture format: no texture
                        EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_NO_TEXTURE,
                        EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_NO_TEXTURE,
                        EGL10.EGL_NONE
                }
        );
        // Check for an error message
        ShaderUtils.checkGLError("Create Texture Surface Context");
        // Set current EGL surface
        asyncContextValid = egl.eglMakeCurrent(display, localSurface, localSurface, textureContext);
        // Check for an error message
        ShaderUtils.checkGLError("Make Texture Context current");
        Looper.prepare();
        // handler is null until run() reaches this line. LoadTexture and DeleteTexture must not be
        // called before then while asyncContextValid is true.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LOAD_TEXTURE) {
                    LoadTextureInner((Texture) msg.obj);
                } else if (msg.what == MSG_DELETE_TEXTURE) {
                    DeleteTextureInner((Integer) msg.obj);
                }
            }
        };
        Looper.loop();
    }

    public void LoadTexture(Texture target) {
        if (asyncContextValid) {
            Message msg = Message.obtain();
            msg.obj = target;
            msg.what = MSG_LOAD_TEXTURE;
            handler.sendMessage(msg);
        } else {
            rvrglView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    LoadTextureInner(target);
                }
            });
        }
    }

    private void LoadTextureInner(Texture target) {
        // An aborted texture is skipped entirely, and no GL name is generated for it.
        if (!target.abortLoading) {
            // The lock is held while width, height and buffer are read, so AbortLoading cannot
            // clear the buffer in the middle of the upload.
            target.Lock();
            // AbortLoading may have run between the check above and the lock.
            if (target.abortLoading) {
                target.Unlock();
                return;
            }
            int[] textureIDs = new int[1];
            GLES11.glGenTextures(1,                      // Amount of textures
                    textureIDs,                          // Output
                    0                           // Start index in output
            );
            GLES20.glBindTexture(
                    GLES20.GL_TEXTURE_2D, // Bind as 2D texture
                    textureIDs[0]                        // Get first texture ID
            );
            // Filtering parameters
            // Linear filtering for min and mag
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,                // Modify this TEXTURE_2D object
                    GLES20.GL_TEXTURE_MIN_FILTER,        // Min filter
                    GLES20.GL_LINEAR             // Use linear filtering
            );
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,                // Modify this TEXTURE_2D object
                    GLES20.GL_TEXTURE_MAG_FILTER,        // Mag filter
                    GLES20.GL_LINEAR                     // Use bi-linear filter on maximum resolution
            );
            // Wrapping parameters
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,                // Modify this TEXTURE_2D object
                    GLES20.GL_TEXTURE_WRAP_S,            // Wrap method along S
                    GLES20.GL_CLAMP_TO_EDGE              // Clamp for borders outside of texture
            );
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,                // Modify this TEXTURE_2D object
                    GLES20.GL_TEXTURE_WRAP_T,            // Wrap method along T
                    GLES20.GL_CLAMP_TO_EDGE              // Clamp for borders outside of texture
            );
            // Expects width*height*4 bytes in RGBA byte order. For example, 100x50 needs 20000
            // bytes.
            GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,                // Bind as 2D texture
                    0,                          // Base level
                    GLES20.GL_RGBA,                      // Internal format
                    target.getWidth(),          // Image width
                    target.getHeight(),         // Image height
                    0,                          // Border
                    GLES20.GL_RGBA,                      // Pixel format (bytewise)
                    GLES20.GL_UNSIGNED_BYTE,             // Pixel format (bytewise)
                    target.getBuffer() // Texture data (address)
            );

            // This must be released before TextureFinishedLoading, which acquires the same single
            // permit. Holding it there would block this thread forever.
            target.Unlock();
            ShaderUtils.checkGLError("Load Texture");
            target.TextureFinishedLoading(textureIDs);
        }
    }

    /**
     * The ID is boxed so it can travel as msg.obj. It is final so the Runnable can capture it.
     */
    public void DeleteTexture(final Integer textureID) {
        if (asyncContextValid) {
            Message msg = Message.obtain();
            msg.obj = textureID;
            msg.what = MSG_DELETE_TEXTURE;
            handler.sendMessage(msg);
        } else {
            rvrglView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    DeleteTextureInner(textureID);
                }
            });
        }
    }

    private void DeleteTextureInner(Integer textureID) {
        int[] textureIDs = {textureID};
        GLES20.glDeleteTextures(1, textureIDs, 0);
    }

    private class TextureLoadData {
        Texture target;
        int width, height;
        Buffer pixels;

        private TextureLoadData(Texture target, int width, int height, Buffer pixels) {
            this.target = target;
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }
}
