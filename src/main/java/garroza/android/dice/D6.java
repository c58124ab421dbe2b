/*
 * Models a six-sided die as a bevelled cube. run moves and spins it from its velocity each step,
 * and stop snaps its rotation to a face once the velocity has decayed. draw renders it with OpenGL
 * ES 1.0. The constructor builds 96 vertices with createVertices and pairs them with the 96
 * texture coordinates in coords, and both are copied once into direct buffers that draw hands to
 * GL. Position, rotation, velocity, the lock and the size field one are inherited from Dice.
 */
package garroza.android.dice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import garroza.android.opengl.Projector;

public class D6 extends Dice {
    /**
     * Two floats per vertex, in the vertex order of createVertices. The first 24 pairs map the six
     * face squares to their own cells of the texture, and the remaining 72 map the twelve edge
     * strips and eight corner triangles into the band u = 0.8 to 1.
     */
    private static final float[] coords = new float[] {
            0.0625f, 0.125f, 0.0625f, 0.375f, 0.1875f, 0.125f, 0.1875f, 0.375f, 
            0.6875f, 0.125f, 0.5625f, 0.125f, 0.6875f, 0.375f, 0.5625f, 0.375f, 
            0.3125f, 0.375f,  0.4375f, 0.375f, 0.3125f, 0.125f, 0.4375f, 0.125f,  
            0.4375f, 0.625f, 0.3125f, 0.625f, 0.4375f, 0.875f, 0.3125f, 0.875f, 
            0.1875f, 0.625f, 0.0625f, 0.625f, 0.1875f, 0.875f, 0.0625f, 0.875f, 
            0.5625f, 0.625f, 0.5625f, 0.875f, 0.6875f, 0.625f, 0.6875f, 0.875f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 1f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 0.8f, 0f, 1f, 0f, 0.8f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 0.8f, 0f, 1f, 0f, 0.8f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 0.8f, 0f, 1f, 0f, 0.8f, 1f,
            0.8f, 0f, 1f, 0f, 0.8f, 1f, 0.8f, 0f, 1f, 0f, 0.8f, 1f};
    
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer;
    
    public D6() {
        this(1);
    }
    
    public D6(float size) {
        // one must be set before createVertices runs, because that method reads it for the face
        // planes. s insets each face square to 90 percent, so with size 1 a face spans −0.9 to 0.9
        // and bevel strips bridge the rest.
        one = size; 
        float s = one  * 0.9f; 
        vertices = createVertices(s); 
        // a float has 4 bytes so we allocate for each coordinate 4 bytes
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        // GL reads these buffers from native memory, so they must be direct and in native byte
        // order; position(0) rewinds so GL starts at the first vertex.
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);
        
        ByteBuffer cbb = ByteBuffer.allocateDirect(coords.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        mCoordBuffer = cbb.asFloatBuffer();
        mCoordBuffer.put(coords);
        mCoordBuffer.position(0); 
    }
    
    @Override
    public int getType() { 
        return TYPE_D6;
    }
    
    /**
     * Returns 96 vertices as 288 floats in the order draw uses: six face squares on the planes at
     * ±one with corners at ±s, then twelve bevel quads joining neighbouring faces, then eight
     * corner triangles. With one = 1, the top-front bevel runs from (−0.9, 0.9, 1) on the front
     * face to (0.9, 1, 0.9) on the top face.
     */
    @Override
    public float[] createVertices(float s) {
        float[] verts = new float[] {
                -s,  s, one, -s, -s, one,  s,  s, one,  s, -s, one,
                 s, -s, -one, -s, -s, -one,  s,  s, -one, -s,  s, -one,
                 -one, -s, -s, -one, -s,  s, -one,  s, -s, -one,  s,  s,
                 one, -s,  s, one, -s, -s, one,  s,  s, one,  s, -s,
                 s,  one, -s, -s,  one, -s,  s,  one,  s, -s,  one,  s,
                 -s, -one, -s,  s, -one, -s, -s, -one,  s,  s, -one,  s,
                 -s,  s,  one,  s,  s,  one, -s,  one,  s,  s,  one,  s,
                 s, -s,  one, -s, -s,  one,  s, -one,  s, -s, -one,  s,
                 -s,  s,  one, -one,  s,  s, -s, -s,  one, -one, -s,  s,
                 one,  s,  s,  s,  s,  one,  one, -s,  s,  s, -s,  one,
                 s,  s, -one, -s,  s, -one,  s,  one, -s, -s,  one, -s,
                 -s, -s, -one,  s, -s, -one, -s, -one, -s,  s, -one, -s,
                 -one,  s, -s, -s,  s, -one, -one, -s, -s, -s, -s, -one,
                 s,  s, -one,  one,  s, -s,  s, -s, -one,  one, -s, -s,
                 -one,  s,  s, -s,  one,  s, -one,  s, -s, -s,  one, -s,
                 -s, -one,  s, -one, -s,  s, -s, -one, -s, -one, -s, -s,
                 s,  one,  s,  one,  s,  s,  s,  one, -s,  one,  s, -s,
                 one, -s,  s,  s, -one,  s,  one, -s, -s,  s, -one, -s,
                 -s,  s,  one, -s,  one,  s, -one,  s,  s,
                 -s, -one,  s, -s, -s,  one, -one, -s,  s,
                 s,  one,  s,  s,  s,  one,  one,  s,  s,
                 s, -s,  one,  s, -one,  s,  one, -s,  s,
                 -s,  one, -s, -s,  s, -one, -one,  s, -s,
                 -s, -s, -one, -s, -one, -s, -one, -s, -s,
                 s,  s, -one,  s,  one, -s,  one,  s, -s,
                 s, -s, -one,  s, -one, -s,  one, -s, -s};
        return verts;
    }
    
