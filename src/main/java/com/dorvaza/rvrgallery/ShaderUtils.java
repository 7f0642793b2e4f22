/*
 * Compiles a vertex shader and a fragment shader and links them into one program. Any failure is
 * logged with the GL info log and shown to the caller by returning the GL name 0. checkGLError
 * drains and logs whatever GL errors are pending after a call.
 */
package com.dorvaza.rvrgallery;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Builds GL programs from shader source and reports GL errors to the log.
 */
public class ShaderUtils
{
    private static final String LOGTAG = "ShaderUtils";

    /**
     * Returns 0 when either shader fails to compile or the program fails to link.
     */
    public static int createProgramFromShaderSrc(String vertexShaderSrc, String fragmentShaderSrc)
    {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSrc);
        // When the vertex shader fails, the fragment shader is never compiled.
        if (vertexShader == 0)
        {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSrc);
        if (fragmentShader == 0)
        {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0)
        {
            GLES20.glAttachShader(program, vertexShader);
            checkGLError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGLError("glAttachShader");
            GLES20.glLinkProgram(program);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On a failed link the program is deleted and 0 is returned. That is the same value
            // glCreateProgram gives when it cannot make a program.
            if (linkStatus[0] != GLES20.GL_TRUE)
            {
                Log.e(LOGTAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    static int loadShader(int shaderType, String source)
    {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0)
        {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);

            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A status of zero is GL_FALSE, meaning the compile failed. The info log is read
            // before the shader is deleted.
            if (compiled[0] == 0)
            {
                Log.e(LOGTAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    public static void checkGLError(String op)
    {
        // glGetError returns one recorded error flag per call. It is called until it returns 0,
        // GL_NO_ERROR, so every flag is logged and none is left for the next check.
        for (int error = GLES20.glGetError(); error != 0; error = GLES20.glGetError())
        {
            Log.e(LOGTAG, "After operation " + op + " got glError 0x" + Integer.toHexString(error));
        }
    }
}
