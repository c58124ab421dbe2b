package garroza.android.opengl;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView that follows its holder's surface and runs a Renderer on its own GL thread
 * between onResume and onPause.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public interface Renderer {
		int[] getConfigSpec();
		void onSurfaceCreated(GL10 gl);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
	}

	public interface GLWrapper {
		GL wrap(GL gl);
	}

	private Renderer mRenderer;
	private GLWrapper mGLWrapper;
	private GLThread mGLThread;
	// The holder's state, guarded by this view's lock: the GL thread waits on it.
	private boolean mHasSurface;
	private boolean mSizeChanged;
	private int mWidth;
	private int mHeight;

	public GLSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setRenderer(Renderer renderer) {
		mRenderer = renderer;
	}

	/**
	 * Read when the GL thread makes its GL, so it may be set after setRenderer.
	 */
	public void setGLWrapper(GLWrapper wrapper) {
		mGLWrapper = wrapper;
	}

	public synchronized void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		notifyAll();
	}

	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mWidth = width;
		mHeight = height;
		mSizeChanged = true;
		notifyAll();
	}

	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		notifyAll();
	}

	/**
	 * Stops drawing: the GL thread ends and lets EGL go.
	 */
	public void onPause() {
		if (mGLThread != null) {
			mGLThread.requestExitAndWait();
			mGLThread = null;
		}
	}

	public void onResume() {
		if (mGLThread == null) {
			mGLThread = new GLThread();
			mGLThread.start();
		}
	}

	private class GLThread extends Thread {
		private boolean mDone;

		@Override
		public void run() {
			EglHelper egl = new EglHelper();
			GL10 gl = null;
			try {
				while (true) {
					boolean sizeChanged;
					int width, height;
					synchronized (GLSurfaceView.this) {
						// Waits for a surface with a size; losing the surface lets EGL go.
						while (!mDone && !(mHasSurface && mWidth > 0 && mHeight > 0)) {
							if (gl != null) {
								egl.finish();
								gl = null;
							}
							GLSurfaceView.this.wait();
						}
						if (mDone) {
							break;
						}
						sizeChanged = mSizeChanged;
						mSizeChanged = false;
						width = mWidth;
						height = mHeight;
					}
					if (gl == null) {
						egl.start(mRenderer.getConfigSpec());
						GL made = egl.createSurface(getHolder());
						if (mGLWrapper != null) {
							made = mGLWrapper.wrap(made);
						}
						gl = (GL10) made;
						mRenderer.onSurfaceCreated(gl);
						sizeChanged = true;
					}
					if (sizeChanged) {
						mRenderer.onSurfaceChanged(gl, width, height);
					}
					mRenderer.onDrawFrame(gl);
					egl.swap();
				}
			} catch (InterruptedException e) {
				;
			} finally {
				egl.finish();
			}
		}

		void requestExitAndWait() {
			synchronized (GLSurfaceView.this) {
				mDone = true;
				GLSurfaceView.this.notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				;
			}
		}
	}

	/**
	 * The EGL calls: a context on the default display, a window surface on the holder, and the
	 * buffer swap after each frame.
	 */
	static class EglHelper {
		private EGL10 mEgl;
		private EGLDisplay mEglDisplay;
		private EGLConfig mEglConfig;
		private EGLContext mEglContext;
		private EGLSurface mEglSurface;

		void start(int[] configSpec) {
			mEgl = (EGL10) EGLContext.getEGL();
			mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			mEgl.eglInitialize(mEglDisplay, new int[2]);
			EGLConfig[] configs = new EGLConfig[1];
			mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, new int[1]);
			mEglConfig = configs[0];
			mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null);
		}

		GL createSurface(SurfaceHolder holder) {
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);
			mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
			return mEglContext.getGL();
		}

		void swap() {
			mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
		}

		void finish() {
			if (mEgl != null) {
				mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_CONTEXT);
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
				mEgl.eglDestroyContext(mEglDisplay, mEglContext);
				mEgl.eglTerminate(mEglDisplay);
				mEgl = null;
			}
		}
	}
}
