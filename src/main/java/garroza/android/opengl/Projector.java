package garroza.android.opengl;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * Maps object points to window coordinates with the matrices last read from a MatrixTrackingGL
 * and the view set by setCurrentView, as gluProject does.
 */
public class Projector {
	private float[] mModelView = new float[16];
	private float[] mProjection = new float[16];
	private float[] mModelViewProjection = new float[16];
	private float[] mClip = new float[4];
	private int mX;
	private int mY;
	private int mViewWidth;
	private int mViewHeight;

	public void setCurrentView(int x, int y, int width, int height) {
		mX = x;
		mY = y;
		mViewWidth = width;
		mViewHeight = height;
	}

	public int getViewWidth() {
		return mViewWidth;
	}

	public int getViewHeight() {
		return mViewHeight;
	}

	/**
	 * gl must be the MatrixTrackingGL that the view's GLWrapper made.
	 */
	public void getCurrentModelView(GL10 gl) {
		((MatrixTrackingGL) gl).getMatrix(GL10.GL_MODELVIEW, mModelView, 0);
	}

	public void getCurrentProjection(GL10 gl) {
		((MatrixTrackingGL) gl).getMatrix(GL10.GL_PROJECTION, mProjection, 0);
	}

	public void copyCurrentModelView(float[] m) {
		System.arraycopy(mModelView, 0, m, 0, 16);
	}

	/**
	 * obj holds x, y, z, w from objOffset; win gets window x, y (growing upward, as in GL) and
	 * depth from winOffset.
	 */
	public void project(float[] obj, int objOffset, float[] win, int winOffset) {
		Matrix.multiplyMM(mModelViewProjection, 0, mProjection, 0, mModelView, 0);
		Matrix.multiplyMV(mClip, 0, mModelViewProjection, 0, obj, objOffset);
		float rw = 1f / mClip[3];
		win[winOffset] = mX + mViewWidth * (mClip[0] * rw + 1) / 2;
		win[winOffset + 1] = mY + mViewHeight * (mClip[1] * rw + 1) / 2;
		win[winOffset + 2] = (mClip[2] * rw + 1) / 2;
	}
}
