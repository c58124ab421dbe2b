/*
 * Models a twelve-faced die as 12 pentagons of 5 vertices each, drawn with OpenGL ES 1.x. Each
 * draw rotates a copy of the model view by rotateX and rotateY, transforms all 60 vertices on the
 * CPU into bufVertices and uploads them, then draws every face as a 5-vertex triangle strip with
 * its own rotated normal. run() moves and spins the die from its velocities and damps them; stop()
 * ends motion once every velocity component is small. While stopped, draw adds a tilt that
 * calculateTowards derives from the face normals.
 */
package garroza.android.dice;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import garroza.android.opengl.Projector;

public class D12 extends Dice {

	private float normalX, normalY, normalZ;

	/**
	 * One (u, v) texture pair per vertex: 60 pairs in the same face order as the vertex array.
	 */
	float[] coords = new float[] {
			0.125f, 0, 0, 0.045f, 0.25f, 0.045f, 0.048f, 0.119f, 0.202f,
			0.119f, 0.375f, 0, 0.25f, 0.045f, 0.5f, 0.045f, 0.298f, 0.119f,
			0.452f, 0.119f, 0.625f, 0, 0.5f, 0.045f, 0.75f, 0.045f, 0.548f,
			0.119f, 0.702f, 0.119f, 0.125f, 0.125f, 0, 0.17f, 0.25f, 0.17f,
			0.048f, 0.244f, 0.202f, 0.244f, 0.375f, 0.125f, 0.25f, 0.17f,
			0.5f, 0.17f, 0.298f, 0.244f, 0.452f, 0.244f, 0.625f, 0.125f,
			0.5f, 0.17f, 0.75f, 0.17f, 0.548f, 0.244f, 0.702f, 0.244f,
			0.875f, 0, 0.75f, 0.045f, 1f, 0.045f, 0.798f, 0.119f, 0.952f,
			0.119f, 0.875f, 0.125f, 0.75f, 0.17f, 1f, 0.17f, 0.798f, 0.244f,
			0.952f, 0.244f, 0.125f, 0.25f, 0, 0.295f, 0.25f, 0.295f, 0.048f,
			0.369f, 0.202f, 0.369f, 0.375f, 0.25f, 0.25f, 0.295f, 0.5f,
			0.295f, 0.298f, 0.369f, 0.452f, 0.369f, 0.625f, 0.25f, .5f,
			0.295f, 0.75f, 0.295f, 0.548f, 0.369f, 0.702f, 0.369f, 0.875f,
			0.25f, 0.75f, 0.295f, 1f, 0.295f, 0.798f, 0.369f, 0.952f, 0.369f };

	/**
	 * normals holds each face normal from the unrotated vertices; current holds them after the
	 * frame's rotation, renormalized.
	 */
	private float[][] normals = new float[12][4];
	private float[][] current = new float[12][4];

	private float[] matrix = new float[16];

	/**
	 * Rotated vertices written by ttt; 180 floats = 12 faces x 5 vertices x 3.
	 */
	protected float[] bufVertices = new float[180];

	/**
	 * Starts true; rotate and run clear it and stop sets it, and draw applies the alfa tilt only
	 * while it is true.
	 */
	private boolean stopped = true;
	private float alfa = 0;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer;

	public D12() {
		this(0.8f);
	}