    /**
     * Once every velocity component is below 0.1 in magnitude, it snaps rotateX to a multiple of
     * 90, sets the depth to −9 and returns true; the velocities are left as they are. A locked die
     * returns false unchanged.
     */
    @Override
    public boolean stop() {
       if (isLocked()) {
            return false;
        }
        if (Math.abs(vX) < 0.1 && Math.abs(vY) < 0.1 && Math.abs(vZ) < 0.1) {
            rotateX = calculateTowards(rotateX);
            // rotateY is snapped only when the snapped rotateX is an even multiple of 90. For
            // example, 170 snaps to 180 and checkAngle(180) sees n = 2, so rotateY follows; 100
            // snaps to 90, n = 1, and rotateY keeps its value.
            if (checkAngle(rotateX)) {
                rotateY = calculateTowards(rotateY);
            }
            transZ = -9.0f;
            return true;
        }
        return false;
    }
    
    private void update(Projector pro) {
        if (isLocked()) {
            return;
        }
    }

    @Override
    public boolean run() {
        if (isLocked()) {
            return false;
        }
        // Rotation gains 70 degrees per unit of velocity, so vX = 0.1 turns it 7 degrees about X.
        // The border test runs after the move and before ATTENUATION shrinks the velocities, and
        // its result is returned.
        transX += vX;
        transY += vY;
        transZ += vZ;
        rotateX += vX * 70.0f + vZ * 70.0f;
        rotateY += vY * 70.0f + vZ * 70.0f;
        boolean collisionBorder = collisionBorderTest();
        vX *= ATTENUATION;
        vY *= ATTENUATION;
        vZ *= ATTENUATION;
        return collisionBorder;
    }
    
    /**
     * True when the angle's 90-degree band, counted from zero, is even. The cast truncates toward
     * zero and n & 1 also works for negative n, so −90 gives n = −1 and false.
     */
    private static boolean checkAngle(float angle) {
        int n = (int)(angle / 90);
        return (n & 1) != 1;
    }
    
    // Snaps the angle to the nearest multiple of 90 degrees.
    private static float calculateTowards(float angle) {
        // An odd n means the angle is past the middle of its 90-degree band, so it is pushed one
        // more 45-degree step away from zero: 60 gives n = 1 and returns 90, −150 gives n = −3 and
        // returns −180, and 100 gives n = 2 and returns 90.
        int n = (int)(angle / 45);
        if ((n & 1) == 1) {
            if (n > 0) {
                return n * 45 + 45;
            } else {
                return n * 45 - 45;
            }
        } 
        return n * 45;
    }
    
    @Override
    public void draw(GL10 gl, Projector pro) {
        // GL applies the last transform given first, so the model is turned about Y, then about X,
        // then moved.
        gl.glPushMatrix();
        gl.glTranslatef(transX, transY, transZ);
        gl.glRotatef(rotateX, 1.0f, 0f, 0f);
        gl.glRotatef(rotateY, 0f, 1f, 0f);
        // Counter-clockwise winding. 
        gl.glFrontFace(GL10.GL_CCW);   
        // Point to our vertex buffer
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        // Enable vertex buffer
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        // Point to our buffers
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordBuffer);
        // Enable the texture state
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
 
        // No normal array is enabled, so each glNormal3f sets one flat normal for the strip drawn
        // after it. Faces use indices 0 to 23 in fours, bevels 24 to 71 in fours and corners 72 to
        // 95 in threes, matching createVertices.
        gl.glNormal3f(0,0,1);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        
        gl.glNormal3f(0,0,-1); 
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
        
        gl.glNormal3f(-1,0,0);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
        
        gl.glNormal3f(1,0,0);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
        
        gl.glNormal3f(0,1,0);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
        
        gl.glNormal3f(0,-1,0);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
        
        gl.glNormal3f(0,1,1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 24, 4);
        
        gl.glNormal3f(0,-1,1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 28, 4);
        
        gl.glNormal3f(-1,0,1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 32, 4);
        
        gl.glNormal3f(1,0,1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 36, 4);
        
        gl.glNormal3f(0,1,-1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 40, 4);
        
        gl.glNormal3f(0,-1,-1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 44, 4);
        
        gl.glNormal3f(-1,0,-1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 48, 4);
        
        gl.glNormal3f(1,0,-1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 52, 4);
        
        gl.glNormal3f(-1,1,0);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 56, 4);
        
        gl.glNormal3f(-1,-1,0);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 60, 4);
        
        gl.glNormal3f(1,1,0);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 64, 4);
        
        gl.glNormal3f(1,-1,0);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 68, 4);
        
        gl.glNormal3f(-1,1,1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 72, 3);
        
        gl.glNormal3f(-1,-1,1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 75, 3);
        
        gl.glNormal3f(1,1,1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 78, 3);
        
        gl.glNormal3f(1,-1,1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 81, 3);
        
        gl.glNormal3f(-1,1,-1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 84, 3);
        
        gl.glNormal3f(-1,-1,-1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 87, 3);
        
        gl.glNormal3f(1,1,-1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 90, 3);
        
        gl.glNormal3f(1,-1,-1);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 93, 3);
        
        // The model-view is read while the die's transform is still on the stack, before
        // glPopMatrix, so project works with the die's own placement.
        pro.getCurrentModelView(gl);
        update(pro);
        project(pro);
        gl.glPopMatrix();
    } 
}
