/*
 * Tests dice physics on bare die objects: collisions, border bounces, settling and locking. It
 * also checks DHousework's drawn geometry, recording the calls through a Proxy GL10 wrapped in
 * MatrixTrackingGL.
 */
package garroza.android.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

import garroza.android.opengl.MatrixTrackingGL;
import garroza.android.opengl.Projector;

public class DiceTest {

	/**
	 * Every helper die sits at z -9, the same depth that stop moves a settled D6 to.
	 */
	private static D6 die(float x, float y, float vX) {
		D6 d = new D6();
		d.translate(x, y, -9);
		d.vX = vX;
		return d;
	}

	@Test
	public void freeDiceThatOverlapArePushedApartAndSwapVelocity() {
		D6 a = die(0, 0, 1);
		D6 b = die(1.5f, 5, -1);
		assertTrue(a.collisionTest(b));
		// The centres are 1.5 apart on x, so each die moves 0.25 outward, to -0.25 and 1.75,
		// leaving a gap of 2.
		assertEquals(-0.25f, a.transX, 1e-5);
		assertEquals(1.75f, b.transX, 1e-5);
		assertEquals(-1, a.vX, 0);
		assertEquals(1, b.vX, 0);
		// 5 apart on y: no push there
		assertEquals(5, b.transY, 0);
	}

	@Test
	public void lockedDieStaysAndTheOtherBouncesOff() {
		D6 locked = die(0, 0, 0);
		locked.isLocked(true);
		D6 free = die(1.5f, 5, -1);
		assertTrue(locked.collisionTest(free));
		assertEquals(0, locked.transX, 0);
		// The whole push goes to the free die, from 1.5 to 2, and its vX of -1 turns to 1.
		assertEquals(2, free.transX, 1e-5);
		assertEquals(1, free.vX, 0);
	}

	@Test
	public void bordersClampAndReverseAndOnlySidesCount() {
		D6 d = die(5, 0, 1);
		assertTrue(d.collisionBorderTest());
		// x of 5 is clamped to 4 and vX reversed. For z, -11 clamps to -10 and vZ flips, but the
		// call is expected to return false.
		assertEquals(4, d.transX, 0);
		assertEquals(-1, d.vX, 0);
		d.transZ = -11;
		d.vZ = -1;
		assertFalse(d.collisionBorderTest());
		assertEquals(-10, d.transZ, 0);
		assertEquals(1, d.vZ, 0);
	}

	@Test
	public void slowD6SettlesOnAFace() {
		D6 d = die(0, 0, 0.5f);
		assertFalse(d.stop());
		d.vX = 0;
		d.rotateX = 100;
		d.rotateY = 150;
		d.transZ = -8.5f;
		assertTrue(d.stop());
		// rotateX 100 settles to 90; once rotateX is at 200, which settles to 180, rotateY 150 is
		// expected to become 180.
		assertEquals(90, d.rotateX, 0);
		// at an odd quarter turn of x, y shows no other face
		assertEquals(150, d.rotateY, 0);
		assertEquals(-9, d.transZ, 0);
		d.rotateX = 200;
		d.stop();
		assertEquals(180, d.rotateX, 0);
		assertEquals(180, d.rotateY, 0);
	}

	@Test
	public void lockedDieIgnoresShakeTurnAndRun() {
		Dice[] dices = { new D4(), new D6(), new D8(), new D12(), new D20(), new DHousework() };
		for (Dice d : dices) {
			d.isLocked(true);
			d.shake(2, 2, 2);
			d.rotate(30, 30);
			assertFalse(d.run());
			assertFalse(d.stop());
			assertEquals(0, d.transX + d.rotateX + d.rotateY + d.vX, 0);
		}
	}

	@Test
	public void fastDieMovingBackwardsKeepsRolling() {
		Dice[] dices = { new D4(), new D6(), new D8(), new D12(), new D20() };
		for (Dice d : dices) {
			d.shake(-1, -1, -1);
			assertFalse(d.stop());
			assertEquals(-1, d.vX, 0);
		}
	}

	@Test
	public void eachHouseworkPieceLiesFlatUnderItsNormal() {
		DHousework d = new DHousework();
		float[] n = new float[3];
		// Records the last normal. On each glDrawArrays, every vertex in the range must have the
		// same dot product with it as the first, so each piece lies flat across its normal.
		GL10 device = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glNormal3f")) {
						for (int i = 0; i < 3; i++)
							n[i] = (Float) args[i];
					} else if (method.getName().equals("glDrawArrays")) {
						int first = (Integer) args[1], end = first + (Integer) args[2];
						// Vertices are 3 floats each, so the drawn range must end within the
						// array.
						assertTrue(end * 3 <= d.vertices.length);
						for (int v = first; v < end; v++)
							assertEquals(dot(d.vertices, first, n), dot(d.vertices, v, n), 1e-5);
					}
					return null;
				});
		d.draw(new MatrixTrackingGL((GL) device), new Projector());
	}

	private static float dot(float[] vertices, int v, float[] n) {
		return vertices[v * 3] * n[0] + vertices[v * 3 + 1] * n[1] + vertices[v * 3 + 2] * n[2];
	}
}
