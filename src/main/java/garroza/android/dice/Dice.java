/*
 * Holds the state and motion rules shared by all dice: position, velocity, rotation, a lock flag
 * and the screen point of the die's centre. Subclasses supply geometry, run, stop and draw, and
 * call project after drawing so checkClick can hit-test a touch. collisionTest pushes two
 * overlapping dice apart axis by axis and swaps or reverses their velocities according to which is
 * locked.
 */
package garroza.android.dice;

import javax.microedition.khronos.opengles.GL10;

import garroza.android.opengl.Projector;

public abstract class Dice {
	public static final int TYPE_DH = 0;
	
	public static final int TYPE_D4 = 4;
	public static final int TYPE_D6 = 6;
	public static final int TYPE_D8 = 8;
	public static final int TYPE_D12 = 12;
	public static final int TYPE_D20 = 20;
	
	/**
	 * Public and not final, so one assignment changes the damping of every die.
	 */
	public static float ATTENUATION = 0.8f;
	
	protected float projectX;
	protected float projectY;
	
	protected float rotateX,rotateY,rotateZ;
	protected float vX,vY,vZ;
	protected float one = 1f;
	
	/**
	 * Slots 0-3 hold the input point, the die's own origin with w = 1; slots 4-7 receive the
	 * projected result.
	 */
	protected float[] buf = new float[8];
	protected float[] vertices;
	
	/**
	 * Only transZ starts at -9; transX and transY start at 0.
	 */
	protected float transX,transY,transZ = -9f;
	
	
	private boolean locked;
	public void isLocked(boolean lock) { this.locked = lock ; }
	public boolean isLocked() { return this.locked ; }
	public abstract int getType();
	public abstract float[] createVertices(float one);
	/**
	 * Cross product of edges p1-p0 and p2-p0 of the triangle at offsetStart:
	 * (0,0,0),(1,0,0),(0,1,0) gives (0,0,1). A zero-area triangle yields a zero vector instead of
	 * dividing by zero.
	 */
	public static void nomalize(int offsetStart,float[] points,float [] res) {
		float ax = points[offsetStart+3] - points[offsetStart];
		float ay = points[offsetStart+4] - points[offsetStart+1];
		float az = points[offsetStart+5] - points[offsetStart+2];
		
		float bx = points[offsetStart+6] - points[offsetStart];
		float by = points[offsetStart+7] - points[offsetStart+1];
		float bz = points[offsetStart+8] - points[offsetStart+2];
		
		float vX = ay*bz - az*by;
		float vY = az*bx - ax*bz;
		float vZ = ax*by - ay*bx;
		
		float length = (float) Math.sqrt(vX*vX+vY*vY+vZ*vZ);
		if(length>0) {
			vX/=length;
			vY/=length;
			vZ/=length;
		}
		res[0] = vX;
		res[1] = vY;
		res[2] = vZ;
	}
	//检测点击中心，x,y是屏幕坐标，需从上到下，从左到右
	public boolean checkClick(Projector pro,float x,float y,int viewWidth,int viewHeight) {
		// A 60 by 60 pixel square around the projected centre counts as a hit.
		if(projectX-30 < x && projectX+30 > x && projectY-30 < y && projectY+30 > y) {
			transZ = -9;
			return true;
		}
		return false;
	}
	protected void project(Projector pro) {
		buf[0] = 0;
		buf[1] = 0;
		buf[2] = 0;
		buf[3] = 1;
		pro.project(buf, 0, buf,4);
		projectX = buf[4];
		// Subtracting from the view height gives the top-down y that checkClick compares against.
		projectY = pro.getViewHeight()-buf[5];
	}
	//投掷
	public void shake(float vX,float vY,float vZ) {
		if(isLocked())
			return;
		this.vX +=vX;
		this.vY +=vY;
		this.vZ +=vZ;
	}
	//移动
	public void translate(float x,float y,float z) {
		this.transX = x;
		this.transY = y;
		this.transZ = z;
	}
	//旋转
	public void rotate(float x,float y) {
		if(isLocked())
			return;
		// Axes cross over: a horizontal drag x turns about Y, a vertical drag y about X.
		this.rotateX += y;
		this.rotateY += x;
	}
	
