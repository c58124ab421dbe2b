/*
 * Builds and animates a bevelled cube die. The constructor turns a half-size into vertices for six
 * square faces, twelve bevel quads and eight corner triangles, and copies them and a matching
 * texture table into direct buffers that draw renders piece by piece. run moves, spins, bounces
 * and damps the die each step; once it is slow, stop snaps its rotation to quarter turns. Every
 * motion method does nothing while the die is locked.
 */
package garroza.android.dice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import garroza.android.opengl.Projector;

public class DHousework extends Dice {
	/**
	 * Two floats per vertex, in vertex order: 24 face vertices, each face mapped to a cell a
	 * quarter wide and half high, then 48 bevel and 24 corner vertices, all mapped into the strip
	 * from u 0.8 to 1.
	 */
	private static final float[] coords = {
			0,0,0,0.5f,0.25f,0,0.25f,0.5f,
			0.75f,0,0.5f,0,0.75f,0.5f,0.5f,0.5f,
			0.25f,0.5f,0.5f,0.5f,0.25f,0,0.5f,0,
			0.5f,0.5f,0.25f,0.5f,0.5f,1,0.25f,1,
			0.25f,0.5f,0,0.5f,0.25f,1,0,1,
			0.5f,0.5f,0.5f,1,0.75f,0.5f,0.75f,1,
			
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			0.8f,0,1,0,0.8f,1,1,1,
			
			0.8f,0,1,0,0.8f,1,
			0.8f,0,1,0,0.8f,1,
			0.8f,0,1,0,0.8f,1,
			0.8f,0,1,0,0.8f,1,
			0.8f,0,1,0,0.8f,1,
			0.8f,0,1,0,0.8f,1,
			0.8f,0,1,0,0.8f,1,
			0.8f,0,1,0,0.8f,1,
	};
	/**
	 * Native-order direct buffers, 4 bytes per float, as the GL10 pointer calls take them; both
	 * are rewound to position 0 so drawing starts at the first vertex.
	 */
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer;
	public DHousework() {
		this(1);
	}
	public DHousework(float one) {
		super();
		this.one = one;
		// Faces sit at plus or minus the full one while their corners are pulled in to 0.9 of it,
		// leaving room for the bevels; with one = 1 the front face spans -0.9..0.9 at z = 1.
		one *= 0.9f;
		this.vertices = createVertices(one);
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
		
		ByteBuffer cbb = ByteBuffer.allocateDirect(coords.length*4);
		cbb.order(ByteOrder.nativeOrder());
		mCoordBuffer = cbb.asFloatBuffer();
		mCoordBuffer.put(coords);
		mCoordBuffer.position(0);
	}
	@Override
	public int getType() {
		return TYPE_DH;
	}
	/**
	 * s is the inset half-width and the field one the full half-width, so the field must be set
	 * before this runs.
	 */
	@Override
	public float[] createVertices(float s) {
		float vertices[] = {
				-s,s,one,-s,-s,one,
				s,s,one,s,-s,one,//前
				s,-s,-one,-s,-s,-one,
				s,s,-one,-s,s,-one,//后
				-one,-s,-s,-one,-s,s,
				-one,s,-s,-one,s,s,//左
				one,-s,s,one,-s,-s,
				one,s,s,one,s,-s,//右
				s,one,-s,-s,one,-s,
				s,one,s,-s,one,s,//头
				-s,-one,-s,s,-one,-s,
				-s,-one,s,s,-one,s,//底
				
				//棱面
				-s,s,one,s,s,one,
				-s,one,s,s,one,s,
				s,-s,one,-s,-s,one,
				s,-one,s,-s,-one,s,
				-s,s,one,-one,s,s,
				-s,-s,one,-one,-s,s,
				one,s,s,s,s,one,
				one,-s,s,s,-s,one,
				s,s,-one,-s,s,-one,
				s,one,-s,-s,one,-s,
				-s,-s,-one,s,-s,-one,
				-s,-one,-s,s,-one,-s,
				-one,s,-s,-s,s,-one,-one,-s,-s,
				-s,-s,-one,s,s,-one,
				one,s,-s,s,-s,-one,
				one,-s,-s,-one,s,s,
				-s,one,s,-one,s,-s,
				-s,one,-s,-s,-one,s,
				-one,-s,s,-s,-one,-s,
				-one,-s,-s,s,one,s,
				one,s,s,s,one,-s,
				one,s,-s,one,-s,s,
				s,-one,s,one,-s,-s,
				s,-one,-s,
				
				//角面
				-s,s,one,
				-s,one,s,-one,s,s,
				-s,-one,s,-s,-s,one,
				-one,-s,s,s,one,s,
				s,s,one,one,s,s,
				s,-s,one,s,-one,s,
				one,-s,s,-s,one,-s,
				-s,s,-one,-one,s,-s,
				-s,-s,-one,-s,-one,-s,
				-one,-s,-s,s,s,-one,
				s,one,-s,one,s,-s,
				s,-one,-s,s,-s,-one,
				one,-s,-s,
				};
		return vertices;
	}
	@Override
	public boolean stop() {
		if(isLocked())
			return false;
		//仅在滚动速度门限以内停下来
		if(Math.abs(vX)<0.1&&Math.abs(vY)<0.1&&Math.abs(vZ)<0.1) {
			// Below 0.1 on every axis; with ATTENUATION 0.8 a speed of 1 needs 11 run calls to get
			// there (0.8^11 is about 0.086). rotateY is snapped only when the snapped rotateX is
			// an even number of quarter turns.
			rotateX = calculateTowards(rotateX);
			if(checkAngle(rotateX)) {
				rotateY = calculateTowards(rotateY);
			}
			// Depth returns to -9, the middle of the -10..-8 range collisionBorderTest allows.
			this.transZ = -9;
			return true;
		} else {
			return false;
		}
	}
	private void update(Projector pro) {
		if(isLocked())
			return;
	}
	@Override
	public boolean run() {
		if(isLocked()) {
			return false;
		}
		transX += vX;
		transY += vY;
		transZ += vZ;
		// vZ feeds both axes, so a toss along z tumbles the die about X and Y at once; vX = 0.05
		// adds 3.5 degrees to rotateX.
		rotateX += 70*vX + 70*vZ;
		rotateY += 70*vY + 70*vZ;
		// Runs after moving but before damping, so a wall reverses this step's undamped velocity.
		boolean collide = collisionBorderTest();
		vX *= ATTENUATION;
		vY *= ATTENUATION;
		vZ *= ATTENUATION;
		return collide;
	}
	/**
	 * True when the count of 90 degree turns, truncated toward zero, is even: 180 gives true, 90
	 * and -90 give false.
	 */
	private static boolean checkAngle(float angle) {
		int n = (int) (angle/90);
		return (n&1)!=1;
	}
	/**
	 * Truncates angle/45 toward zero and pushes an odd count one step further from zero, so the
	 * result is a multiple of 90: 100 gives 90, 140 gives 180, -50 gives -90.
	 */
	private static float calculateTowards(float angle) {
		int n = (int) (angle/45);
		return ((n&1)==1)? n>0? n*45+45:n*45-45:n*45;
	}
	@Override
	public void draw(GL10 gl, Projector pro) {
		gl.glPushMatrix();
		gl.glTranslatef(transX, transY, transZ);
		gl.glRotatef(rotateX, 1f, 0f, 0f);
		gl.glRotatef(rotateY, 0f, 1f, 0f);
		gl.glFrontFace(GL10.GL_CCW);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Each piece is its own strip with one constant normal: 4 vertices per face or bevel quad
		// from 0 to 71, then 3 per corner triangle from 72 to 95.
		gl.glNormal3f(0, 0, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glNormal3f(0, 0, -1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
		gl.glNormal3f(-1, 0, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
		gl.glNormal3f(1, 0, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
		gl.glNormal3f(0, 1, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
		gl.glNormal3f(0, -1, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
		
		gl.glNormal3f(0, 1, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 24, 4);
		gl.glNormal3f(0, -1, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 28, 4);
		gl.glNormal3f(-1, 0, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 32, 4);
		gl.glNormal3f(1, 0, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 36, 4);
		gl.glNormal3f(0, 1, -1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 40, 4);
		gl.glNormal3f(0, -1, -1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 44, 4);
		gl.glNormal3f(-1, 0, -1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 48, 4);
		gl.glNormal3f(1, 0, -1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 52, 4);
		gl.glNormal3f(-1, 1, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 56, 4);
		gl.glNormal3f(-1, -1, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 60, 4);
		gl.glNormal3f(1, 1, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 64, 4);
		gl.glNormal3f(1, -1, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 68, 4);
		
		gl.glNormal3f(-1, 1, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 72, 3);
		gl.glNormal3f(-1, -1, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 75, 3);
		gl.glNormal3f(1, 1, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 78, 3);
		gl.glNormal3f(1, -1, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 81, 3);
		gl.glNormal3f(-1, 1, -1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 84, 3);
		gl.glNormal3f(-1, -1, -1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 87, 3);
		gl.glNormal3f(1, 1, -1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 90, 3);
		gl.glNormal3f(1, -1, -1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 93, 3);
		
		// Called before glPopMatrix, while this die's translation and rotation are still current.
		pro.getCurrentModelView(gl);
		update(pro);
		project(pro);
		gl.glPopMatrix();
	}
	

}
