/*
 * Sets up a GL ES 2 surface with 8-bit RGBA and a 16-bit depth buffer. It also owns the one
 * process-wide TextureLoader, whose life follows the GL context: it is made and started in
 * createContext and quit and cleared in destroyContext. Between those two calls the static getter
 * returns it, and otherwise it returns null.
 */
package com.dorvaza.rvrgallery;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * GL ES 2 surface whose context factory also starts the TextureLoader, which shares that
 * context's textures from its own thread.
 */
public class RVRGLView extends GLSurfaceView
{
    /**
     * Static, so it is shared by every RVRGLView. It is set only after the loader's handler
     * exists.
     */
    private static TextureLoader textureLoader;

    public final EGLContextFactory contextFactory = new ContextFactory();

    public RVRGLView(Context context)
    {
        super(context);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setEGLContextFactory(contextFactory);
    }

    public static TextureLoader getTextureLoader()
    {
        return textureLoader;
    }

    private class ContextFactory implements EGLContextFactory
    {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
        {
            int[] attribList = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            // No context is current yet on the GL thread, so this shares with none.
            EGLContext context = egl.eglCreateContext(display, eglConfig, egl.eglGetCurrentContext(), attribList);

            TextureLoader loader = new TextureLoader(egl, context, display, eglConfig, getContext(), attribList, RVRGLView.this);
            loader.start();
            // Textures may only be handed over once the loader's handler exists.
            while (loader.handler == null)
            {
                Thread.yield();
            }
            // Published only after the wait, so getTextureLoader never hands out a loader that has
            // no handler yet.
            textureLoader = loader;
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            if (textureLoader != null)
            {
                // Quitting the handler's looper stops it taking messages. Clearing the field makes
                // getTextureLoader return null until the next context is made.
                textureLoader.handler.getLooper().quit();
                textureLoader = null;
            }
            egl.eglDestroyContext(display, context);
        }
    }
}
