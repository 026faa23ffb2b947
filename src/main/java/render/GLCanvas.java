/*
 * Draws bitmaps as textured quads in view pixels through one GLES 2.0 program, which the
 * constructor builds and binds once; draw() never rebinds it. For each call, draw() fills one
 * interleaved four-vertex buffer and draws a triangle strip. texture() uploads a bitmap on its
 * first draw and caches the id under that Bitmap object, so later draws of the same object skip
 * the upload.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * Draws bitmaps with OpenGL ES 2.0 in view pixels, x right and y down. Each bitmap is uploaded
 * once as a texture and kept for the life of the canvas. Must be used on the GL thread.
 */
public class GLCanvas {

	/**
	 * The y axis is flipped to match view pixels: with uSize 1080x1920, aPos (0,0) maps to clip
	 * (-1,1), the top-left corner, and (1080,1920) maps to (1,-1), the bottom-right.
	 */
	static final String VERTEX_SHADER =
			"uniform vec2 uSize; attribute vec2 aPos; attribute vec2 aTex; varying vec2 vTex;"
			+ "void main() { vTex = aTex;"
			+ " gl_Position = vec4(aPos.x * 2.0 / uSize.x - 1.0, 1.0 - aPos.y * 2.0 / uSize.y, 0.0, 1.0); }";
	/**
	 * Scaling the whole premultiplied colour by uAlpha fades colour and alpha together, which is
	 * what the ONE, ONE_MINUS_SRC_ALPHA blend expects.
	 */
	static final String FRAGMENT_SHADER =
			"precision mediump float; uniform sampler2D uTex; uniform float uAlpha; varying vec2 vTex;"
			+ "void main() { gl_FragColor = texture2D(uTex, vTex) * uAlpha; }";

	final HashMap<Bitmap, Integer> textures = new HashMap<Bitmap, Integer>();
	/**
	 * Holds 16 floats of 4 bytes each: four vertices of x, y, u, v.
	 */
	final FloatBuffer vertices = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	int program, posAttribute, texAttribute, alphaUniform;

	public GLCanvas(int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);
		GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uSize"), width, height);
		posAttribute = GLES20.glGetAttribLocation(program, "aPos");
		texAttribute = GLES20.glGetAttribLocation(program, "aTex");
		alphaUniform = GLES20.glGetUniformLocation(program, "uAlpha");
		GLES20.glEnableVertexAttribArray(posAttribute);
		GLES20.glEnableVertexAttribArray(texAttribute);
		// Bitmaps are uploaded premultiplied.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Color gives each component as an int from 0 to 255; dividing by 255f gives the 0..1 range
	 * glClearColor takes.
	 */
	public void clear(int color) {
		GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f,
				Color.blue(color) / 255f, Color.alpha(color) / 255f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	public void drawBitmap(Bitmap bitmap, int x, int y) {
		draw(bitmap, 255, x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
	}

	/** Stretches the bitmap over rect, with alpha from 0 (clear) to 255 (opaque). */
	public void drawBitmapRect(Bitmap bitmap, int alpha, Rect rect) {
		draw(bitmap, alpha, rect.left, rect.top, rect.right, rect.bottom);
	}

	void draw(Bitmap bitmap, int alpha, float left, float top, float right, float bottom) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture(bitmap));
		GLES20.glUniform1f(alphaUniform, alpha / 255f);
		vertices.clear();
		// The strip order is top-left, top-right, bottom-left, bottom-right, which makes two
		// triangles covering the rect; v is 0 at the top because the shader already flips y.
		vertices.put(new float[] { left, top, 0, 0, right, top, 1, 0, left, bottom, 0, 1, right, bottom, 1, 1 });
		vertices.position(0);
		// The stride is 16 bytes, or 4 floats: position 0 points the position attribute at x,y,
		// and position 2 points the texture attribute at u,v.
		GLES20.glVertexAttribPointer(posAttribute, 2, GLES20.GL_FLOAT, false, 16, vertices);
		vertices.position(2);
		GLES20.glVertexAttribPointer(texAttribute, 2, GLES20.GL_FLOAT, false, 16, vertices);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * A cache hit returns before any upload, so pixels changed in a bitmap after its first draw
	 * are not sent again.
	 */
	int texture(Bitmap bitmap) {
		Integer id = textures.get(bitmap);
		if (id != null) return id;
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		// Clamped and without mipmaps, so bitmaps of any size work.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		textures.put(bitmap, ids[0]);
		return ids[0];
	}
}