	public D12(float size) {

		vertices = createVertices(size);
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		ByteBuffer cbb = ByteBuffer.allocateDirect(coords.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mCoordBuffer = cbb.asFloatBuffer();
		mCoordBuffer.put(coords);
		mCoordBuffer.position(0);

		// Offsets step by 15 floats, the start of each face in the vertex array.
		nomalize(0, vertices, normals[0]);
		nomalize(15, vertices, normals[1]);
		nomalize(30, vertices, normals[2]);
		nomalize(45, vertices, normals[3]);
		nomalize(60, vertices, normals[4]);
		nomalize(75, vertices, normals[5]);
		nomalize(90, vertices, normals[6]);
		nomalize(105, vertices, normals[7]);
		nomalize(120, vertices, normals[8]);
		nomalize(135, vertices, normals[9]);
		nomalize(150, vertices, normals[10]);
		nomalize(165, vertices, normals[11]);
	}

	@Override
	public int getType() {
		return TYPE_D12;
	}

	@Override
	public float[] createVertices(float size) {
		// golden ratio
		float t = (1f + (float) Math.sqrt(5d)) / 2f;
		// With size 0.8, b is about 1.294 and c about 0.494; the points are the cube corners (±a,
		// ±a, ±a) plus the golden-ratio points (±c, 0, ±b), (0, ±b, ±c) and (±b, ±c, 0).
		float a = size;
		float b = t * size;
		float c = size / t;

		// 12 pentagonal faces, 5 vertices each
		float[] verts = new float[] {
				-a, a, a, -c, 0, b, 0, b, c, c, 0, b, a, a, a,

				-a, a, a, -b, c, 0, -c, 0, b, -b, -c, 0, -a, -a, a,

				-a, a, -a, -b, c, 0, 0, b, -c, -a, a, a, 0, b, c,

				a, a, -a, 0, b, -c, b, c, 0, 0, b, c, a, a, a,

				a, a, a, c, 0, b, b, c, 0, a, -a, a, b, -c, 0,

				-a, -a, a, 0, -b, c, -c, 0, b, a, -a, a, c, 0, b,

				a, a, -a, c, 0, -b, 0, b, -c, -c, 0, -b, -a, a, -a,

				a, -a, -a, 0, -b, -c, c, 0, -b, -a, -a, -a, -c, 0, -b,

				a, a, -a, b, c, 0, c, 0, -b, b, -c, 0, a, -a, -a,

				-a, a, -a, -c, 0, -b, -b, c, 0, -a, -a, -a, -b, -c, 0,

				a, -a, -a, b, -c, 0, 0, -b, -c, a, -a, a, 0, -b, c,

				-a, -a, -a, 0, -b, -c, -b, -c, 0, 0, -b, c, -a, -a, a };

		return verts;
	}

	@Override
	public void draw(GL10 gl, Projector pro) {
		gl.glPushMatrix();
		// The copy is taken before glTranslatef, so the CPU-side transform leaves out the die's
		// translation.
		pro.getCurrentModelView(gl);
		pro.copyCurrentModelView(matrix);
		Matrix.rotateM(matrix, 0, rotateX, 1f, 0f, 0f);
		Matrix.rotateM(matrix, 0, rotateY, 0f, 1f, 0f);

		// ii runs 0 to 177 in steps of 3, visiting each of the 60 vertices once.
		for (int ii = 0; ii <= 177; ii += 3) {
			ttt(vertices, ii);
		}

		mVertexBuffer.clear();
		mVertexBuffer.put(bufVertices);
		mVertexBuffer.position(0);

		gl.glTranslatef(transX, transY, transZ);
		pro.getCurrentModelView(gl);
		project(pro);
		calculateTowards(matrix);
		if (stopped)
			gl.glRotatef(alfa, normalX, normalY, normalZ);

		gl.glFrontFace(GL10.GL_CCW);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		for (int j = 0, max = current.length; j < max; j++) {
			gl.glNormal3f(current[j][0], current[j][1], current[j][2]);
			// Face j occupies vertices j*5 to j*5+4 of both shared buffers.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, j * 5, 5);
		}
		gl.glPopMatrix();
	}

	/**
	 * Treats the vertex as a point with w = 1, multiplies it by matrix into buf[4..7], and divides
	 * by w before storing it at the same offset in bufVertices.
	 */
	private void ttt(float[] verts, int offset) {
		buf[0] = verts[offset];
		buf[1] = verts[offset + 1];
		buf[2] = verts[offset + 2];
		buf[3] = 1f;
		Matrix.multiplyMV(buf, 4, matrix, 0, buf, 0);
		
		float rw = 1f / buf[7];
		bufVertices[offset] = buf[4] * rw;
		bufVertices[offset + 1] = buf[5] * rw;
		bufVertices[offset + 2] = buf[6] * rw;
	}

	/**
	 * Rotates each face normal by m, renormalizes it into current, and keeps the one with the
	 * smallest z. alfa becomes the angle in degrees between that normal and the z axis, from acos
	 * of its absolute z; the axis (-y, x, 0) is normalized unless the normal lies on the z axis,
	 * in which case it stays zero.
	 */
	private void calculateTowards(float[] m) {
		float[] temp = current[0];
		for (int i = 0, max = normals.length; i < max; i++) {
			buf[0] = normals[i][0];
			buf[1] = normals[i][1];
			buf[2] = normals[i][2];
			buf[3] = 1f;
			Matrix.multiplyMV(buf, 4, m, 0, buf, 0);
			float normal = (float) Math.sqrt(buf[4] * buf[4] + buf[5] * buf[5]
					+ buf[6] * buf[6]);
			current[i][0] = buf[4] / normal;
			current[i][1] = buf[5] / normal;
			current[i][2] = buf[6] / normal;
			if (temp[2] > current[i][2]) {
				temp = current[i];
			}
		}
		float a1 = (float) temp[0];
		float b1 = (float) temp[1];
		float c1 = (float) temp[2];
		alfa = (float) (Math.acos(Math.abs(c1)) * 180 / Math.PI);
		normalX = -b1;
		normalY = a1;
		normalZ = 0;
		float normal = (float) Math.sqrt(normalX * normalX + normalY * normalY);
		if (normal > 0) {
			normalX /= normal;
			normalY /= normal;
		}
	}

	@Override
	public void rotate(float x, float y) {
		if (isLocked())
			return;
		// Horizontal drag (x) spins about the y axis and vertical drag (y) about the x axis.
		rotateX += y;
		rotateY += x;
		stopped = false;
	}

	@Override
	public boolean run() {
		if (isLocked())
			return false;
		transX += vX;
		transY += vY;
		transZ += vZ;
		// Depth is clamped to [-9, -8]; e.g. -9.4 becomes -9.
		transZ = transZ < -9 ? -9 : transZ;
		transZ = transZ > -8 ? -8 : transZ;
		rotateX += vX * 70f + vZ * 70f;
		rotateY += vY * 70f + vZ * 70f;
		rotateZ += vX * 70f + vY * 70f + vZ * 70f;
		// The remainder keeps each angle within (-360, 360).
		rotateX %= 360f;
		rotateY %= 360f;
		rotateZ %= 360f;
		boolean collisionBorder = collisionBorderTest();
		vX *= Dice.ATTENUATION;
		vY *= Dice.ATTENUATION;
		vZ *= Dice.ATTENUATION;
		stopped = false;
		return collisionBorder;
	}

	@Override
	public boolean stop() {
		if (isLocked())
			return false;
		// Each velocity component must be under 0.1 in magnitude; the die then rests at depth -9
		// and the call returns true.
		if (Math.abs(vX) < 0.1 && Math.abs(vY) < 0.1 && Math.abs(vZ) < 0.1) {
			vX = 0f;
			vY = 0f;
			vZ = 0f;
			stopped = true;
			transZ = -9;
			return true;
		}
		return false;
	}

}
