/*
 * Tests PopMenu alone, with a die placed by hand. One test clicks the menu rows and records which
 * listener call each click makes; the other records each quad drawn through a GL10 that only keeps
 * its pointers.
 */
package garroza.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.opengles.GL10;

import garroza.android.dice.D6;
import garroza.android.dice.Dice;

@RunWith(RobolectricTestRunner.class)
public class PopMenuTest {
	private List<String> actions = new ArrayList<String>();
	private PopMenu menu = new PopMenu(true, 256, 128);
	private D6 die = new D6();

	public PopMenuTest() {
		menu.setCurrentView(480, 800);
		menu.setPopMenuListener(new PopMenuListener() {
			public void onRemove(Dice dice) {
				actions.add("remove");
			}

			public void onLock(Dice dice) {
				actions.add("lock");
			}

			public void onUnlock(Dice dice) {
				actions.add("unlock");
			}
		});
		// a die near the right edge: the menu opens left of it, x 294 to 390, y 268 to 332
		ReflectionHelpers.setField(die, "projectX", 420f);
		ReflectionHelpers.setField(die, "projectY", 300f);
	}

	@Test
	public void itemsActByRowAndLockState() {
		menu.setPopMenuFor(die);
		// x 400 is right of the menu's 390 edge, so the click is not taken and the menu stays
		// open.
		assertFalse(menu.checkClick(400, 310));
		assertTrue(menu.isPopmenuShowing());
		// y 310 falls in row 1 (300 to 332), which for an unlocked die calls onLock.
		assertTrue(menu.checkClick(300, 310));
		assertFalse(menu.isPopmenuShowing());
		die.isLocked(true);
		menu.setPopMenuFor(die);
		assertTrue(menu.checkClick(385, 310));
		menu.setPopMenuFor(die);
		// y 290 is in row 0 (268 to 300), Remove; the same click again finds the menu closed.
		assertTrue(menu.checkClick(300, 290));
		assertFalse(menu.checkClick(300, 290));
		assertEquals(List.of("lock", "unlock", "remove"), actions);
	}

	@Test
	public void drawsTheLockerCentredAndTheUnlockRowForALockedDie() {
		List<float[]> quads = new ArrayList<float[]>();
		FloatBuffer[] pointers = new FloatBuffer[2];
		GL10 gl = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glVertexPointer")) {
						pointers[0] = (FloatBuffer) args[3];
					} else if (method.getName().equals("glTexCoordPointer")) {
						pointers[1] = (FloatBuffer) args[3];
					} else if (method.getName().equals("glDrawArrays")) {
						float[] quad = new float[16];
						// position(0) rewinds each buffer after the relative get, so the next draw
						// reads from its start again.
						pointers[0].get(quad, 0, 8).position(0);
						pointers[1].get(quad, 8, 8).position(0);
						quads.add(quad);
					}
					return null;
				});
		die.isLocked(true);
		menu.setPopMenuFor(die);
		menu.beginDrawing(gl, 480, 800);
		menu.drawLocker(gl, 100, 200);
		menu.drawPopmenu(gl);
		menu.endDrawing(gl);
		assertEquals(3, quads.size());
		// A 32 x 32 locker centred on (100, 200); texture coordinates are pixels over 256 and 128,
		// e.g. 32 / 256 = 0.125 wide.
		assertArrayEquals(new float[] { 84, 184, 116, 184, 84, 216, 116, 216,
				0.5f, 0.25f, 0.625f, 0.25f, 0.5f, 0, 0.625f, 0 }, quads.get(0), 1e-6f);
		// Remove above the Unlock row, y from the bottom
		assertArrayEquals(new float[] { 294, 500, 390, 500, 294, 532, 390, 532 },
				Arrays.copyOf(quads.get(1), 8), 1e-6f);
		// View rows 268 to 300 and 300 to 332 become 500 to 532 and 468 to 500 from the bottom of
		// 800; the Unlock texture is 96 / 256 = 0.375 wide.
		assertArrayEquals(new float[] { 294, 468, 390, 468, 294, 500, 390, 500,
				0, 0.75f, 0.375f, 0.75f, 0, 0.5f, 0.375f, 0.5f }, quads.get(2), 1e-6f);
	}
}
