package com.dorvaza.rvrgallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public class Texture {
    // Holds texture data and texture IDs.
    // Textures can be loaded with the "LoadResource()" and "LoadBitmap()" functions. The GL texture is
    // deleted when this object is garbage collected. A pending load can be cancelled with "AbortLoading()".
    protected volatile int[] textureIDs = new int[1];
    protected int width;
    protected int height;
    ByteBuffer buffer;
    boolean abortLoading = false;
    boolean finishedLoading = false;
    /**
     * Fair single-permit semaphore, used as a mutex between the loader thread, AbortLoading and
     * TextureFinishedLoading. Unlike a lock, it can be released by a thread other than the one
     * that acquired it.
     */
    private final Semaphore lock = new Semaphore(1, true);

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // An ID of 0 means no GL texture is held: never loaded, aborted or already deleted. This
        // thread has no GL context to ask, so the delete goes to the loader, which has one.
        if (textureIDs[0] != 0) {
            TextureLoader textureLoader = RVRGLView.getTextureLoader();
            textureLoader.DeleteTexture(textureIDs[0]);
            textureIDs[0] = 0;
        }
    }

    public void LoadResource(RVRGLView context, int resourceID) {
        Bitmap bitmap =
                BitmapFactory.decodeResource(context.getContext().getResources(),
                        resourceID);
        LoadBitmap(bitmap);
        // LoadBitmap has already copied the pixels into its own direct buffer, so the bitmap can
        // be recycled here.
        bitmap.recycle();
    }

    public void LoadBitmap(Bitmap bitmap) {
        abortLoading = false;
        finishedLoading = false;
        // GL reads the pixels from native memory, so this must be a direct buffer. For example, a
        // 100x50 ARGB_8888 bitmap gives 20000 bytes.
        buffer = ByteBuffer.allocateDirect(
                // Capacity is the total number of bytes of the bitmap's pixels
                bitmap.getByteCount()
        );
        // Move the byte data to the buffer
        bitmap.copyPixelsToBuffer(buffer);
        ((Buffer) buffer).rewind();
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        TextureLoader textureLoader = RVRGLView.getTextureLoader();
        textureLoader.LoadTexture(this);
    }

    public void AbortLoading() {
        if (!finishedLoading) {
            // Make sure we don't do anything with the data until we know exactly what happened :)
            Lock();
            // Abort loading in the TextureLoader
            abortLoading = true;
            // Make sure all pointers to texture data are set to null
            buffer = null;
            textureIDs[0] = 0;
            Unlock();
        }
    }

    public void TextureFinishedLoading(int[] textureIDs) {
        Lock();
        // This replaces the array rather than writing into it, so arrays returned earlier by
        // getTextureIDs keep the old ID.
        this.textureIDs = textureIDs;
        finishedLoading = true;
        this.buffer = null;
        Unlock();
    }

    public void Lock() {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void Unlock() {
        lock.release();
    }

    public int[] getTextureIDs() {
        return this.textureIDs;
    }

    public void setTextureIDs(int[] textureIDs) {
        this.textureIDs = textureIDs;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public ByteBuffer getBuffer() {
        return this.buffer;
    }
}
