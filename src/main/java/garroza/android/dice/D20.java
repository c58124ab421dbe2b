/*
 * Models a twenty-sided die: it builds twenty triangular faces with matching texture triangles,
 * then each frame rotates and perspective-divides the vertices on the CPU and draws every face
 * with its current normal. When the die is at rest, draw also tilts it by the angle between the Z
 * axis and the face normal pointing most toward negative Z. run advances position, spin and
 * decaying velocity each step. stop zeroes a slow die, marks it at rest and fixes its depth. draw
 * reads the resulting angles and the stopped flag.
 */
package garroza.android.dice;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import garroza.android.opengl.Projector;

public class D20 extends Dice {

	/**
	 * normalX, normalY and normalZ hold the unit tilt axis written by calculateTowards; normalZ is
	 * always 0, so the axis lies in the XY plane.
	 */
	private float normalX;

	private float normalY;

	private float normalZ;

	/**
	 * There are 120 floats, giving one (u, v) pair for each of the 60 vertices in createVertices
	 * order, so face i gets the i-th texture triangle. There are five rows of four triangles, each
	 * with its apex at the centre of a quarter-width column, e.g. (0.125, 0.01), and its base
	 * corners at that column's edges, e.g. (0, 0.09) to (0.25, 0.09).
	 */
	float[] coords = {
			0.125f, 0.01f, 0f, 0.09f, 0.25f, 0.09f,

			0.375f, 0.01f, 0.25f, 0.09f, 0.5f, 0.09f,
			0.625f, 0.01f, 0.5f, 0.09f, 0.75f, 0.09f,
			0.875f, 0.01f, 0.75f, 0.09f, 1f,
			0.09f, // 顶行
			0.125f, 0.135f, 0f, 0.215f, 0.25f, 0.215f,

			0.375f, 0.135f, 0.25f, 0.215f, 0.5f, 0.215f,
			0.625f, 0.135f, 0.5f, 0.215f, 0.75f, 0.215f,
			0.875f, 0.135f, 0.75f, 0.215f, 1f,
			0.215f, // 第二行
			0.125f, 0.255f, 0f, 0.35f, 0.25f, 0.35f,

			0.375f, 0.255f, 0.25f, 0.35f, 0.5f, 0.35f,
			0.625f, 0.255f, 0.5f, 0.35f, 0.75f, 0.35f,
			0.875f, 0.255f, 0.75f, 0.35f, 1f,
			0.35f, // 第三行
			0.125f, 0.375f, 0f, 0.47f, 0.25f, 0.47f,
			0.375f, 0.375f, 0.25f, 0.47f, 0.5f, 0.47f,
			0.625f, 0.375f, 0.5f, 0.47f, 0.75f, 0.47f,
			0.875f, 0.375f, 0.75f, 0.47f, 1f,
			0.47f, // 第四行
			0.125f, 0.495f, 0f, 0.59f, 0.25f, 0.59f,
			0.375f, 0.495f, 0.25f, 0.59f, 0.5f, 0.59f,
			0.625f, 0.495f, 0.5f, 0.59f, 0.75f, 0.59f,
			0.875f, 0.495f, 0.75f, 0.59f, 1f, 0.59f // 第五行
	};

	/**
	 * Tilt angle in degrees, computed from the lowest face normal by calculateTowards and applied
	 * with glRotatef only while stopped.
	 */
	private float alfa;

	/** 骰子各面的初始法向量 */
	private float[][] normals = new float[20][4];

	/** 骰子当前所有朝向 */
	private float[][] current = new float[20][4];

	/** 模型视图矩阵 */
	private float[] matrix = new float[16];

	/** 骰子3D顶点缓冲 */
	private FloatBuffer mVertexBuffer;

	/** 纹理缓冲 */
	private FloatBuffer mCoordBuffer;

	/** 骰子是否静止 */
	private boolean stopped = true;
	
