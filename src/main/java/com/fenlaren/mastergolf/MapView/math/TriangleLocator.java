/*
 * Finds a point on the virtual plane from its distances to three fixed anchors. The constructor
 * precomputes every value that depends only on the anchors: the doubled coordinate differences,
 * the two squared-coordinate constants and both determinants. Each calculatePositionWithD0 call
 * then takes only a few multiplications and divisions. If the anchors are collinear, both
 * determinants are zero, and the results become infinite or NaN.
 */
package com.fenlaren.mastergolf.MapView.math;

import org.cocos2d.types.CCPoint;

public class TriangleLocator {
	// 三角锚定点
	private CCPoint _anchor0;
	private CCPoint _anchor1;
	private CCPoint _anchor2;
	
	// 变量1 (该变量是一个预处理变量，与中心点到锚定点的距离无关，只与锚定点之间的位置关系有关)
	private double _diffX1;
	private double _diffY1;
	private double _diffX2;
	private double _diffY2;
	
	// 常数 (该变量是一个常量，与中心点到锚定点的距离无关，只与锚定点之间的位置关系有关)
	private double _constA;		// x0^2-x1^2+y0^2-y1^2
	private double _constB;		// x2^2-x1^2+y2^2-y1^2
	private double _denomX;		// diffX1 * diffY2 - diffX2 * diffY1
	private double _denomY;		// diffY1 * diffX2 - diffY2 * diffX1
	
	// 访问器
	public CCPoint getAnchor0() {
		return _anchor0;
	}
	/**
	 * Anchor setters replace only the stored point; the differences, constants and determinants
	 * keep the constructor's values.
	 */
	public void setAnchor0(CCPoint anchor0) {
		this._anchor0 = anchor0;
	}
	public CCPoint getAnchor1() {
		return _anchor1;
	}
	public void setAnchor1(CCPoint anchor1) {
		this._anchor1 = anchor1;
	}
	public CCPoint getAnchor2() {
		return _anchor2;
	}
	public void setAnchor2(CCPoint anchor2) {
		_anchor2 = anchor2;
	}
	
	// 构造器
	public TriangleLocator (CCPoint anchor0, CCPoint anchor1, CCPoint anchor2) {
		_anchor0 = anchor0;
		_anchor1 = anchor1;
		_anchor2 = anchor2;
		
		// 初始预处理变量
		_diffX1 = 2 * (_anchor1.x - _anchor0.x);
		_diffY1 = 2 * (_anchor1.y - _anchor0.y);
		
		// Both rows use anchor 1 as the common reference: row one pairs it with anchor 0, row two
		// with anchor 2.
		_diffX2 = 2 * (_anchor1.x - _anchor2.x);
		_diffY2 = 2 * (_anchor1.y - _anchor2.y);
		
		_constA = (_anchor0.x * _anchor0.x) - (_anchor1.x * _anchor1.x) + (_anchor0.y * _anchor0.y) - (_anchor1.y * _anchor1.y);
		_constB = (_anchor2.x * _anchor2.x) - (_anchor1.x * _anchor1.x) + (_anchor2.y * _anchor2.y) - (_anchor1.y * _anchor1.y);
		
		// _denomY equals minus _denomX, which is why the y numerator below also has its sign
		// flipped.
		_denomX = _diffX1 * _diffY2 - _diffX2 * _diffY1;
		_denomY = _diffY1 * _diffX2 - _diffY2 * _diffX1;
	}
	
	// 根据 中点到0,1,2 三点的距离 来计算中点的位置
	// 圆方程两两相减得到线性方程组:
	//   diffX1*x + diffY1*y = (d0^2-d1^2) - A
	//   diffX2*x + diffY2*y = (d2^2-d1^2) - B
	// 按克莱姆法则求解 x, y
	public CCPoint calculatePositionWithD0 (double d0 , double d1, double d2) {
		// Subtracting the circle equations pairwise cancels x² and y², leaving these
		// squared-distance differences on the right-hand side.
		double d0x = d0 * d0 - d1 * d1;
		double d2x = d2 * d2 - d1 * d1;
		
		// Example: anchors (0,0), (10,0), (0,10) and the point (3,4) give d0²=25, d1²=65, d2²=45.
		// The right-hand sides are 60 and -20, so x=-1200/-400=3 and y=1600/400=4.
		double x = ( (d0x - _constA) * _diffY2 - (d2x - _constB) * _diffY1) / _denomX;
		double y = ( (d0x - _constA) * _diffX2 - (d2x - _constB) * _diffX1) / _denomY;
		
		// The cast to float for CCPoint drops the result to float precision.
		return CCPoint.make((float)x, (float)y);
	}

}
