/*
 * Runs MatrixTrackingGL over a GL10 whose calls all do nothing, so the matrices it tracks are
 * checked on their own: one test projects a point through them with Projector, the other checks
 * each mode's push and pop stack.
 */
package garroza.android.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class ProjectionTest {
	private GL10 device = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
	private MatrixTrackingGL gl = new MatrixTrackingGL((GL) device);
	private Projector projector = new Projector();

	@Test
	public void pointGoesThroughModelViewAndFrustumToTheView() {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-0.6f, 0.6f, -1, 1, 1, 10);
		projector.getCurrentProjection(gl);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(2, 3, -9);
		projector.getCurrentModelView(gl);
		projector.setCurrentView(0, 0, 480, 800);
		float[] win = new float[3];
		projector.project(new float[] { 0, 0, 0, 1 }, 0, win, 0);
		// Eye point (2, 3, -9): 2 / 9 / 0.6 ≈ 0.370 gives 240 + 89 ≈ 328.9; for y, 3 / 9 ≈ 0.333
		// gives 400 + 133 ≈ 533.3, counted up from the bottom.
		assertEquals(240 + 240 * 2 / (0.6f * 9), win[0], 1e-3);
		assertEquals(400 + 400 * 3 / 9f, win[1], 1e-3);
	}

	@Test
	public void popRestoresAndEachModeKeepsItsOwnStack() {
		float[] expected = new float[16];
		float[] actual = new float[16];
		// No mode is chosen first, so this relies on the tracker starting in modelview, as GL
		// does.
		gl.glTranslatef(1, 2, 3);
		gl.getMatrix(GL10.GL_MODELVIEW, expected, 0);
		gl.glPushMatrix();
		gl.glRotatef(90, 0, 0, 1);
		gl.glScalef(2, 2, 2);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glOrthof(0, 480, 0, 800, -1, 1);
		gl.glPopMatrix();
		gl.getMatrix(GL10.GL_PROJECTION, actual, 0);
		float[] identity = new float[16];
		Matrix.setIdentityM(identity, 0);
		assertArrayEquals(identity, actual, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
		gl.getMatrix(GL10.GL_MODELVIEW, actual, 0);
		assertArrayEquals(expected, actual, 0);
		// Multiplying by the identity leaves the popped matrix as it was.
		gl.glMultMatrixf(identity, 0);
		gl.getMatrix(GL10.GL_MODELVIEW, actual, 0);
		assertArrayEquals(expected, actual, 0);
	}
}
