package garroza.android.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import garroza.android.dice.Dice;
import garroza.android.hello.R;

/**
 * The menu beside a tapped die: Remove, then Lock or Unlock by the die's state. The three buttons
 * and the lock icon are painted once into one texture and drawn as quads in window pixels.
 */
public class PopMenu {
	// Texture rows from the top: Remove, Lock, Unlock; the lock icon sits right of Remove.
	private static final int ITEM_WIDTH = 96;
	private static final int ITEM_HEIGHT = 32;
	private static final int LOCKER_X = 128;
	private static final int LOCKER_SIZE = 32;
	// gap between the die's screen point and the menu.
	private static final int OFFSET = 30;

	private boolean mFullColor;
	private int mStrikeWidth;
	private int mStrikeHeight;
	private int mTextureID;
	private PopMenuListener mListener;
	// the die the menu is open for, or null while it is closed.
	private Dice mDice;
	// the menu's top left, y from the top of the view.
	private int mLeft;
	private int mTop;
	private int mViewWidth;
	private int mViewHeight;
	// one quad: 4 vertices of x, y, and their texture coordinates.
	private FloatBuffer mVertexBuffer = newFloatBuffer(8);
	private FloatBuffer mCoordBuffer = newFloatBuffer(8);
	private float[] mVertices = new float[8];
	private float[] mCoords = new float[8];

	public PopMenu(boolean fullColor, int strikeWidth, int strikeHeight) {
		mFullColor = fullColor;
		mStrikeWidth = strikeWidth;
		mStrikeHeight = strikeHeight;
	}

	private static FloatBuffer newFloatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setPopMenuListener(PopMenuListener listener) {
		mListener = listener;
	}

	/**
	 * Paints the buttons with their words in paint, and the lock icon, then uploads the texture.
	 */
	public void initialize(Resources res, GL10 gl, Paint paint) {
		Bitmap bitmap = Bitmap.createBitmap(mStrikeWidth, mStrikeHeight,
				mFullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		Bitmap button = BitmapFactory.decodeResource(res, R.drawable.button);
		int[] labels = { R.string.remove, R.string.lock, R.string.unlock };
		for (int i = 0; i < labels.length; i++) {
			Rect cell = new Rect(0, i * ITEM_HEIGHT, ITEM_WIDTH, (i + 1) * ITEM_HEIGHT);
			canvas.drawBitmap(button, null, cell, null);
			String label = res.getString(labels[i]);
			canvas.drawText(label, (ITEM_WIDTH - paint.measureText(label)) / 2,
					cell.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
		}
		Bitmap lock = BitmapFactory.decodeResource(res, R.drawable.lock);
		canvas.drawBitmap(lock, null, new Rect(LOCKER_X, 0, LOCKER_X + LOCKER_SIZE, LOCKER_SIZE), null);
		button.recycle();
		lock.recycle();

		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		mTextureID = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	public void shutdown(GL10 gl) {
		gl.glDeleteTextures(1, new int[] { mTextureID }, 0);
	}

	public void setCurrentView(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
	}

	/**
	 * Opens the menu right of d's screen point, or left of it where the view ends; null closes it.
	 */
	public void setPopMenuFor(Dice d) {
		if (d != null) {
			mLeft = d.getProjectX() + OFFSET;
			if (mLeft + ITEM_WIDTH > mViewWidth) {
				mLeft = d.getProjectX() - OFFSET - ITEM_WIDTH;
			}
			mTop = d.getProjectY() - ITEM_HEIGHT;
		}
		mDice = d;
	}

	public boolean isPopmenuShowing() {
		return mDice != null;
	}

	/**
	 * x and y from the top left of the view. A tap on an item closes the menu, tells the listener
	 * and returns true.
	 */
	public boolean checkClick(float x, float y) {
		Dice d = mDice;
		if (d == null || x < mLeft || x >= mLeft + ITEM_WIDTH || y < mTop || y >= mTop + 2 * ITEM_HEIGHT) {
			return false;
		}
		mDice = null;
		if (y < mTop + ITEM_HEIGHT) {
			mListener.onRemove(d);
		} else if (d.isLocked()) {
			mListener.onUnlock(d);
		} else {
			mListener.onLock(d);
		}
		return true;
	}

	/**
	 * Sets a pixel projection with its origin at the bottom left and the menu's texture.
	 * endDrawing gives the 3D state back.
	 */
	public void beginDrawing(GL10 gl, int viewWidth, int viewHeight) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, viewWidth, 0, viewHeight, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Draws the lock icon centred at x, y, with y from the bottom of the view.
	 */
	public void drawLocker(GL10 gl, float x, float y) {
		drawQuad(gl, x - LOCKER_SIZE / 2, y - LOCKER_SIZE / 2, LOCKER_X, 0, LOCKER_SIZE, LOCKER_SIZE);
	}

	public void drawPopmenu(GL10 gl) {
		Dice d = mDice;
		if (d != null) {
			drawQuad(gl, mLeft, mViewHeight - mTop - ITEM_HEIGHT, 0, 0, ITEM_WIDTH, ITEM_HEIGHT);
			drawQuad(gl, mLeft, mViewHeight - mTop - 2 * ITEM_HEIGHT, 0, (d.isLocked() ? 2 : 1) * ITEM_HEIGHT,
					ITEM_WIDTH, ITEM_HEIGHT);
		}
	}

	public void endDrawing(GL10 gl) {
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	// Draws the texture's w x h pixels at u, v (from its top left) with the bottom left at x, y.
	private void drawQuad(GL10 gl, float x, float y, int u, int v, int w, int h) {
		float u0 = (float) u / mStrikeWidth;
		float u1 = (float) (u + w) / mStrikeWidth;
		float v0 = (float) v / mStrikeHeight;
		float v1 = (float) (v + h) / mStrikeHeight;
		mVertices[0] = mVertices[4] = x;
		mVertices[2] = mVertices[6] = x + w;
		mVertices[1] = mVertices[3] = y;
		mVertices[5] = mVertices[7] = y + h;
		mCoords[0] = mCoords[4] = u0;
		mCoords[2] = mCoords[6] = u1;
		mCoords[1] = mCoords[3] = v1;
		mCoords[5] = mCoords[7] = v0;
		mVertexBuffer.put(mVertices).position(0);
		mCoordBuffer.put(mCoords).position(0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
