package garroza.android.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DiceTest {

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
		assertEquals(2, free.transX, 1e-5);
		assertEquals(1, free.vX, 0);
	}

	@Test
	public void bordersClampAndReverseAndOnlySidesCount() {
		D6 d = die(5, 0, 1);
		assertTrue(d.collisionBorderTest());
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
}