	/**
	 * Holds the 60 face vertices (20 faces times 3 corners, 3 floats each) after transformVertex,
	 * at the same offsets as vertices.
	 */
	protected float[] bufVertices = new float[60*3];

	public D20() {
		this(0.7f);
	}

	public D20(float size) {
		/** 顶点缓冲 */
		vertices = createVertices(size);
		// glVertexPointer and glTexCoordPointer need direct buffers in native byte order; each
		// float takes 4 bytes.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		/** 纹理缓冲 */
		ByteBuffer cbb = ByteBuffer.allocateDirect(coords.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mCoordBuffer = cbb.asFloatBuffer();
		mCoordBuffer.put(coords);
		mCoordBuffer.position(0);

		// 计算每个面法向量
		int i = 0;
		// Each face takes 9 floats (3 vertices times xyz), so face i starts at 9*i in vertices,
		// and its normal goes into normals[i].
		nomalize(9 * i++, vertices, normals[0]);
		nomalize(9 * i++, vertices, normals[1]);
		nomalize(9 * i++, vertices, normals[2]);
		nomalize(9 * i++, vertices, normals[3]);
		nomalize(9 * i++, vertices, normals[4]);
		nomalize(9 * i++, vertices, normals[5]);
		nomalize(9 * i++, vertices, normals[6]);
		nomalize(9 * i++, vertices, normals[7]);
		nomalize(9 * i++, vertices, normals[8]);
		nomalize(9 * i++, vertices, normals[9]);
		nomalize(9 * i++, vertices, normals[10]);
		nomalize(9 * i++, vertices, normals[11]);
		nomalize(9 * i++, vertices, normals[12]);
		nomalize(9 * i++, vertices, normals[13]);
		nomalize(9 * i++, vertices, normals[14]);
		nomalize(9 * i++, vertices, normals[15]);
		nomalize(9 * i++, vertices, normals[16]);
		nomalize(9 * i++, vertices, normals[17]);
		nomalize(9 * i++, vertices, normals[18]);
		nomalize(9 * i++, vertices, normals[19]);
	}

	@Override
	public float[] createVertices(float size) {
		// 黄金分割比，正二十面体顶点坐标由 (0, ±a, ±1) 的循环排列构成
		float a = (1 + (float) Math.sqrt(5)) / 2;
		// Each line of three xyz triples is one triangular face; every vertex is a cyclic
		// permutation of (0, ±a, ±1) scaled by size, and each face's corners are listed in the
		// order that glFrontFace(GL_CW) in draw treats as front-facing.
		float[] va = { 0, a * size, size, -a * size, size, 0, -size, 0, a * size,

		0, a * size, size, -size, 0, a * size, size, 0, a * size,

		0, a * size, size, size, 0, a * size, a * size, size, 0,

		0, a * size, size, a * size, size, 0, 0, a * size, -size,

		0, a * size, size, 0, a * size, -size, -a * size, size, 0,

		-size, 0, a * size, -a * size, -size, 0, 0, -a * size, size,

		-size, 0, a * size, 0, -a * size, size, size, 0, a * size,

		size, 0, a * size, 0, -a * size, size, a * size, -size, 0,

		size, 0, a * size, a * size, -size, 0, a * size, size, 0,

		a * size, size, 0, a * size, -size, 0, size, 0, -a * size,

		a * size, size, 0, size, 0, -a * size, 0, a * size, -size,

		0, a * size, -size, size, 0, -a * size, -size, 0, -a * size,

		0, a * size, -size, -size, 0, -a * size, -a * size, size, 0,

		-a * size, size, 0, -size, 0, -a * size, -a * size, -size, 0,

		-a * size, size, 0, -a * size, -size, 0, -size, 0, a * size,

		0, -a * size, -size, 0, -a * size, size, -a * size, -size, 0,

		0, -a * size, -size, a * size, -size, 0, 0, -a * size, size,

		0, -a * size, -size, size, 0, -a * size, a * size, -size, 0,

		0, -a * size, -size, -size, 0, -a * size, size, 0, -a * size,

		0, -a * size, -size, -a * size, -size, 0, -size, 0, -a * size, };

		return va;
	}

	@Override
	public void draw(GL10 gl, Projector pro) {
		gl.glPushMatrix();
		pro.getCurrentModelView(gl);
		pro.copyCurrentModelView(matrix);
		Matrix.rotateM(matrix, 0, rotateX, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(matrix, 0, rotateY, 0.0f, 1.0f, 0.0f);
		int i = 0;
		// Offsets step by 3 from 0 to 177, covering all 60 vertices; raising the bound past 177
		// would read beyond the 180-float array.
		for (i = 0; i <= 177; i+=3) {
			transformVertex(vertices, i);
		}
		// 更新顶点缓冲
		mVertexBuffer.clear();
		// The buffer is refilled with the transformed copy every frame, so the original vertices
		// are never overwritten.
		mVertexBuffer.put(bufVertices);
		mVertexBuffer.position(0);
		
		gl.glTranslatef(transX, transY, transZ);
		pro.getCurrentModelView(gl);
		project(pro);
		// matrix was copied before glTranslatef, so the face directions include the rotations and
		// camera modelview but not transX, transY and transZ.
		calculateTowards(matrix);
		// The tilt is applied only at rest; in motion the free rotateX and rotateY spin is shown
		// as is.
		if (stopped) {
			// 在已经移动过骰子坐标系到骰子中心点位置的模型视图里，移动坐标系到骰子的“上方”（边界顶点平面），即顶端平面平面
			gl.glRotatef(alfa, normalX, normalY, normalZ);
		}

		gl.glFrontFace(GL10.GL_CW);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		i = 0;
		int count = current.length;
		while (i < count) {
			gl.glNormal3f(current[i][0], current[i][1], current[i][2]);
			// Each face is a separate 3-vertex strip starting at i*3 so that it can get its own
			// glNormal3f first.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 3, 3);
			i++;
		}
		gl.glPopMatrix();
	}

	/**
	 * 转换绘制顶点(旋转+投影)<br>
	 * 1.将模型视图矩阵根据xy轴旋转角度旋转<br>
	 * 2.矩阵乘以原始顶点，得到当前实际旋转角度下的齐次坐标顶点<br>
	 * 3.顶点除以w分量，得到最终用于显示的顶点<br>
	 * 
	 * @param verts
	 *            原始顶点
	 * @param offset
	 *            原始顶点开始位置
	 */
	private void transformVertex(float[] verts, int offset) {
		// buf[0..3] hold the input point with w = 1, and multiplyMV writes the result to
		// buf[4..7]. Keeping these ranges apart matters because Matrix leaves the result undefined
		// when the output overlaps the input.
		buf[0] = verts[offset];
		buf[1] = verts[offset + 1];
		buf[2] = verts[offset + 2];
		buf[3] = 1.0f;
		Matrix.multiplyMV(buf, 4, matrix, 0, buf, 0);
		// This divides by the resulting w; with a purely affine matrix w stays 1 and the divide
		// changes nothing.
		float rw = 1f / buf[7];
		bufVertices[offset] = buf[4] * rw;
		bufVertices[offset + 1] = buf[5] * rw;
		bufVertices[offset + 2] = buf[6] * rw;
	}

	/**
	 * 每次骰子旋转后，计算出骰子的当前方向；通过计算骰子当前方向的和系统坐标方向夹角，找到Z轴值最小的骰子面，即找到骰子底部平面，由底部平面决定是几点<br>
	 * 找出骰子底部平面法线之后，根据法线和系统XY平面的叉乘，运算出旋转轴（根据骰子的对称性，骰子旋转后转轴也是一样的，此处我们取俯视方向的顺时针方向），通过法线与系统Z轴法线的夹角，运算出旋转角度
	 * 
	 * @param m
	 *            模型视图矩阵
	 */
	private void calculateTowards(float[] m) {
		int i = 0;
		// temp starts at current[0], which the first loop pass overwrites in place, so the
		// comparison begins with face 0's fresh value.
		float[] temp = current[0];
		int count = normals.length;
		while (i < count) {
			buf[0] = normals[i][0];
			buf[1] = normals[i][1];
			buf[2] = normals[i][2];
			buf[3] = 1;
			// w is 1, so any translation in m is added to the normal before it is rescaled to unit
			// length.
			Matrix.multiplyMV(buf, 4, m, 0, buf, 0);
			float normal = (float) Math
					.sqrt(buf[4] * buf[4] + buf[5] * buf[5] + buf[6] * buf[6]);
			current[i][0] = buf[4] / normal;
			current[i][1] = buf[5] / normal;
			current[i][2] = buf[6] / normal;
			// The strict comparison keeps the first face found when two faces tie for the lowest
			// z.
			if (temp[2] > current[i][2]) {
				temp = current[i];
			}
			i++;
		}

		float tempX = temp[0];
		float tempY = temp[1];
		float tempZ = temp[2];
		// For a lowest normal (0.6, 0, -0.8), |z| = 0.8 gives acos(0.8), about 36.87 degrees.
		alfa = (float) (Math.acos(Math.abs(tempZ)) * 180 / Math.PI);
		// (-y, x, 0) is the cross product of the Z axis with the normal, so the axis is
		// perpendicular to both. For (0.6, 0, -0.8) this gives (0, 0.6, 0), which normalises to
		// (0, 1, 0).
		normalX = -tempY;
		normalY = tempX;
		normalZ = 0;
		float normal = (float) Math
				.sqrt(normalX * normalX + normalY * normalY);
		// If the normal already lies on the Z axis, the axis stays (0, 0, 0) and alfa is 0, which
		// avoids a divide by zero.
		if (normal > 0) {
			normalX /= normal;
			normalY /= normal;
		}
	}

	@Override
	public void rotate(float x, float y) {
		if (!isLocked()) {
			// A horizontal drag (x) spins about the Y axis and a vertical drag (y) spins about the
			// X axis, hence the swap.
			rotateX += y;
			rotateY += x;
			stopped = false;
		}
	}

	@Override
	public boolean stop() {
		if (isLocked()) {
			return false;
		}
		// All three speeds must be below 0.1 in magnitude; one fast axis keeps the die moving and
		// returns false.
		if (Math.abs(vX) < 0.1 && Math.abs(vY) < 0.1 && Math.abs(vZ) < 0.1) {
			vX = 0;
			vY = 0;
			vZ = 0;
			stopped = true;
			// This snaps the resting die to the far end of the depth range that run clamps to.
			transZ = -9;
			return true;
		}
		return false;
	}

	@Override
	public boolean run() {
		if (isLocked()) {
			return false;
		}
		transX += vX;
		transY += vY;
		transZ += vZ;
		// transZ is held within [-9, -8], e.g. -7.5 becomes -8.
		transZ = transZ < -9 ? -9 : transZ;
		transZ = transZ > -8 ? -8 : transZ;
		// Spin follows speed, e.g. vX = 0.2 and vZ = 0 add 14 degrees to rotateX.
		rotateX += vX * 70 + vZ * 70;
		rotateY += vY * 70 + vZ * 70;
		rotateZ += vX * 70 + vY * 70 + vZ * 70;
		// Java % keeps the sign, so the angles stay within (-360, 360) rather than [0, 360).
		rotateX %= 360f;
		rotateY %= 360f;
		rotateZ %= 360f;
		// The border test runs before attenuation, so it sees the velocity used for this step.
		boolean spill = collisionBorderTest();
		// 运动衰减
		vX *= Dice.ATTENUATION;
		vY *= Dice.ATTENUATION;
		vZ *= Dice.ATTENUATION;
		// Every step marks the die as moving; only stop sets it back to true.
		stopped = false;
		return spill;
	}

	@Override
	public int getType() {
		return TYPE_D20;
	}

}
