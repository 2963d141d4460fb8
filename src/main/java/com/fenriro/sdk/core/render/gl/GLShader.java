/*
 * Builds one GL program from vertex and fragment source text during construction, then makes it
 * current and feeds it uniforms. Construction compiles each stage, then links and validates the
 * program. It detaches and deletes the shader objects so that only the program remains, and any
 * failed step throws. Uniform setters act on whichever program is current, so use() must come
 * first. close() deletes the program and zeroes the id, which makes getProgramId() return 0
 * afterwards.
 */
package com.fenriro.sdk.core.render.gl;

import android.opengl.GLES30;

import androidx.annotation.Keep;

import java.io.Closeable;

@Keep
public class GLShader implements Closeable {

    private static final GLRendererLog logger = new GLRendererLog("GLShaderProgram");
    private int mShaderProgramId;


    public GLShader(String vertexShaderSource, String fragmentShaderSource) {
        // The vertex stage compiles first; if it throws, nothing further is created.
        int vertexShaderId = compileShaderObject(vertexShaderSource, GLES30.GL_VERTEX_SHADER);
        int fragmentShaderId = compileShaderObject(fragmentShaderSource, GLES30.GL_FRAGMENT_SHADER);

        mShaderProgramId = linkShaderProgram(vertexShaderId, fragmentShaderId);

        // Shader objects can be deleted once linked, because the program keeps the linked code.
        // The zero checks skip ids that were never created.
        if (vertexShaderId != 0) {
            GLES30.glDeleteShader(vertexShaderId);
        }
        if (fragmentShaderId != 0) {
            GLES30.glDeleteShader(fragmentShaderId);
        }

        if (mShaderProgramId == 0) {
            logger.fatal("Unable to load shader program.");
        }
    }


    /**
     * Returns the compiled shader id. On a compile failure the info log is read before deletion,
     * since the log belongs to the shader object, and it goes into the thrown exception.
     */
    private int compileShaderObject(String source, int shaderType) {
        int shaderId = GLES30.glCreateShader(shaderType);
        if (shaderId == 0) {
            logger.fatal("Unable to create shader object.");
        }

        GLES30.glShaderSource(shaderId, source);
        GLES30.glCompileShader(shaderId);

        int[] compileStatus = new int[1];
        GLES30.glGetShaderiv(shaderId, GLES30.GL_COMPILE_STATUS, compileStatus, 0);

        if (compileStatus[0] == 0) {
            String error = GLES30.glGetShaderInfoLog(shaderId);
            GLES30.glDeleteShader(shaderId);
            throw new RuntimeException("Shader object compilation error: " + error);
        }

        logger.printErrors("compileShaderObject(...)");
        return shaderId;
    }


    /**
     * Link status and validation status are both checked, and a failure deletes the program before
     * throwing. Validation reflects the GL state at the moment of construction.
     */
    private int linkShaderProgram(int vertexShaderId, int fragmentShaderId) {
        int shaderProgramId = GLES30.glCreateProgram();
        if (shaderProgramId == 0) {
            logger.fatal("Unable to create shader program.");
        }

        GLES30.glAttachShader(shaderProgramId, vertexShaderId);
        GLES30.glAttachShader(shaderProgramId, fragmentShaderId);
        GLES30.glLinkProgram(shaderProgramId);

        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(shaderProgramId, GLES30.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            // Reads the log before glDeleteProgram for the same reason as in compileShaderObject.
            String error = GLES30.glGetProgramInfoLog(shaderProgramId);
            GLES30.glDeleteProgram(shaderProgramId);
            logger.fatal("Link shader error: " + error);
        }

        GLES30.glValidateProgram(shaderProgramId);

        int[] validateStatus = new int[1];
        GLES30.glGetProgramiv(shaderProgramId, GLES30.GL_VALIDATE_STATUS, validateStatus, 0);
        if (validateStatus[0] == 0) {
            GLES30.glDeleteProgram(shaderProgramId);
            logger.fatal("Validate shader program error.");
        }

        // Detaching after the link leaves the shader objects free for the deletion in the
        // constructor.
        GLES30.glDetachShader(shaderProgramId, vertexShaderId);
        GLES30.glDetachShader(shaderProgramId, fragmentShaderId);

        logger.printErrors("linkShaderProgram(...)");
        return shaderProgramId;
    }


    public static void unuse() {
        GLES30.glUseProgram(0);
    }


    @Override
    public void close() {
        if (mShaderProgramId != 0) {
            GLES30.glDeleteProgram(mShaderProgramId);
            mShaderProgramId = 0;
        }

        logger.printErrors("close()");
    }


    /**
     * -1 is logged, not thrown, and returned to the caller; GL also gives -1 for an attribute the
     * compiler dropped because it was unused.
     */
    public int getAttributeLocation(String name) {
        int location = GLES30.glGetAttribLocation(mShaderProgramId, name);
        if (location == -1) {
            logger.error("Unknown attribute name: " + name);
        }
        return location;
    }


    public int getProgramId() {
        return mShaderProgramId;
    }


    /**
     * Passing the -1 from an unknown or unused uniform to the setters makes GL ignore the call
     * silently.
     */
    public int getUniformLocation(String name) {
        int location = GLES30.glGetUniformLocation(mShaderProgramId, name);
        if (location == -1) {
            logger.error("Unknown uniform name: " + name);
        }
        return location;
    }


    public void setUniform(int uniformLocation, float value) {
        GLES30.glUniform1f(uniformLocation, value);
    }


    /**
     * Sends one 4x4 matrix, 16 floats starting at offset, in column-major order with no transpose.
     */
    public void setUniformMat4(int uniformLocation, float[] matrix, int offset) {
        GLES30.glUniformMatrix4fv(uniformLocation, 1, false, matrix, offset);
    }


    /**
     * Unit numbers 0 to 31 match GL_TEXTURE0 through GL_TEXTURE31. The sampler gets the unit
     * index, not the GL enum: unit 2 activates GL_TEXTURE0+2 and sets the uniform to 2. The chosen
     * unit stays active after the call.
     */
    public void setUniformTexture(int uniformLocation, int textureId, int textureUnitNumber) {
        if (textureUnitNumber < 0 || textureUnitNumber > 31) {
            logger.fatal("The textureUnitNumber should be from 0 to 31. Value: " + textureUnitNumber);
        }

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + textureUnitNumber);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES30.glUniform1i(uniformLocation, textureUnitNumber);
    }


    public void setUniformVec2(int uniformLocation, float x, float y) {
        GLES30.glUniform2f(uniformLocation, x, y);
    }


    /**
     * Reads two floats starting at offset; the Vec3 and Vec4 versions below read three and four.
     */
    public void setUniformVec2(int uniformLocation, float[] vector, int offset) {
        GLES30.glUniform2fv(uniformLocation, 1, vector, offset);
    }


    public void setUniformVec3(int uniformLocation, float[] vector, int offset) {
        GLES30.glUniform3fv(uniformLocation, 1, vector, offset);
    }


    public void setUniformVec4(int uniformLocation, float[] vector, int offset) {
        GLES30.glUniform4fv(uniformLocation, 1, vector, offset);
    }


    public void use() {
        GLES30.glUseProgram(mShaderProgramId);
    }
}
