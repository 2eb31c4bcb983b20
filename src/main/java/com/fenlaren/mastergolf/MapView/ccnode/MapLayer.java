/*
 * Provides a map sprite that loads its image at reduced resolution and, after drawing it, overlays
 * soft-edged lines between child nodes found by tag. The constructor decodes the file, hands the
 * bitmap to the shared TextureManager and allocates direct buffers for one line. Each draw looks
 * up six children and, only if all exist, draws the hit-to-target line. It also draws the
 * target-to-final-target line and the two horizontal-distance lines when the public flags are set.
 * Every line reuses the same two buffers, so the lines are filled and drawn one after another.
 */
package com.fenlaren.mastergolf.MapView.ccnode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.nodes.TextureManager;
import org.cocos2d.types.CCColorF;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCSize;

public class MapLayer extends Sprite {
    
    // interface 
    public MapLayer(String imgPath) {
        super(TextureManager.sharedTextureManager().addImage(decodeMapImg(imgPath)));
        
        // 80 bytes hold 20 floats, x and y for 10 vertices; 160 bytes hold 40 floats, RGBA for the
        // same 10. Native byte order lets GL read them directly.
        _lineVerticesBuff = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder()).asFloatBuffer();
        _colorVerticesBuff = ByteBuffer.allocateDirect(160).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
    
    public CCSize contentSize() {
        return CCSize.make(getWidth(), getHeight());
    }
    
    // overwrite
    @Override
    public void draw(GL10 gl) {
        super.draw(gl);
        drawIndicatorLine(gl);
    }
    
    // ------------------------------------------------------------ 
    // implementation
    // ------------------------------------------------------------

    private FloatBuffer _lineVerticesBuff = null;
    private FloatBuffer _colorVerticesBuff = null;

    /**
     * Read on each draw, so a change shows from the next frame on; both start false.
     */
    public boolean displayTargetToGreen = false;
    public boolean displayHorizontalDistance = false;

    private static Bitmap decodeMapImg(String imgPath) {
        BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
        // Decodes every second pixel in each direction, so a 2048×1536 file becomes a 1024×768
        // bitmap; decodeFile returns null if the file cannot be decoded.
        bmpOpts.inSampleSize = 2;
        return BitmapFactory.decodeFile(imgPath, bmpOpts);
    }
    
    private void drawIndicatorLine(GL10 gl) {
        final CocosNode finalTargetNode = getChild(102);
        final CocosNode targetNode = getChild(101);
        final CocosNode hitLocationNode = getChild(103);
        final CocosNode targetLeftNode = getChild(104);
        final CocosNode targetRightNode = getChild(105);
        final CocosNode horizontalDistanceLabelNode = getChild(200);
        // If any of the six children is missing, no line is drawn at all.
        if((finalTargetNode != null)
                && (targetNode != null)
                && (hitLocationNode != null)
                && (targetLeftNode != null)
                && (targetRightNode != null)
                && (horizontalDistanceLabelNode != null)) {
            gl.glPushMatrix();
            // Widths are in this node's local units, which its scale multiplies when drawn, so
            // dividing by half the scale keeps the on-screen width steady. With resource scale 1
            // and node scale 1, the main width is (int)(2/0.5) = 4 and the horizontal ones 2; at
            // node scale 2 they are 2 and 1.
            final float lineScale = scale()/2;
            final CCColorF color = new CCColorF(0.913f, 0.913f, 0.913f, 1.2f);
            // The resource scale enters cubed: 1.5 gives 3.375, so at node scale 1 the main width
            // is (int)(6.75/0.5) = 13.
            float resourceScale = (float)Math.pow(ResourceScaleManager.getResourceScale(), 3);
            int lineWidth = (int)(2 * resourceScale / lineScale);
            int lineWidthHorizontal = (int)(1 * resourceScale / lineScale);
            int lineWidthHorizontalIndicator = (int)(1 * resourceScale / lineScale);
            if (displayTargetToGreen) {
                drawSmoothLine2(gl,
                    CCPoint.make(targetNode.getPositionX(), targetNode.getPositionY()),
                    CCPoint.make(finalTargetNode.getPositionX(), finalTargetNode.getPositionY()),
                    color, lineWidth);
            }
            drawSmoothLine2(gl,
                    CCPoint.make(hitLocationNode.getPositionX(), hitLocationNode.getPositionY()),
                    CCPoint.make(targetNode.getPositionX(), targetNode.getPositionY()),
                    color, lineWidth);
            if (displayHorizontalDistance) {
                drawSmoothLine2(gl,
                        CCPoint.make(targetLeftNode.getPositionX(), targetLeftNode.getPositionY()),
                        CCPoint.make(targetRightNode.getPositionX(), targetRightNode.getPositionY()),
                        color, lineWidthHorizontal);
                // Joins the label's position to the left end of the horizontal line.
                drawSmoothLine2(gl,
                        CCPoint.make(horizontalDistanceLabelNode.getPositionX(), horizontalDistanceLabelNode.getPositionY()),
                        CCPoint.make(targetLeftNode.getPositionX(), targetLeftNode.getPositionY()),
                        color, lineWidthHorizontalIndicator);
            }
            gl.glPopMatrix();
        }
    }

