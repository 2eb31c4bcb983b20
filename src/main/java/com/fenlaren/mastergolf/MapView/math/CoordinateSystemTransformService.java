/*
 * Maps GPS latitude and longitude onto a pixel plane fixed by four reference pairs, each holding
 * both a GPS position and a virtual x,y. The constructor derives one meters-per-pixel scale from
 * the quadrilateral's perimeter and builds four TriangleLocators, one for each left-out corner. To
 * place a point, it measures great-circle distances to the four references, converts them to
 * pixels, leaves out the nearest reference and trilaterates from the other three. The meter/pixel
 * helpers reuse the same scale, so every result depends on the four points given at construction.
 */
package com.fenlaren.mastergolf.MapView.math;

import com.salama.android.util.SSLog;

import org.cocos2d.types.CCPoint;

public class CoordinateSystemTransformService {
	private static final String LOG_TAG = "CoordinateSystemTransformService";

	// 基准点
	private GpsVirtualPointPair _virtualPoint0;
	private GpsVirtualPointPair _virtualPoint1;
	private GpsVirtualPointPair _virtualPoint2;
	private GpsVirtualPointPair _virtualPoint3;
	/**
	 * Locator k is built from the three references other than k, in the cyclic order k+1, k+2,
	 * k+3; the distances passed to it later must follow that same order.
	 */
	private TriangleLocator _triangleLocator0;
	private TriangleLocator _triangleLocator1;
	private TriangleLocator _triangleLocator2;
	private TriangleLocator _triangleLocator3;
	
	// 虚拟坐标系中的象素与实际坐标系中的距离（米）的换算关系
	private double _distanceMeterOfPixel;
	
	/**
	 * Scale example: if the four pixel sides sum to 400 and the four GPS sides sum to 1000 m,
	 * _distanceMeterOfPixel is 2.5 meters per pixel. If all four virtual points coincide, the
	 * pixel sum is zero and the scale becomes infinite or NaN.
	 */
	public CoordinateSystemTransformService ( GpsVirtualPointPair virtualPoint0, GpsVirtualPointPair virtualPoint1, GpsVirtualPointPair virtualPoint2, GpsVirtualPointPair virtualPoint3) {
		// 保存基准点
		_virtualPoint0 = virtualPoint0;
		_virtualPoint1 = virtualPoint1;
		_virtualPoint2 = virtualPoint2;
		_virtualPoint3 = virtualPoint3;
		
		// 计算象素与实际距离（米）的换算关系并赋值
		double distanceInVirtualSum = calculatePixelDistanceInVirtualSystemWithX0(_virtualPoint0.x, virtualPoint0.y, _virtualPoint1.x, _virtualPoint1.y) 
										+ calculatePixelDistanceInVirtualSystemWithX0(_virtualPoint1.x, virtualPoint1.y, _virtualPoint2.x, _virtualPoint2.y) 
										+ calculatePixelDistanceInVirtualSystemWithX0(_virtualPoint2.x, virtualPoint2.y, _virtualPoint3.x, _virtualPoint3.y) 
										+ calculatePixelDistanceInVirtualSystemWithX0(_virtualPoint3.x, virtualPoint3.y, _virtualPoint0.x, _virtualPoint0.y);
		double distanceInMeterSum =   GpsCalculateUtil.calculateDistanceWithLati(_virtualPoint0.lati, _virtualPoint0.lng, _virtualPoint1.lati, _virtualPoint1.lng)
										+ GpsCalculateUtil.calculateDistanceWithLati(_virtualPoint1.lati, _virtualPoint1.lng, _virtualPoint2.lati, _virtualPoint2.lng)
										+ GpsCalculateUtil.calculateDistanceWithLati(_virtualPoint2.lati, _virtualPoint2.lng, _virtualPoint3.lati, _virtualPoint3.lng)
										+ GpsCalculateUtil.calculateDistanceWithLati(_virtualPoint3.lati, _virtualPoint3.lng, _virtualPoint0.lati, _virtualPoint0.lng);
		_distanceMeterOfPixel = distanceInMeterSum / distanceInVirtualSum;
		
		SSLog.d(LOG_TAG, "_distanceMeterOfPixel:" + _distanceMeterOfPixel);
		
		// 初始四个三角形坐标系
		_triangleLocator0 = new TriangleLocator (
										CCPoint.make((float)virtualPoint1.x , (float)virtualPoint1.y) ,
										CCPoint.make((float)virtualPoint2.x , (float)virtualPoint2.y) ,
										CCPoint.make((float)virtualPoint3.x , (float)virtualPoint3.y) );
		_triangleLocator1 = new TriangleLocator (
										CCPoint.make((float)virtualPoint2.x , (float)virtualPoint2.y) ,
										CCPoint.make((float)virtualPoint3.x , (float)virtualPoint3.y) ,
										CCPoint.make((float)virtualPoint0.x , (float)virtualPoint0.y) );
		_triangleLocator2 = new TriangleLocator (
										CCPoint.make((float)virtualPoint3.x , (float)virtualPoint3.y) ,
										CCPoint.make((float)virtualPoint0.x , (float)virtualPoint0.y) ,
										CCPoint.make((float)virtualPoint1.x , (float)virtualPoint1.y) );
		_triangleLocator3 = new TriangleLocator (
										CCPoint.make((float)virtualPoint0.x , (float)virtualPoint0.y) ,
										CCPoint.make((float)virtualPoint1.x , (float)virtualPoint1.y) ,
										CCPoint.make((float)virtualPoint2.x , (float)virtualPoint2.y) );
	}

