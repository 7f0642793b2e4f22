/*
 * Draws a textured, indexed triangle mesh with one shared GL program whose fragment shader fades
 * the texture by an overall alpha and a slide position. Subclasses fill the vertex,
 * texture-coordinate and index buffers and their counts in the setVerts, setTexCoords and
 * setIndices hooks, which the constructor calls before looking up shader handles. Callers then set
 * the texture ID, alpha and slide position and call Render with a model-view-projection matrix
 * each frame. Those three values are plain fields read at draw time, so they can change between
 * frames without rebuilding buffers.
 */
package com.dorvaza.rvrgallery;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Mesh
{
    // Containers for vertex, texture and index buffers
    protected Buffer mVertBuff;
    protected Buffer mTexCoordBuff;
    protected Buffer mIndBuff;
    
    protected int textureCoordHandle;
    protected int vertexHandle;
    protected int mvpMatrixHandle;
    
    /**
     * Render passes indicesNumber as the element count, so a subclass must set it to the length of
     * its index array.
     */
    protected int indicesNumber = 0;
    protected int verticesNumber = 0;
    
    protected int currentTextureID;

    protected int texSampler2DHandle;
    
    protected float currentAlpha = 1.0f;    
    protected int alphaHandle;
    
    /**
     * Fed to the shader's slidePosition uniform: 0 leaves every texel at full weight, and a
     * magnitude of 1 fades the whole quad out.
     */
    protected float currentSlidePosition = 0.0f;    
    protected int slidePositionHandle;
    
    public enum BUFFER_TYPE
    {
        BUFFER_TYPE_VERTEX,
        BUFFER_TYPE_TEXTURE_COORD,
        BUFFER_TYPE_NORMALS,
        BUFFER_TYPE_INDICES
    };
	
    private static final String VERTEX_SHADER = ""
            + " \n\n"
            + "attribute vec4 vertexPosition; \n"
            + "attribute vec2 vertexTexCoord; \n"
            + "\n"
            + "varying vec2 texCoord; \n"
            + "uniform mat4 modelViewProjectionMatrix; \n"
            + "\n"
            + "void main() \n"
            + "{ \n"
            + "   gl_Position = modelViewProjectionMatrix * vertexPosition; \n"
            + "   texCoord = vertexTexCoord; \n"
            + "} \n";

    /**
     * Opacity is alpha times a horizontal ramp set by slidePosition, doubled and clamped to [0,1].
     * With slidePosition 0 the ramp is 1 everywhere, so any alpha of 0.5 or more is fully opaque.
     * With slidePosition 0.5 and alpha 1, texCoord.x 0 gives 0.75, x 0.5 gives 0.5 and x 1 gives
     * 0.25, so one edge fades first. With slidePosition 1, every x gives 0 or less, which clamps
     * to transparent.
     */
    private static final String FRAGMENT_SHADER = ""
            + " \n\n"
            + "precision mediump float; \n"
            + " \n"
            + "varying vec2 texCoord; \n"
            + "uniform float alpha; \n"
            + "uniform float slidePosition; \n"
            + "uniform sampler2D texSampler2D; \n"
            + " \n"
            + "void main() \n"
            + "{ \n"
            + "   vec4 color = texture2D(texSampler2D, texCoord);"
            + "\tfloat actualAlpha = clamp(alpha * (-abs((((texCoord.x - 0.5) * -slidePosition) - 0.5) * -slidePosition) + 1.0 - abs(slidePosition)) * 2.0, 0.0, 1.0);"
            + "\tgl_FragColor = vec4(color.rgb, color.a * actualAlpha); \n"
            + "} \n";

    protected static class Shader
    {
    	/**
    	 * Compiled when Shader is first loaded, which init triggers by reading ID, so the first
    	 * Mesh must be constructed on a thread with a current GL context.
    	 */
    	private static int ID = ShaderUtils.createProgramFromShaderSrc(VERTEX_SHADER, FRAGMENT_SHADER);
    	
		public static int getID()
		{
	    	if(!GLES20.glIsProgram(ID)) // Protects from someone deleting our underlying program
	    	{
	    		ID = ShaderUtils.createProgramFromShaderSrc(VERTEX_SHADER, FRAGMENT_SHADER);
	    	}
			return ID;
		}
    }
    
    // Array of vertex points
    protected void setVerts()
    {
    }
    
    // Array of texel points
    protected void setTexCoords()
    {
    }
    
    // Array of normals
    protected void setNorms()
    {
    }

    // Array of indices
    protected void setIndices()
    {

    }
    
    /**
     * The fill hooks run before init and before any subclass field initializer or constructor
     * body, so they must build buffers only from constants or static data.
     */
    public Mesh()
    {
        // Fill the buffers here
        setVerts();
        setTexCoords();
        setIndices();
        
        init();
    }

    // Look up the shader attribute and uniform handles
    void init()
    {
        vertexHandle = GLES20.glGetAttribLocation(Shader.ID, "vertexPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(Shader.ID, "vertexTexCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(Shader.ID, "modelViewProjectionMatrix");
        texSampler2DHandle = GLES20.glGetUniformLocation(Shader.ID, "texSampler2D");
        alphaHandle = GLES20.glGetUniformLocation(Shader.ID, "alpha");
        slidePositionHandle = GLES20.glGetUniformLocation(Shader.ID, "slidePosition");
    }

    public void Render(float[] modelviewprojection)
    {
        GLES20.glUseProgram(Shader.getID());
        
        // Three floats per vertex position and two per texture coordinate, tightly packed (stride
        // 0), matching the float buffers built by fillBuffer.
        GLES20.glVertexAttribPointer(vertexHandle, 3, GLES20.GL_FLOAT, false, 0, this.getVertices());
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, this.getTexCoords());

        GLES20.glEnableVertexAttribArray(vertexHandle);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);

        // Enable blending for combining colors when there is transparency
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
        // The sampler uniform is set to 0 to match texture unit 0, where currentTextureID is
        // bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentTextureID);
        GLES20.glUniform1i(texSampler2DHandle, 0);
        GLES20.glUniform1f(alphaHandle, currentAlpha);
        GLES20.glUniform1f(slidePositionHandle, currentSlidePosition);
        
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, modelviewprojection, 0);
        
        // Draw object
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.getNumObjectIndex(), GLES20.GL_UNSIGNED_SHORT, this.getIndices());

        // Disable blending
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(vertexHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        
        ShaderUtils.checkGLError("MESH render");
    }


    public int getNumObjectIndex()
    {
        return indicesNumber;
    }


    public int getNumObjectVertex()
    {
        return verticesNumber;
    }
    
    public Buffer getBuffer(BUFFER_TYPE bufferType)
    {
        Buffer result = null;
        switch (bufferType)
        {
            case BUFFER_TYPE_VERTEX:
                result = mVertBuff;
                break;
            case BUFFER_TYPE_TEXTURE_COORD:
                result = mTexCoordBuff;
                break;
            case BUFFER_TYPE_INDICES:
                result = mIndBuff;
            default:
                break;
        }
        
        return result;
    }

    public Buffer getVertices()
    {
        return getBuffer(BUFFER_TYPE.BUFFER_TYPE_VERTEX);
    }


    public Buffer getTexCoords()
    {
        return getBuffer(BUFFER_TYPE.BUFFER_TYPE_TEXTURE_COORD);
    }


    /**
     * getBuffer has no case for BUFFER_TYPE_NORMALS, so this returns null.
     */
    public Buffer getNormals()
    {
        return getBuffer(BUFFER_TYPE.BUFFER_TYPE_NORMALS);
    }
    
    public Buffer getIndices()
    {
        return getBuffer(BUFFER_TYPE.BUFFER_TYPE_INDICES);
    }
    
    /**
     * Each double is narrowed to a 4-byte float. The buffer is rewound because GL reads from the
     * current position, which sits at the end after the puts.
     */
    protected Buffer fillBuffer(double[] array)
    {
        // Each float takes 4 bytes
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * array.length);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        for (double d : array)
            bb.putFloat((float) d);
        
        bb.rewind();
        
        return bb;
    }
    
    protected Buffer fillBuffer(float[] array)
    {
        // Each float takes 4 bytes
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * array.length);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        for (float d : array)
            bb.putFloat(d);
        
        bb.rewind();
        
        return bb;
    }
    
    /**
     * Two bytes per index. Values above 32767 must be passed as their negative short bit pattern
     * to be read back as unsigned by GL_UNSIGNED_SHORT.
     */
    protected Buffer fillBuffer(short[] array)
    {
        // Each short takes 2 bytes
        ByteBuffer bb = ByteBuffer.allocateDirect(2 * array.length);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        for (short s : array)
            bb.putShort(s);
        
        bb.rewind();
        
        return bb;
    }

	public int getCurrentTextureID()
	{
		return currentTextureID;
	}

	public void setCurrentTextureID(int currentTextureID)
	{
		this.currentTextureID = currentTextureID;
	}

	public float getCurrentAlpha()
	{
		return currentAlpha;
	}

	public void setCurrentAlpha(float currentAlpha)
	{
		this.currentAlpha = currentAlpha;
	}

	public float getCurrentSlidePosition()
	{
		return currentSlidePosition;
	}

	public void setCurrentSlidePosition(float currentSlidePosition)
	{
		this.currentSlidePosition = currentSlidePosition;
	}
}
