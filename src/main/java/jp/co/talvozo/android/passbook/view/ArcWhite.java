/*
 * Draws a 4-pixel white arc on top of the one drawn by Arc, starting with a sweep of 0 degrees.
 */
package jp.co.talvozo.android.passbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import jp.co.talvozo.android.passbook.R;

public class ArcWhite extends Arc {

    public final Paint paint3 = new Paint(); //Paintクラス

    public RectF arcBounds3; //弧の形状

    public float angle3 = 0; //弧の角度

    /*
     * コンストラクタ
     */
    public ArcWhite(Context context, AttributeSet attrs) {
        super(context, attrs);

        //各項目を設定
        paint3.setAntiAlias(true); //アンチエイリアス
        paint3.setStyle(Paint.Style.STROKE); //スタイル(縁)
        paint3.setStrokeWidth(4f); // 円弧の太さ
        paint3.setColor(getResources().getColor(R.color.base_white)); // 描画色
        arcBounds3 = new RectF(); //弧の形状
    }

    /**
     * Overridden to use angle3, so calls through an Arc reference move only this white arc and
     * leave the inherited angle untouched.
     */
    @Override
    public float getAngle() {
        return angle3;
    }

    @Override
    public void setAngle(float ang) {
        angle3 = ang;
    }

    /*
        描写
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Arc paints its thin arc first, then this wider arc is drawn over it on the same circle,
        // covering it wherever the two overlap.
        super.onDraw(canvas); //継承

        canvas.drawColor(Color.argb(0,0,0,0)); //透過

        //弧の形状
        float x0 = canvas.getWidth() / 2;
        float y0 = canvas.getHeight() / 2;
        float radius = canvas.getWidth() / 2f - 1.5f;
        arcBounds3.set(x0-radius, y0-radius, x0+radius, y0+radius);

        //描写(startAngleが12時からの開始位置、sweepAngleが角度)
        canvas.drawArc(arcBounds3, 270f, angle3, false, paint3);
    }
}
