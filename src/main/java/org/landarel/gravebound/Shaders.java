/*
 * Builds a lazily created shader for distance-field fonts. The vertex stage passes position,
 * texture coordinates and colour through, and the fragment stage turns the texture's alpha into a
 * smooth edge.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class Shaders {

    private static final String fontVertexShader =
            "uniform mat4 u_projTrans;\n" +

            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texCoord0;\n" +
            "attribute vec4 a_color;\n" +

            "varying vec4 v_color;\n" +
            "varying vec2 v_texCoord;\n" +

            "void main() {\n" +
            "    gl_Position = u_projTrans * a_position;\n" +
            "    v_texCoord = a_texCoord0;\n" +
            "    v_color = a_color;\n" +
            "}";

    /**
     * Alpha is the sampled distance smoothstepped from 0.25 to 0.75, then scaled by the vertex
     * colour's alpha.
     */
    private static final String fontFragmentShader =
            "#ifdef GL_ES\n" +
            "precision mediump float;\n" +
            "#endif\n" +

            "uniform sampler2D u_texture;\n" +

            "varying vec4 v_color;\n" +
            "varying vec2 v_texCoord;\n" +

            "const float smoothing = 1.0/4.0;\n" +

            "void main() {\n" +
            "float distance = texture2D(u_texture, v_texCoord).a;\n" +
            "float alpha = smoothstep(0.5 - smoothing, 0.5 + smoothing, distance);\n" +
            "gl_FragColor = vec4(v_color.rgb, alpha * v_color.a);\n" +
            "}";

    public static ShaderProgram fontShader = null;

    public static ShaderProgram getFontShader() {
        // Created on the first call and reused afterwards. pedantic is a global flag, so turning
        // it off affects every ShaderProgram.
        if(fontShader == null) {
            fontShader = new ShaderProgram(fontVertexShader, fontFragmentShader);
            ShaderProgram.pedantic=false;
        }
        return fontShader;
    }
}
