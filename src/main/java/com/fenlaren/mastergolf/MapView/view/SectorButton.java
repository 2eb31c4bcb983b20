/*
 * Draws a button shaped as a ring sector and limits its touch area to that shape. The constructor
 * passes the geometry to createPath, which builds the outline Path and a Region from it once. draw
 * fills that path and paints the label rotated along the sector, and dispatchTouchEvent tests the
 * Region before Button sees the event. onTouchEvent sets and clears a pressed flag that draw reads
 * to choose the normal or highlighted fill.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

import com.fenlaren.mastergolf.MyApplication;

public class SectorButton extends Button {
    private Path _path;
    private Region _region;
    private int _width;
    private int _height;
    private static final double HALF_PI;
    private static final double DOUBLE_PI;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; while it is true, draw fills
     * with the highlighted colour.
     */
    private boolean _touchDownFlg;
    private float _innerRadius;
    private float _outerRadius;
    private int _sectorColor;
    private int _sectorHighLightedColor;
    private float _centerPointAngle;
    /**
     * Point textRadius away from the view centre along _centerPointAngle; both outline arcs and
     * the label are placed around this point, not around the view centre.
     */
    private float _centerX;
    private float _centerY;
    private int _sectorIndex;
    private int _textColor;
    private float _textSize;
    private float _textSizeInCanvas;

    /**
     * The view is square, since size sets both the width and the height used for the centre and
     * the clip rectangle. The fill colours stay 0 (fully transparent) until their setters are
     * called.
     */
    public SectorButton(Context context, int size, float innerRadius, float outerRadius, float startRelativeArc,
                        float stopRelativeArc, float textRadius) {
        super(context);

        _touchDownFlg = false;

        _textColor = Color.BLACK;

        _textSize = 15f;

        // dp 转换成固定像素
        _textSizeInCanvas = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, _textSize, MyApplication.singleton()
                        .getResources().getDisplayMetrics());

        _height = _width = size;

        createPath(innerRadius, outerRadius, startRelativeArc, stopRelativeArc,
                textRadius);
    }

    /**
     * Only stores the colour for draw's own label painting; super is not called, so Button's text
     * colour stays as it was.
     */
    @Override
    public void setTextColor(int color) {
        _textColor = color;
    }

    public int getTextColor() {
        return _textColor;
    }

    /**
     * The argument is treated as dp and converted with the application's display metrics, so
     * getTextSize returns the dp value, not pixels.
     */
    @Override
    public void setTextSize(float size) {
        _textSize = size;

        _textSizeInCanvas = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, _textSize, MyApplication.singleton()
                        .getResources().getDisplayMetrics());
    }

    @Override
    public float getTextSize() {
        return _textSize;
    }

    public int getSectorIndex() {
        return _sectorIndex;
    }

    public void setSectorIndex(int sectorIndex) {
        _sectorIndex = sectorIndex;
    }

    public int getSectorColor() {
        return _sectorColor;
    }

    public void setSectorColor(int sectorColor) {
        _sectorColor = sectorColor;
    }

    public int getSectorHighLightedColor() {
        return _sectorHighLightedColor;
    }

    public void setSectorHighLightedColor(int sectorHighLightedColor) {
        _sectorHighLightedColor = sectorHighLightedColor;
    }

    static {
        HALF_PI = (2 * Math.PI) / 4;
        DOUBLE_PI = 2 * Math.PI;
    }

    /**
     * Angles are negated because canvas y points down. Example: start 0 and stop π/2 give a1 = 0
     * and a2 = -π/2, a mid angle of -π/4 (up and right on screen), and an outer arc from 0° with a
     * sweep of -90°, which Android draws counterclockwise. The inner arc then sweeps +90° from a2
     * back to a1, so the outline closes.
     */
    private void createPath(float radius1, float radius2, float startRelativeArc,
                            float stopRelativeArc, float textRadius) {

        _innerRadius = radius1;
        _outerRadius = radius2;

        float virtualCenterX = _width / 2;
        float virtualCenterY = _height / 2;

        float a1, a2;

        a1 = arcInCanvasFromArcInVirtualSystem(startRelativeArc);
        a2 = arcInCanvasFromArcInVirtualSystem(stopRelativeArc);

        _centerPointAngle = (a1 + a2) * 0.5f;
        _centerX = (float) (textRadius * Math.cos(_centerPointAngle) + virtualCenterX);
        _centerY = (float) (textRadius * Math.sin(_centerPointAngle) + virtualCenterY);

        _path = new Path();

        _path.moveTo((float) (radius1 * Math.cos(a1) + _centerX),
                (float) (radius1 * Math.sin(a1) + _centerY));

        //forward
        _path.lineTo((float) (radius2 * Math.cos(a1) + _centerX),
                (float) (radius2 * Math.sin(a1) + _centerY));
        _path.arcTo(new RectF(_centerX - radius2, _centerY - radius2, _centerX
                        + radius2, _centerY + radius2), degreeFromArc(a1),
                degreeFromArc(a2 - a1));

        _path.lineTo((float) (radius1 * Math.cos(a2) + _centerX),
                (float) (radius1 * Math.sin(a2) + _centerY));
        _path.arcTo(new RectF(_centerX - radius1, _centerY - radius1, _centerX + radius1,
                        _centerY + radius1), degreeFromArc(a2),
                degreeFromArc(a1 - a2));
        _path.close();

        _region = new Region();
        // Clipping to the 0..size square means any part of the path outside the view can't be hit.
        _region.setPath(_path, new Region(new Rect(0, 0, _width, _height)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            _touchDownFlg = true;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            _touchDownFlg = false;
            invalidate();
        }

        // Returning Button's result keeps normal click handling. Only DOWN, UP and CANCEL change
        // the highlight.
        return super.onTouchEvent(event);
    }

    /**
     * super.draw is not called, so Button's background and text are not rendered; only the filled
     * path and the rotated label appear.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);

        if (_touchDownFlg) {
            p.setColor(_sectorHighLightedColor);
        } else {
            p.setColor(_sectorColor);
        }

        canvas.drawPath(_path, p);

        canvas.restore();

        canvas.save();

        p = new Paint();
        p.setColor(_textColor);

        p.setTextSize(_textSizeInCanvas);

        p.setTextAlign(Paint.Align.CENTER);

        float x = 0;

        float baseline = 0;

        // Half the glyph height; adding it and subtracting descent centres the text box on the mid
        // radius.
        float spanOfText = (p.descent() - p.ascent()) * 0.5f;

        float degree;

        float ir = _innerRadius;

        float or = _outerRadius;

        float arcOfCenterPoint = degreeFromArc(_centerPointAngle) % 360.0f;

        // Angles from 0 down to -180 lie in the upper half of the screen. Example: 0° gives degree
        // 90 and a negative baseline, so after rotating 90° clockwise the text sits right of the
        // centre point and reads top to bottom. -90° gives degree 0 and upright text straight
        // above.
        if (arcOfCenterPoint <= 0.0 && arcOfCenterPoint >= -180.0) {
            baseline = -ir - (or - ir) * 0.5f + spanOfText - p.descent();
            degree = arcOfCenterPoint + 90;
        } else {
            baseline = ir + (or - ir) * 0.5f + spanOfText - p.descent();
            degree = arcOfCenterPoint - 90;
        }

        canvas.translate(_centerX, _centerY);
        canvas.rotate(degree);

        canvas.drawText((String) getText(), x, baseline, p);

        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false outside the sector lets the parent offer the touch to views underneath.
        // The event coordinates are view-local. A release outside the sector reaches the button as
        // a cancel, which clears the highlight and pressed state without a click.
        if (!_region.contains((int) (event.getX()), (int) (event.getY()))) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    private float arcInCanvasFromArcInVirtualSystem(float arc) {
        return -arc;
    }

    private static float degreeFromArc(float arc) {
        return (float) (arc / Math.PI * 180.0);
    }

    private float yInCanvasFromYinVirtualSystem(double y) {
        return (float) (_height - y);
    }
}
