package garroza.android.opengl;

import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's EGL and GPU, which Robolectric can't give: a shadow of
 * GLSurfaceView's EglHelper that makes no context and hands out a GL that draws nothing.
 * glGenTextures hands out fresh ids, and a buffer swap waits about one frame, as a display does.
 */
@Implements(className = "garroza.android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper {
	private static final AtomicInteger nextTexture = new AtomicInteger(1);
	/** Frames swapped so far, for tests that wait for the next frames. */
	public static final AtomicInteger frames = new AtomicInteger();

	@Implementation
	protected void start(int[] configSpec) {
	}

	/**
	 * The GL is declared both GL10 and GL: in Robolectric's sandbox GL10's GL and the sandbox's GL
	 * are two classes, and the view casts to both.
	 */
	@Implementation
	protected GL createSurface(SurfaceHolder holder) {
		return (GL) Proxy.newProxyInstance(ShadowEglHelper.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "glGenTextures":
						int[] textures = (int[]) args[1];
						for (int i = 0; i < (int) args[0]; i++) {
							textures[(int) args[2] + i] = nextTexture.getAndIncrement();
						}
						return null;
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return "stand-in GL";
					default:
						return method.getReturnType() == int.class ? 0 : null;
					}
				});
	}

	@Implementation
	protected void swap() {
		frames.incrementAndGet();
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Implementation
	protected void finish() {
	}
}
