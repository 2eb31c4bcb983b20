/*
 * Shows the wind as one of eight arrow images, with the speed as the button text. The constructor
 * loads the images from assets in 45° steps, sizes the button from the first image and sets a
 * transparent background with white text. setWindDirectionDegree converts degrees to radians for
 * setWindDirection, which wraps the angle into one turn, picks the nearest 45° image and sets the
 * text. setDisplayFlg decides whether the button is shown.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.MapView.util.BitmapUtil;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;

import java.io.IOException;

public class WindDirectionButton extends Button {
    /**
     * Entry k shows the arrow for k × 45°, so the load order in the constructor must follow that
     * order.
     */
    private Drawable[] _bgImgArray = new Drawable[8];
    private boolean _displayFlg;
    private double _directionAngle;
    private int _directionAngleIndex = 0;

    private static final double PI_16_8 = 6.28318530717959;
    private static final double PI_2PI = 6.283185307179586;
    private static final double PI_1_8 = 0.39269908169872;
    private static final double PI_3_8 = 1.17809724509616;
    private static final double PI_5_8 = 1.96349540849362;
    private static final double PI_7_8 = 2.74889357189107;
    private static final double PI_9_8 = 3.53429173528852;
    private static final double PI_11_8 = 4.31968989868597;
    private static final double PI_13_8 = 5.10508806208341;
    private static final double PI_15_8 = 5.89048622548086;

    public WindDirectionButton(Context context) throws IOException {
        super(context);

        int i = 0;

        _bgImgArray[i++] = BitmapUtil.loadAssetDrawable(getContext(), "map_wind_0_2x.png");

        _bgImgArray[i++] = BitmapUtil.loadAssetDrawable(getContext(), "map_wind_45_2x.png");

        _bgImgArray[i++] = BitmapUtil.loadAssetDrawable(getContext(), "map_wind_90_2x.png");

        _bgImgArray[i++] = BitmapUtil.loadAssetDrawable(getContext(), "map_wind_135_2x.png");

        _bgImgArray[i++] = BitmapUtil.loadAssetDrawable(getContext(), "map_wind_180_2x.png");

        _bgImgArray[i++] = BitmapUtil.loadAssetDrawable(getContext(), "map_wind_225_2x.png");

        _bgImgArray[i++] = BitmapUtil.loadAssetDrawable(getContext(), "map_wind_270_2x.png");

        _bgImgArray[i++] = BitmapUtil.loadAssetDrawable(getContext(), "map_wind_315_2x.png");

        // The scale is cubed and applied on top of the dp-to-pixel conversion; the button's size
        // comes from the first image only.
        float scale = (float) Math.pow(ResourceScaleManager.getResourceScale(), 3);

        //根据风向图片的尺寸,设置WindDirectionButton的尺寸
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        (int) (ResourceScaleManager.pixFromDIP(_bgImgArray[0]
                                .getIntrinsicWidth()) * scale), //width
                        (int) (ResourceScaleManager.pixFromDIP(_bgImgArray[0]
                                .getIntrinsicHeight()) * scale)); //height

        setLayoutParams(layoutParams);

        setBackgroundColor(0);
        // -1 is 0xFFFFFFFF, opaque white.
        setTextColor(-1);
        setTextSize(16.0f);
    }

    public boolean isDisplayFlg() {
        return _displayFlg;
    }

    /**
     * INVISIBLE, not GONE, keeps the button's layout space while it is hidden.
     */
    public void setDisplayFlg(boolean displayFlg) {
        _displayFlg = displayFlg;

        if (_displayFlg) {
            setVisibility(android.view.View.VISIBLE);
        } else {
            setVisibility(android.view.View.INVISIBLE);
        }
    }

    /**
     * 设置风的方向
     *
     * @param degree    degree of angle of wind direction
     * @param windspeed wind speed shown as the button text
     */
    public void setWindDirectionDegree(double degree, int windspeed) {
        setWindDirection(Math.PI * degree / 180.0, windspeed);
    }

    /**
     * 设置风的方向
     *
     * @param radians   radians of angle of wind direction
     * @param windspeed wind speed shown as the button text
     */
    public void setWindDirection(double radians, int windspeed) {
        // Wraps any angle into [0, 2π). Example: -30° is -0.5236 rad; the quotient -0.0833 keeps
        // its fraction -0.0833, adding 1 gives 0.9167, and the angle becomes 5.7596 rad.
        double y = fractionPart(radians / PI_2PI);

        if (y < 0) {
            y = 1 + y;
        }

        _directionAngle = PI_2PI * y;

        // Buckets are π/4 wide and centred on multiples of π/4, so index 0 spans both ends of the
        // range. Example: 5.7596 rad lies between 13π/8 and 15π/8 and gives index 7 (315°), while
        // 100° (1.745 rad) gives index 2. A NaN input matches no branch and keeps the previous
        // index.
        if ((_directionAngle >= 0.0 && _directionAngle < PI_1_8)
                || (_directionAngle >= PI_15_8)) {
            _directionAngleIndex = 0;
        } else if (_directionAngle >= PI_1_8
                && _directionAngle < PI_3_8) {
            _directionAngleIndex = 1;
        } else if (_directionAngle >= PI_3_8
                && _directionAngle < PI_5_8) {
            _directionAngleIndex = 2;
        } else if (_directionAngle >= PI_5_8
                && _directionAngle < PI_7_8) {
            _directionAngleIndex = 3;
        } else if (_directionAngle >= PI_7_8
                && _directionAngle < PI_9_8) {
            _directionAngleIndex = 4;
        } else if (_directionAngle >= PI_9_8
                && _directionAngle < PI_11_8) {
            _directionAngleIndex = 5;
        } else if (_directionAngle >= PI_11_8
                && _directionAngle < PI_13_8) {
            _directionAngleIndex = 6;
        } else if (_directionAngle >= PI_13_8
                && _directionAngle < PI_15_8) {
            _directionAngleIndex = 7;
        }

        SdkCompatibleUtil.setBackgroundImageOfView(this, _bgImgArray[_directionAngleIndex]);

        this.setText(
                String.valueOf(windspeed)
        );

        // Only ever shows the button; when the flag is off, the visibility is left as it is.
        if (_displayFlg) {
            this.setVisibility(android.view.View.VISIBLE);
        }
    }

    // Signed fractional part; negative input gives a negative result so the caller can wrap it.
    private double fractionPart(double doubleValue) {
        return doubleValue - (int) (doubleValue);
    }
}
