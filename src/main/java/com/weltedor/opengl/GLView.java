package com.weltedor.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import render.GLCanvas;

/**
 * A GLSurfaceView whose frames are drawn by onDraw(GLCanvas), on a canvas the size of the
 * surface.
 */
public class GLView extends GLSurfaceView {

	GLCanvas canvas;

	public GLView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			// A new surface has a new GL context, so the canvas and its textures start again.
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				canvas = new GLCanvas(width, height);
			}

			public void onDrawFrame(GL10 gl) {
				onDraw(canvas);
			}
		});
	}

	protected void onDraw(GLCanvas canvas) {
	}
}