	public abstract boolean run();
	public abstract boolean stop();
	public abstract void draw(GL10 gl,Projector pro);
	
	public boolean collisionTest(Dice d) {
		boolean collider = false;
		float distance;
		float dis;
		// Each axis is tested on its own. Both free, one = 1, X at 0 and 1.2: distance 0.6, dis
		// 0.4, they move to -0.4 and 1.6 and swap vX.
		distance = Math.abs(transX - d.transX)/2;
		if(distance < one) {
			dis = one - distance ;
			// A locked die never moves: the free one takes the whole 2*dis and a reversed
			// velocity, and two locked dice are left as they are.
			if(isLocked()) {
				if(!d.isLocked()) {
					if(transX < d.transX)
						d.transX += dis*2;
					else
						d.transX -= dis*2;
					d.vX = - d.vX;
					collider = true;
				}
			} else {
				collider = true;
				if(d.isLocked()) {
					if(transX < d.transX)
						transX -= dis*2;
					else
						transX += dis*2;
					vX = -vX;
				} else {
					if(transX < d.transX) {
						transX -= dis;
						d.transX += dis;
					} else {
						transX += dis;
						d.transX -= dis;
					}
					float dd = vX;
					vX = d.vX;
					d.vX = dd;
				}
			}
		}
		
		distance = Math.abs(transY - d.transY)/2;
		if(distance < one) {
			dis = one - distance ;
			if(isLocked()) {
				if(!d.isLocked()) {
					if(transY < d.transY)
						d.transY += dis*2;
					else
						d.transY -= dis*2;
					d.vY = - d.vY;
					collider = true;
				}
			} else {
				collider = true;
				if(d.isLocked()) {
					if(transY < d.transY)
						transY -= dis*2;
					else
						transY += dis*2;
					vY = -vY;
				} else {
					if(transY < d.transY) {
						transY -= dis;
						d.transY += dis;
					} else {
						transY += dis;
						d.transY -= dis;
					}
					float dd = vY;
					vY = d.vY;
					d.vY = dd;
				}
			}
		}
		
		
		// Z overlap separates the dice but does not set the returned flag.
		distance = Math.abs(transZ - d.transZ)/2;
		if(distance < one) {
			dis = one - distance ;
			if(isLocked()) {
				if(!d.isLocked()) {
					if(transZ < d.transZ)
						d.transZ += dis*2;
					else
						d.transZ -= dis*2;
					d.vZ = - d.vZ;
				}
			} else {
				if(d.isLocked()) {
					if(transZ < d.transZ)
						transZ -= dis*2;
					else
						transZ += dis*2;
					vZ = -vZ;
				} else {
					if(transZ < d.transZ) {
						transZ -= dis;
						d.transZ += dis;
					} else {
						transZ += dis;
						d.transZ -= dis;
					}
					float dd = vZ;
					vZ = d.vZ;
					d.vZ = dd;
				}
			}
		}
		
		return collider;
	}
	public boolean collisionBorderTest() {
		boolean collider = false;
		// Box is X -4..4, Y -6..6, Z -10..-8; an outside coordinate is clamped and its velocity
		// reversed, and only X and Y hits set the result.
		if(transX < -4) {
			collider = true;
			transX = -4;
			vX = -vX;
		} else if(transX > 4) {
			collider = true;
			transX = 4;
			vX = -vX;
		}
		if(transY < -6) {
			collider = true;
			transY = -6;
			vY = -vY;
		} else if(transY > 6) {
			collider = true;
			transY = 6;
			vY = -vY;
		}
		if(transZ < -10) {
			transZ = -10;
			vZ = -vZ;
		} else if(transZ > -8) {
			transZ = -8;
			vZ = -vZ;
		}
		return collider;
	}
	public int getProjectX() {
		return (int) projectX;
	}
	public int getProjectY() {
		return (int) projectY;
	}
}
