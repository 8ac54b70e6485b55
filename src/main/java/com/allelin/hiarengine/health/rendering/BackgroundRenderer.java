package com.allelin.hiarengine.health.rendering;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.allelin.hiarengine.health.util.Logger;
import com.allelin.hiarengine.health.demo.R;
import com.huawei.hiar.ARFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * This class renders the AR background from camera feed. It creates and hosts the texture
 * used for drawing the camera feed.
 * The camera feed is held in an external texture, so it is rendered with a special fragment shader.
 */
public class BackgroundRenderer {
    private static final String TAG = BackgroundRenderer.class.getSimpleName();
    /**
     * Full-screen quad in clip space as four x,y,z vertices, ordered for a triangle strip.
     */
    private static final float[] QUAD_VERTICES =
            new float[]{-1.0f, -1.0f, 0.0f, -1.0f, +1.0f, 0.0f, +1.0f, -1.0f, 0.0f, +1.0f, +1.0f, 0.0f, };
    /**
     * One u,v pair per vertex above, in the same order; v is flipped relative to y so the top of
     * the screen samples v = 0.
     */
    private static final float[] QUAD_TEX_COORDS =
            new float[]{0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, };
    private int mTextureId = -1;
    private int mPositionAttrib;
    private int mTexCoordAttrib;
    private int mProgram;
    private FloatBuffer mQuadVertices;
    private FloatBuffer mQuadTexCoords;
    /**
     * Filled by the frame with texture coordinates matched to the current display rotation and
     * aspect; stays unfilled until the first frame reporting a geometry change.
     */
    private FloatBuffer mQuadTexCoordsTransformed;
    // Number of initial frames that are not drawn.
    private int mSkipFrames = 15;

    /**
     * Get texture id.
     *
     * @return texture id
     */
    public int getTextureId() {
        return mTextureId;
    }

    /**
     * set skip frames.
     *
     * @param skipFrames frames count
     */
    public void setSkipFrames(int skipFrames) {
        this.mSkipFrames = skipFrames;
    }

    /**
     * Allocates and initializes OpenGL resources needed by the background renderer. Must be called
     * on the OpenGL thread.
     *
     * @param context Needed to access shader source.
     */
    public void init(Context context) {
        // Create the external texture for the camera feed.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        // Camera images arrive as an external OES texture, which is why a separate OES fragment
        // shader is needed.
        int textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        GLES20.glBindTexture(textureTarget, mTextureId);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(
                textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        // Allocate vertex buffers.
        int numVertices = 4;
        // Guards that the vertex table still holds exactly 4 xyz vertices, matching the count
        // drawn later.
        if (numVertices != QUAD_VERTICES.length / 3) {
            throw new RuntimeException("Unexpected number of vertices in BackgroundRenderer.");
        }

        // Four bytes per float; a direct buffer in native order is needed for GL to read it.
        ByteBuffer bbVertices = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4);
        bbVertices.order(ByteOrder.nativeOrder());
        mQuadVertices = bbVertices.asFloatBuffer();
        mQuadVertices.put(QUAD_VERTICES);
        // Rewinds so GL reads the data from the start.
        mQuadVertices.position(0);

        ByteBuffer bbTexCoords = ByteBuffer.allocateDirect(QUAD_TEX_COORDS.length * 4);
        bbTexCoords.order(ByteOrder.nativeOrder());
        mQuadTexCoords = bbTexCoords.asFloatBuffer();
        mQuadTexCoords.put(QUAD_TEX_COORDS);
        mQuadTexCoords.position(0);

        // Allocate buffer for the transformed texture coords.
        ByteBuffer bbTexCoordsTransformed = ByteBuffer.allocateDirect(QUAD_TEX_COORDS.length * 4);
        bbTexCoordsTransformed.order(ByteOrder.nativeOrder());
        mQuadTexCoordsTransformed = bbTexCoordsTransformed.asFloatBuffer();

        int vertexShader =
                GlUtil.compileShader(TAG, context, GLES20.GL_VERTEX_SHADER, R.raw.screenquad_vertex);
        int fragmentShader =
                GlUtil.compileShader(TAG, context, GLES20.GL_FRAGMENT_SHADER, R.raw.screenquad_fragment_oes);

        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        GLES20.glUseProgram(mProgram);

        GlUtil.checkGlError(TAG, "Program creation");

        // Get attributes.
        mPositionAttrib = GLES20.glGetAttribLocation(mProgram, "a_Position");
        mTexCoordAttrib = GLES20.glGetAttribLocation(mProgram, "a_TexCoord");
        GlUtil.checkGlError(TAG, "Program parameters");
    }

    /**
     * Draws the AR background image, after the configured number of skipped frames.
     *
     * @param frame Current {@link ARFrame}. The BackgroundRenderer draws the camera image and uses the
     *              frame for the updated texture coordinates.
     */
    public void draw(ARFrame frame) {
        // If the display geometry changed, re-query the uv coordinates for the camera.
        if (frame.hasDisplayGeometryChanged()) {
            // Runs before the skip check so transformed coordinates are ready once drawing begins
            // even if the change came during skipped frames.
            frame.transformDisplayUvCoords(mQuadTexCoords, mQuadTexCoordsTransformed);
            // Loops over the source buffer's remaining count, 8 floats, reading the transformed
            // buffer by absolute index.
            for (int i = 0; i < mQuadTexCoords.remaining(); i++) {
                Logger.logVerbose(TAG, "mQuadTexCoordTransformed : " + mQuadTexCoordsTransformed.get(i));
            }
            Logger.logVerbose(TAG, "mQuadTexCoordTransformed len : " + mQuadTexCoordsTransformed.remaining());
        }
        if (mSkipFrames > 0) {
            mSkipFrames = mSkipFrames - 1;
            return;
        }
        // No need to test or write depth, the screen quad has arbitrary depth, and is expected
        // to be drawn first.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glUseProgram(mProgram);

        // Set the vertex positions.
        GLES20.glVertexAttribPointer(
                mPositionAttrib, 3, GLES20.GL_FLOAT, false, 0, mQuadVertices);

        // Set the texture coordinates.
        GLES20.glVertexAttribPointer(mTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 0,
                mQuadTexCoordsTransformed);

        // Enable vertex arrays
        GLES20.glEnableVertexAttribArray(mPositionAttrib);
        GLES20.glEnableVertexAttribArray(mTexCoordAttrib);

        // Four vertices as a strip give the two triangles covering the screen.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disable vertex arrays
        GLES20.glDisableVertexAttribArray(mPositionAttrib);
        GLES20.glDisableVertexAttribArray(mTexCoordAttrib);

        // Restore the depth state for further drawing.
        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        GlUtil.checkGlError(TAG, "Draw");
    }
}
