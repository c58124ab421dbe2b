/*
 * Models an eight-sided die as a regular octahedron whose rotation is applied to the vertex data
 * on the CPU each frame instead of through glRotatef. draw copies the model-view, rotates the copy
 * by rotateX and rotateY, transforms all 24 vertices into bufVertices and re-uploads them. While
 * stopped is set, draw also finds the face whose transformed normal has the smallest z and turns
 * the die by alfa about an axis in the x-y plane. run and rotate clear stopped, and stop sets it.
 */
package garroza.android.dice;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import garroza.android.opengl.Projector;

public class D8 extends Dice {
     /**
      * Texture coordinates with one triangle per face: the apex is at the top centre of a cell a
      * quarter of the texture wide and the base corners sit below it, laid out four cells across
      * in two rows.
      */
     float[] coords = new float[] {
             0.125f, 0.05f, 0f, 0.36f, 0.25f, 0.36f,
             0.375f, 0.05f, 0.25f, 0.36f, 0.5f, 0.36f,
             0.625f, 0.05f,0.5f, 0.36f,0.75f, 0.36f,
             0.125f, 0.55f, 0f, 0.86f, 0.25f, 0.86f,
             0.375f, 0.55f, 0.25f, 0.86f, 0.5f, 0.86f,
             0.625f, 0.55f, 0.5f, 0.86f, 0.75f, 0.86f,
             0.875f, 0.05f, 0.75f, 0.36f, 1f, 0.36f,
             0.875f, 0.55f,0.75f, 0.86f, 1f, 0.86f
             };
    
    private float normalX, normalY, normalZ;
    /**
     * One row per face, filled once by the constructor from the model vertices. current holds the
     * same normals after transformation by matrix and scaling to unit length, and draw passes
     * those to glNormal3f.
     */
    private float[][] normals = new float[8][4];
    private float[][] current = new float[8][4];
    /**
     * Model-view copy with the die's rotations applied; draw rebuilds it each frame, and
     * transformVertex and calculateTowards read it.
     */
    private float[] matrix = new float[16];
    protected float[] bufVertices = new float[72]; // 8 triangles * 3 vertices * 3 coordinates
    private boolean stopped = true; // 停在某个面上
    private float alfa = 0; // 停下来时要旋转的角度
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer;
         
    public D8() {
        this(2);
    }
    
    /**
     * Each triangle takes nine floats, so the normals are taken at offsets 0, 9, …, 63; these must
     * stay in step with createVertices.
     */
    public D8(float size) {
        // 设置vertex，每个triangle的每个vertex有3个坐标值
        vertices = createVertices(size);  
         // a float has 4 bytes so we allocate for each coordinate 4 bytes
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
        // normal
        nomalize(0, vertices, normals[0]);
        nomalize(9, vertices, normals[1]);
        nomalize(18, vertices, normals[2]);
        nomalize(27, vertices, normals[3]);
        nomalize(36, vertices, normals[4]);
        nomalize(45, vertices, normals[5]);
        nomalize(54, vertices, normals[6]);
        nomalize(63, vertices, normals[7]);
    }
    
    /**
     * Builds eight triangles, apex first: four around (0, 0, −h), then four around (0, 0, h), with
     * base corners at (±size/2, ±size/2, 0). With size 2, h ≈ 1.414 and the corners are at (±1,
     * ±1, 0). Adjacent corners are 2 apart and each apex is √(1 + 1 + 2) = 2 from every corner, so
     * every edge equals size.
     */
    @Override
    public float[] createVertices(float size) {
        float h = size / (float)Math.sqrt(2.0);
        float temp = size / 2;
        float[] verts = new float[]
        {   
            0, 0, -h, -temp, temp, 0f,
            temp, temp, 0f, 0f, 0f, -h,
            temp, temp, 0f, temp, -temp, 0f, 
            0f, 0f, -h, temp, -temp, 0f, 
            -temp, -temp, 0f, 0f, 0f, -h,
            -temp, -temp, 0f, -temp, temp, 0f,
            0f, 0f, h, temp, temp, 0f,
            -temp, temp, 0f, 0f, 0f, h,
            temp, -temp, 0f,  temp, temp, 0f,
            0f, 0f, h, -temp, -temp, 0f, 
            temp, -temp, 0f, 0f, 0f, h,
            -temp, temp, 0f, -temp, -temp, 0f
        };
        
        return verts;
    }
    
    @Override
    public void draw(GL10 gl, Projector pro) {
        gl.glPushMatrix();
        pro.getCurrentModelView(gl);
        pro.copyCurrentModelView(matrix);
        Matrix.rotateM(matrix, 0, rotateX, 1f, 0f, 0f);
        Matrix.rotateM(matrix, 0, rotateY, 0f, 1f, 0f);
        // rotate vertices.
        for (int i = 0; i <= 8 * 3 * 3 - 1; i += 3) {
            transformVertex(vertices, i);
        }
        // The loop above visits offsets 0 to 69 in steps of 3, the 24 vertices. clear resets the
        // buffer before put overwrites all 72 floats, and position(0) rewinds it for GL.
        mVertexBuffer.clear();
        mVertexBuffer.put(bufVertices);
        mVertexBuffer.position(0);
        gl.glTranslatef(transX, transY, transZ);
        // Only while stopped are current and alfa recomputed, every frame. Between stops, current
        // keeps the last values computed, and those are the normals drawn.
        if (stopped) {
            // 保证是模型视图矩阵
            pro.getCurrentModelView(gl);
            project(pro);
            calculateTowards(matrix);
            gl.glRotatef(alfa, normalX, normalY, normalZ);
        }
        // Counter-clockwise winding. 
        gl.glFrontFace(GL10.GL_CCW);   
        // Point to our vertex buffer
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        // Enable vertex buffer
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Point to our buffers
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Each face is one three-vertex strip starting at a multiple of 3, lit with that face's
        // normal from current.
        gl.glNormal3f(current[0][0], current[0][1], current[0][2]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 3);
        
        gl.glNormal3f(current[1][0], current[1][1], current[1][2]); 
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 3, 3);
        
