package com.allelin.hiarengine.health.rendering;

import android.content.Context;
import android.opengl.GLES20;

import com.allelin.hiarengine.health.util.Logger;
import com.allelin.hiarengine.health.util.RawResourceReader;

/**
 * This is an utils for component of shader GLES20.
 *
 */
public class GlUtil {

    /**
     * Converts a raw text file, saved as a resource to OpenGL ES shader.
     *
     * @param tag The tag corresponds to use for logging.
     * @param context Context for loading the shader file.
     * @param type The type of shader we will be creating.
     * @param resId Resource id of the raw text file to be converted.
     * @return shader object handler.
     */
    public static int compileShader(String tag, Context context, int type, int resId) {
        // Compiles one shader from a raw resource; must run on a thread with a current GL context.
        String code = RawResourceReader.readTextFile(context, resId);
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);

        // Get the compilation status.
        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0) {
            Logger.logError(tag, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        // Also covers glCreateShader returning 0, so callers never receive an invalid handle.
        if (shader == 0) {
            throw new RuntimeException("Error creating shader.");
        }

        return shader;
    }

    /** Checks if we've had an error inside of OpenGL ES, and if so what that error is.
     * @param tag The tag corresponds to use for logging.
     * @param label on error log .
     * */
    public static void checkGlError(String tag, String label) {
        int error;
        // Throws on the first pending error found, so only that one is logged; any other queued
        // errors stay pending.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Logger.logError(tag, label + ": glError " + error);
            throw new RuntimeException(label + ": glError " + error);
        }
    }
}
