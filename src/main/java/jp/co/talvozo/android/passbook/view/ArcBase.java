/*
 * Draws a 3-pixel pink arc on top of the one drawn by Arc, starting as a full 360 degree circle.
 */
package jp.co.talvozo.android.passbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import jp.co.talvozo.android.passbook.R;

public class ArcBase extends Arc {

    public final Paint paint2 = new Paint(); //Paintクラス

    public RectF arcBounds2; //弧の形状

    public float angle2 = 360; //弧の角度

    /*
     * コンストラクタ
     */
    public ArcBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        //各項目を設定
        paint2.setAntiAlias(true); //アンチエイリアス
        paint2.setStyle(Paint.Style.STROKE); //スタイル(縁)
        paint2.setStrokeWidth(3f); // 円弧の太さ
        paint2.setColor(getResources().getColor(R.color.text_pink)); // 描画色
        arcBounds2 = new RectF(); //弧の形状
    }

    /**
     * The getter and setter here read and write angle2 only. The inherited angle field keeps its
     * value, so Arc's own arc no longer follows setAngle.
     */
    @Override
    public float getAngle() {
        return angle2;
    }

    @Override
    public void setAngle(float ang) {
        angle2 = ang;
    }

    /*
        描写
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Arc's drawing runs first, so this arc is painted over it along the same circle, centred
        // and inset the same way.
        super.onDraw(canvas); //継承

        canvas.drawColor(Color.argb(0,0,0,0)); //透過

        //弧の形状
        float x0 = canvas.getWidth() / 2;
        float y0 = canvas.getHeight() / 2;
        float radius = canvas.getWidth() / 2f - 1.5f;
        arcBounds2.set(x0-radius, y0-radius, x0+radius, y0+radius);

        //描写(startAngleが12時からの開始位置、sweepAngleが角度)
        canvas.drawArc(arcBounds2, 270f, angle2, false, paint2);
    }
}
