/*
 * Tagged logging for the GL classes. Each message is prefixed with the instance's tag and written
 * under one shared Android log tag. fatal() throws instead of logging. printErrors drains the GL
 * error queue and reports each code in hex with its GLU text. error() calls printErrors first, so
 * any pending GL error is reported along with the message.
 */
package com.fenriro.sdk.core.render.gl;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.util.Log;

public class GLRendererLog {

    private static final String TAG = "RENDERER";

    private final String mTag;


    public GLRendererLog(String tag) {
        mTag = tag;
    }


    private static String glErrorCodeToString(int errorCode) {
        StringBuilder builder = new StringBuilder();
        builder.append("code: 0x").append(Integer.toHexString(errorCode)).append("; ");
        builder.append("message: ").append(GLU.gluErrorString(errorCode)).append(".");
        return builder.toString();
    }


    public void error(String message) {
        printErrors(message);
        String logMessage = "[" + mTag + "] error: " + message;
        Log.e(TAG, logMessage);
    }


    /**
     * Never logs; the message goes only into the RuntimeException, so callers stop at this point.
     */
    public void fatal(String message) {
        String logMessage = "[" + mTag + "] fatal: " + message;
        throw new RuntimeException(logMessage);
    }


    public void info(String message) {
        String logMessage = "[" + mTag + "] info: " + message;
        Log.i(TAG, logMessage);
    }


    /**
     * Returns at once when no error is pending. error() re-enters this method, which drains the
     * remaining codes first, so with two queued errors the message ending in both codes is logged
     * before the one with only the first code.
     */
    public void printErrors(String postfix) {
        int errorCode = GLES20.glGetError();
        if (errorCode == GLES20.GL_NO_ERROR) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(postfix).append("; ");
        builder.append(glErrorCodeToString(errorCode));

        do {
            error(builder.toString());
            errorCode = GLES20.glGetError();
            builder.setLength(0);
            builder.append(glErrorCodeToString(errorCode));
        } while (errorCode != GLES20.GL_NO_ERROR);
    }


    public void warning(String message) {
        String logMessage = "[" + mTag + "] warning: " + message;
        Log.w(TAG, logMessage);
    }
}
