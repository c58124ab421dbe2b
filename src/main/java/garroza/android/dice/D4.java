/*
 * Models a four-sided die as a regular tetrahedron with one texture triangle per face. Each frame
 * draw rotates and perspective-divides the 12 vertices on the CPU, then draws each face with its
 * stored normal. Only while the die is at rest does draw recompute those normals and tilt the die
 * toward its lowest face. run moves and spins the die with decaying velocity, and stop zeroes a
 * slow die and marks it at rest.
 */
package garroza.android.dice;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import garroza.android.opengl.Projector;

public class D4 extends Dice {

	/**
	 * Four texture triangles in one row, one per face in createVertices order, each with its apex
	 * at a quarter-column centre and its base spanning that column.
	 */
	float[] coords = {
			0.125f, 0.05f, 0f, 0.36f, 0.25f, 0.36f, // 顶行
			0.375f, 0.05f, 0.25f, 0.36f, 0.5f, 0.36f,
			0.625f, 0.05f, 0.5f, 0.36f, 0.75f, 0.36f,
			0.875f, 0.05f, 0.75f, 0.36f, 1f, 0.36f,
	};

	private float normalX;
	private float normalY;
	private float normalZ;

	/**
	 * Edge scale passed to createVertices; the default constructor uses 1.5.
	 */
	private float one = 1.0f;

	private float alfa = 0.0f;

	/** 骰子各面的初始法向量 */
	private float[][] normals = new float[4][4];

	/** 骰子当前所有朝向 */
	private float[][] current = new float[4][4];

	/** 模型视图矩阵 */
	private float[] matrix = new float[16];

	/** 骰子3D顶点缓冲 */
	private FloatBuffer mVertexBuffer;

	/** 纹理缓冲 */
	private FloatBuffer mCoordBuffer;

	/** 骰子是否静止 */
	private boolean stopped = true;

	protected float[] bufVertices = new float[12 * 3];
	
	public D4() {
		this(1.5f);
	}

	public D4(float size) {
		one = size;
		
		float s = one;

		/** 顶点缓冲 */
		vertices = createVertices(s);
		// The direct, native-order buffers are what the GL pointer calls in draw read from.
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
		// Face i starts at offset 9*i (3 vertices times xyz) in vertices.
		nomalize(9 * i++, vertices, normals[0]);
		nomalize(9 * i++, vertices, normals[1]);
		nomalize(9 * i++, vertices, normals[2]);
		nomalize(9 * i++, vertices, normals[3]);
	}

	@Override
	public int getType() {
		return TYPE_D4;
	}

	@Override
	public float[] createVertices(float s) {
		// With s = 1.5: d is about 1.299, and z = sqrt(2)*s - s + s = sqrt(2)*s, about 2.121.
		// Every edge is then s*sqrt(3), about 2.598, both along the base and from the apex
		// (sqrt(d*d + s*s/4 + z*z) = s*sqrt(3)), so the solid is regular.
		float f = (float) Math.sqrt(2);

		// 底面正三角形顶点的x坐标
		float d = s / 2 * (float) Math.sqrt(3);
		float x = s;
		float y = s;
		float z = f
				* x
				- x
				+ s;
		// Face 0 is the base triangle in the z = 0 plane, with corners at distance s from the
		// origin. Faces 1 to 3 each join the apex (0, 0, z) to one base edge.
		float[] va = {

		0, x,
				0,
				d,
				-y / 2,
				0,
				-d,
				-y / 2,
				0,

				0,
				0,
				z,
				0,
				x,
				0,
				-d,
				-y / 2,
				0,

				0,
				0,
				z,
				d,
				-y / 2,
				0,
				0,
				x,
				0,

				0,
				0,
				z,
				-d,
				-y / 2,
				0,
				d,
				-y / 2,
				0,

		};

		return va;
	}

	/**
	 * 碰撞检测
	 * 
	 * @param t
	 *            另一个骰子
	 * @return 是否发生碰撞
	 */
	public boolean collisionTest(D6 t) {
		// This delegates unchanged to the Dice implementation.
		return super.collisionTest(t);
	}