        gl.glNormal3f(current[2][0], current[2][1], current[2][2]);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 6, 3);
        
        gl.glNormal3f(current[3][0], current[3][1], current[3][2]);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 9, 3);
        
        gl.glNormal3f(current[4][0], current[4][1], current[4][2]);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 3);
        
        gl.glNormal3f(current[5][0], current[5][1], current[5][2]);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 15, 3);
        
        gl.glNormal3f(current[6][0], current[6][1], current[6][2]);  
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 18, 3);
        
        gl.glNormal3f(current[7][0], current[7][1], current[7][2]);  
       gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 21, 3);
        gl.glPopMatrix();
    }
    
    // Transforms one vertex by the current matrix into bufVertices.
    private void transformVertex(float[] verts, int offset) {
        // buf is inherited from Dice. The input point goes in slots 0 to 3 and multiplyMV writes
        // the product to slots 4 to 7, which keeps input and output apart in one array. Dividing
        // by w in buf[7] gives back three coordinates, stored at the same offset so bufVertices
        // matches the layout of vertices.
        buf[0] = verts[offset];
        buf[1] = verts[offset + 1];
        buf[2] = verts[offset + 2];
        buf[3] = 1;
        Matrix.multiplyMV(buf, 4, matrix, 0, buf, 0);
        float rw = 1 / buf[7];
        bufVertices[offset] = buf[4] * rw;
        bufVertices[offset + 1] = buf[5] * rw;
        bufVertices[offset + 2] = buf[6] * rw;
    }
    
    @Override
    public void rotate(float x, float y) {
        // A drag's x moves rotateY and its y moves rotateX. Clearing stopped skips the settling
        // turn until stop is called again.
        if (!isLocked()) {
            rotateX += y;
            rotateY += x;
            stopped = false;
        }
    }
    
    /**
     * Each normal is transformed with w = 1 and scaled to unit length into current, and temp keeps
     * the row with the smallest z. alfa is acos(|z|) in degrees, and (−y, x, 0) is (0, 0, 1)
     * crossed with that normal. For example, (0, 0.6, −0.8) gives alfa ≈ 36.87 and axis (−0.6, 0,
     * 0), which scales to (−1, 0, 0). A normal along z gives alfa 0 and a zero-length axis, so the
     * guard skips the division.
     */
    private void calculateTowards(float[] m) {
        // find the triangle whose normal has the smallest Z.
        float[] temp = current[0];
        for (int i = 0, j = normals.length; i < j; i++) {
            // normals on view
            buf[0] = normals[i][0];
            buf[1] = normals[i][1];
            buf[2] = normals[i][2];
            buf[3] = 1;
            Matrix.multiplyMV(buf, 4, m, 0, buf, 0);
            float normal = (float)Math.sqrt(buf[4] * buf[4] + buf[5] * buf[5] + buf[6] * buf[6]);
            current[i][0] = buf[4] / normal;
            current[i][1] = buf[5] / normal;
            current[i][2] = buf[6] / normal;
            if (temp[2] > current[i][2]) temp = current[i];
        }
        
        // calculate angle towards N(0, 0, 1) 
        float a1 = temp[0];
        float b1 = temp[1];
        float c1 = temp[2];
        alfa = (float)((Math.acos(Math.abs(c1)) * 180) / Math.PI);
        normalX = -b1;
        normalY = a1;
        normalZ = 0;
        
        float normal = (float)Math.sqrt(normalX * normalX + normalY *normalY);
        if (normal > 0) {
            normalX = normalX / normal;
            normalY = normalY / normal;      
        } 
    } 
    
    @Override
    public int getType() {
        return TYPE_D8;
    }
    
    @Override
    public boolean run() {
        if (isLocked()) {
            return false;
        }
        transX += vX;
        transY += vY;
        transZ += vZ;
        // The depth is clamped to [−9, −8], so −8.5 with vZ = 1 becomes −8. The % below keeps the
        // sign, leaving the angles in (−360, 360).
        transZ = transZ < -9 ? -9 : transZ;
        transZ = transZ > -8 ? -8 : transZ;
        rotateX += vX * 70.0f + vZ * 70.0f;
        rotateY += vY * 70.0f + vZ * 70.0f;
        rotateZ += vX * 70.0f + vY * 70.0f + vZ * 70.0f;
        rotateX %= 360;
        rotateY %= 360;
        rotateZ %= 360;
        boolean collisionBorder = collisionBorderTest();
        vX *= ATTENUATION;
        vY *= ATTENUATION;
        vZ *= ATTENUATION;
        // Every step clears stopped, so a moving die is drawn without the settling turn.
        stopped = false;
        return collisionBorder;
    }
    
    @Override
    public boolean stop() {
       if (isLocked()) {
            return false;
        }
        // Once every velocity component is below 0.1 in magnitude, the velocities are zeroed and
        // stopped hands the face alignment to draw.
        if (Math.abs(vX) < 0.1 && Math.abs(vY) < 0.1 && Math.abs(vZ) < 0.1) {    
            vX = 0.0f;
            vY = 0.0f;
            vZ = 0.0f;
            stopped = true;
            transZ = -9.0f;
            return true;
        }
        return false;
    }
}