	// 外部调用计算点位置
	public CCPoint calculatePointInVirtualSystemByLati (double lati , double lng ) {
		// 定义距离变量
		double d0, d1, d2, d3;
		
		// 计算到4个基准点的距离
		d0 =GpsCalculateUtil.calculateDistanceWithLati( _virtualPoint0.lati, _virtualPoint0.lng, lati, lng);
		d1 =GpsCalculateUtil.calculateDistanceWithLati( _virtualPoint1.lati, _virtualPoint1.lng, lati, lng);
		d2 =GpsCalculateUtil.calculateDistanceWithLati( _virtualPoint2.lati, _virtualPoint2.lng, lati, lng);
		d3 =GpsCalculateUtil.calculateDistanceWithLati( _virtualPoint3.lati, _virtualPoint3.lng, lati, lng);
		
		// 将距离转换成象素
		d0 = d0 / _distanceMeterOfPixel;
		// Dividing by meters per pixel turns each distance into virtual pixels, e.g. 50 m at 2.5
		// m/px becomes 20 px.
		d1 = d1 / _distanceMeterOfPixel;
		d2 = d2 / _distanceMeterOfPixel;
		d3 = d3 / _distanceMeterOfPixel;
		
		// 找到最小距离的参照点
		double minDistanceValue = d0;
		int minDistanceIndex = 0;
		// The strict greater-than keeps the lower index on ties, so equal distances to references
		// 0 and 1 select 0.
		if(minDistanceValue>d1)
		{
			minDistanceValue=d1;
			minDistanceIndex = 1;
		}
		
		if(minDistanceValue>d2)
		{
			minDistanceValue=d2;
			minDistanceIndex = 2;
		}
		
		if(minDistanceValue>d3)
		{
			minDistanceValue=d3;
			minDistanceIndex = 3;
		}
		
		// 根据最小距离的参照点对不同的三角形坐标系执行计算
		if (minDistanceIndex == 0) {
			// The nearest reference is left out, and the other three distances go to the locator
			// built without it. For example, nearest 2 uses locator2, with anchors 3, 0, 1 and
			// distances d3, d0, d1.
			return _triangleLocator0.calculatePositionWithD0(d1, d2, d3);
		} else if (minDistanceIndex == 1) {
			return _triangleLocator1.calculatePositionWithD0(d2, d3, d0);
		} else if (minDistanceIndex == 2) {
			return _triangleLocator2.calculatePositionWithD0(d3, d0, d1);
		} else {
			return _triangleLocator3.calculatePositionWithD0(d0, d1, d2);
		}
	}
	
	// 根据两点坐标在虚拟系中计算距离（象素值）
	public double calculatePixelDistanceInVirtualSystemWithX0( double x0, double y0, double x1, double y1 ) {
		// Euclidean distance via Math.pow with exponent 0.5, e.g. (0,0) to (3,4) gives 5.
		return Math.pow(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2), 0.5);
	}
	
	// 两点（虚拟坐标系中的象素）距离转换成真实距离（米值）
	public double calculateMeterDistanceInVirtualSystemWithX0( double x0, double y0, double x1, double y1 ) {
		// 取得象素距离
		double distanceInPixel = calculatePixelDistanceInVirtualSystemWithX0(x0, y0, x1, y1);
		// 换算成实际距离
		return _distanceMeterOfPixel * distanceInPixel;
	}
	
	/**
	 * Multiplies by the construction-time scale; this is the inverse of distancePixelFromMeter.
	 */
	public double distanceMeterFromPixel(double distancePixel) {
		return _distanceMeterOfPixel * distancePixel;
	}
	
	/**
	 * Divides by the scale, e.g. 100 m at 2.5 m/px gives 40 px.
	 */
	public double distancePixelFromMeter(double distanceMeter) {
		 return distanceMeter / _distanceMeterOfPixel;
	}

}