	@Override
	public void draw(GL10 gl, Projector pro) {
		gl.glPushMatrix();
		pro.getCurrentModelView(gl);
		pro.copyCurrentModelView(matrix);
		Matrix.rotateM(matrix, 0, rotateX, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(matrix, 0, rotateY, 0.0f, 1.0f, 0.0f);
		// Offsets 0 to 33 in steps of 3 cover the 12 face vertices (4 faces times 3).
		transformVertex(vertices, 0);
		transformVertex(vertices, 3);
		transformVertex(vertices, 6);
		transformVertex(vertices, 9);
		transformVertex(vertices, 12);
		transformVertex(vertices, 15);
		transformVertex(vertices, 18);
		transformVertex(vertices, 21);
		transformVertex(vertices, 24);
		transformVertex(vertices, 27);
		transformVertex(vertices, 30);
		transformVertex(vertices, 33);
		// 更新顶点缓冲
		mVertexBuffer.clear();
		mVertexBuffer.put(bufVertices);
		mVertexBuffer.position(0);

		gl.glTranslatef(transX, transY, transZ);
		// Unlike the twenty-sided die, current is refreshed only here, so during motion the
		// normals passed to glNormal3f are those from the last resting frame.
		if (stopped) {
			pro.getCurrentModelView(gl);
			project(pro);
			calculateTowards(matrix);
			// 在已经移动过骰子坐标系到骰子中心点位置的模型视图里，移动坐标系到骰子的“上方”（边界顶点平面），即顶端平面平面
			gl.glRotatef(alfa, normalX, normalY, normalZ);
		}

		gl.glFrontFace(GL10.GL_CW);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Each face is drawn as its own 3-vertex strip so that it can be given its own normal.
		gl.glNormal3f(current[0][0], current[0][1], current[0][2]);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 3);

		gl.glNormal3f(current[1][0], current[1][1], current[1][2]);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 3, 3);

		gl.glNormal3f(current[2][0], current[2][1], current[2][2]);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 6, 3);

		gl.glNormal3f(current[3][0], current[3][1], current[3][2]);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 9, 3);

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
		buf[0] = verts[offset];
		buf[1] = verts[offset + 1];
		buf[2] = verts[offset + 2];
		buf[3] = 1.0f;
		Matrix.multiplyMV(buf, 4, matrix, 0, buf, 0);
		// Divides by w so that bufVertices holds plain xyz; with an affine matrix w is 1.
		float rw = 1f / buf[7];
		bufVertices[offset] = buf[4] * rw;
		bufVertices[offset + 1] = buf[5] * rw;
		bufVertices[offset + 2] = buf[6] * rw;
	}

	@Override
	public boolean run() {
		if (isLocked()) {
			return false;
		}
		transX += vX;
		transY += vY;
		transZ += vZ;
		// Clamps depth to [-9, -8]; stop later fixes it at -9.
		transZ = transZ < -9 ? -9 : transZ;
		transZ = transZ > -8 ? -8 : transZ;
		// Each unit of speed adds 70 degrees, e.g. vY = 0.1 adds 7 degrees to rotateY, and % 360
		// keeps the angles within (-360, 360).
		rotateX += vX * 70 + vZ * 70;
		rotateY += vY * 70 + vZ * 70;
		rotateZ += vX * 70 + vY * 70 + vZ * 70;
		rotateX %= 360f;
		rotateY %= 360f;
		rotateZ %= 360f;
		boolean spill = collisionBorderTest();
		// 运动衰减
		vX *= Dice.ATTENUATION;
		vY *= Dice.ATTENUATION;
		vZ *= Dice.ATTENUATION;
		stopped = false;
		return spill;
	}

	@Override
	public void rotate(float x, float y) {
		if (!isLocked()) {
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
		// The die counts as settled only when all three speeds are under 0.1 in magnitude.
		if (Math.abs(vX) < 0.1 && Math.abs(vY) < 0.1 && Math.abs(vZ) < 0.1) {
			vX = 0;
			vY = 0;
			vZ = 0;
			stopped = true;
			transZ = -9;
			return true;
		}
		return false;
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
		float[] temp = current[0];
		int count = normals.length;
		while (i < count) {
			buf[0] = normals[i][0];
			buf[1] = normals[i][1];
			buf[2] = normals[i][2];
			buf[3] = 1;
			Matrix.multiplyMV(buf, 4, m, 0, buf, 0);
			float normal = (float) Math
					.sqrt(buf[4] * buf[4] + buf[5] * buf[5] + buf[6] * buf[6]);
			current[i][0] = buf[4] / normal;
			current[i][1] = buf[5] / normal;
			current[i][2] = buf[6] / normal;
			// Tracks the face whose rotated unit normal has the smallest z, taking the first one
			// on a tie.
			if (temp[2] > current[i][2]) {
				temp = current[i];
			}
			i++;
		}

		float tempX = temp[0];
		float tempY = temp[1];
		float tempZ = temp[2];
		// The tilt angle is acos of |z| in degrees, about an axis (-y, x, 0) in the XY plane. A
		// lowest normal of (0, 0, -1) gives 0 degrees and a zero axis, which the guard below
		// leaves unnormalised.
		alfa = (float) (Math.acos(Math.abs(tempZ)) * 180 / Math.PI);
		normalX = -tempY;
		normalY = tempX;
		normalZ = 0;
		float normal = (float) Math
				.sqrt(normalX * normalX + normalY * normalY);
		if (normal > 0) {
			normalX /= normal;
			normalY /= normal;
		}
	}

}