    /**
     * Draws pos1 to pos2 as a band 0.8×width to each side, whose alpha peaks on the centre line
     * and fades to zero at the edges. Points under 0.00001 apart draw nothing, which also avoids
     * dividing by a zero length.
     */
    private final void drawSmoothLine2(GL10 gl, CCPoint pos1, CCPoint pos2, CCColorF color, float width) {

        final CCPoint dir = new CCPoint();
        final CCPoint tan = new CCPoint();
        final CCPoint tan2 = new CCPoint();
        
        dir.x = pos2.x - pos1.x;
        dir.y = pos2.y - pos1.y;
        final float len = (float) Math.sqrt(dir.x * dir.x + dir.y * dir.y);
        if (len < 0.00001) {
            return;
        }
        
        dir.x /= len;
        dir.y /= len;
        
        // tan is the unit direction turned 90° and scaled to 0.8×width, tan2 the same at
        // 0.5×width; a horizontal line (dir 1,0) of width 4 gives tan (0, 3.2) and tan2 (0, 2.0).
        tan.x = (float) (-width * 0.8 * dir.y);
        tan.y = (float) (width * 0.8 * dir.x);
        
        tan2.x = (float) (-width * 0.5 * dir.y);
        tan2.y = (float) (width * 0.5 * dir.x);
        
        // five parallel strips of the line, drawn as one triangle strip
        int vIdx = 0;
        // Each offset adds its pos1 point then its pos2 point, so the strip zigzags from the +tan
        // edge to the −tan edge and each two consecutive triangles fill one band.
        setFloatArray(_lineVerticesBuff, vIdx++, pos1.x + tan.x);
        setFloatArray(_lineVerticesBuff, vIdx++, pos1.y + tan.y);
        setFloatArray(_lineVerticesBuff, vIdx++, pos2.x + tan.x);
        setFloatArray(_lineVerticesBuff, vIdx++, pos2.y + tan.y);
    
        setFloatArray(_lineVerticesBuff, vIdx++, pos1.x + tan2.x);
        setFloatArray(_lineVerticesBuff, vIdx++, pos1.y + tan2.y);
        setFloatArray(_lineVerticesBuff, vIdx++, pos2.x + tan2.x);
        setFloatArray(_lineVerticesBuff, vIdx++, pos2.y + tan2.y);
    
        setFloatArray(_lineVerticesBuff, vIdx++, pos1.x);
        setFloatArray(_lineVerticesBuff, vIdx++, pos1.y);
        setFloatArray(_lineVerticesBuff, vIdx++, pos2.x);
        setFloatArray(_lineVerticesBuff, vIdx++, pos2.y);
    
        setFloatArray(_lineVerticesBuff, vIdx++, pos1.x - tan2.x);
        setFloatArray(_lineVerticesBuff, vIdx++, pos1.y - tan2.y);
        setFloatArray(_lineVerticesBuff, vIdx++, pos2.x - tan2.x);
        setFloatArray(_lineVerticesBuff, vIdx++, pos2.y - tan2.y);
    
        setFloatArray(_lineVerticesBuff, vIdx++, pos1.x - tan.x);
        setFloatArray(_lineVerticesBuff, vIdx++, pos1.y - tan.y);
        setFloatArray(_lineVerticesBuff, vIdx++, pos2.x - tan.x);
        setFloatArray(_lineVerticesBuff, vIdx++, pos2.y - tan.y);

        // Alpha is full on the centre line, 0.6 of it at ±tan2 and zero at ±tan, listed below in
        // the same order as the vertices.
        final CCColorF color0 = new CCColorF(color.r, color.g, color.b, color.a * (1 + 0));
        final CCColorF color1 = new CCColorF(color.r, color.g, color.b, color.a * (1 - 0.4f));
        final CCColorF color2 = new CCColorF(color.r, color.g, color.b, (float)0);
        
        int cIdx = 0;
        setColorFloatArray(_colorVerticesBuff, cIdx++, color2);
        setColorFloatArray(_colorVerticesBuff, cIdx++, color2);
        setColorFloatArray(_colorVerticesBuff, cIdx++, color1);
        setColorFloatArray(_colorVerticesBuff, cIdx++, color1);
    
        setColorFloatArray(_colorVerticesBuff, cIdx++, color0);
        setColorFloatArray(_colorVerticesBuff, cIdx++, color0);
    
        setColorFloatArray(_colorVerticesBuff, cIdx++, color1);
        setColorFloatArray(_colorVerticesBuff, cIdx++, color1);
        setColorFloatArray(_colorVerticesBuff, cIdx++, color2);
        setColorFloatArray(_colorVerticesBuff, cIdx++, color2);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _lineVerticesBuff);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, _colorVerticesBuff);
        // Ten vertices give eight triangles covering the four bands between the five offsets.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 10);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }
    
    private static void setColorFloatArray(float[] floatArray, int colorIndex, CCColorF c) {
        int start = colorIndex * 4;
        floatArray[start++] = c.r;
        floatArray[start++] = c.g;
        floatArray[start++] = c.b;
        floatArray[start++] = c.a;
    }

    /**
     * Writes RGBA at absolute float index colorIndex×4, e.g. index 3 fills floats 12–15; absolute
     * puts leave the buffer position at 0, where glColorPointer starts reading.
     */
    private static void setColorFloatArray(FloatBuffer floatBuff, int colorIndex, CCColorF c) {
        int start = colorIndex * 4;
        floatBuff.put(start++, c.r);
        floatBuff.put(start++, c.g);
        floatBuff.put(start++, c.b);
        floatBuff.put(start++, c.a);
    }
    
    /**
     * The index counts floats, not vertices, so vertex n's x sits at 2n and its y at 2n+1.
     */
    private static void setFloatArray(FloatBuffer floatBuff, int index, float val) {
        floatBuff.put(index, val);
    }

}
