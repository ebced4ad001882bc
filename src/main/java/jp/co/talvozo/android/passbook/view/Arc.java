/*
 * A transparent view that draws one thin arc clockwise from 12 o'clock, with the sweep in degrees
 * set through setAngle. ArcBase and ArcWhite extend it with their own paint and angle.
 */
package jp.co.talvozo.android.passbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.co.talvozo.android.passbook.R;

public class Arc extends View {

    public final Paint paint = new Paint(); //Paintクラス

    public RectF arcBounds; //弧の形状

    public float angle = 0; //弧の角度

    /*
     * コンストラクタ
     */
    public Arc(Context context, AttributeSet attrs) {
        super(context, attrs);

        //各項目を設定
        paint.setAntiAlias(true); //アンチエイリアス
        paint.setStyle(Paint.Style.STROKE); //スタイル(縁)
        paint.setStrokeWidth(1f); // 円弧の太さ
        paint.setColor(getResources().getColor(R.color.list_text_memo)); // 描画色
        arcBounds = new RectF(); //弧の形状
    }

    public float getAngle() {
        return angle;
    }

    /**
     * The new angle shows only on the next draw, since nothing here calls invalidate.
     */
    public void setAngle(float ang) {
        angle = ang;
    }


    /*
        描写
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas); //継承

        canvas.drawColor(Color.argb(0,0,0,0)); //透過

        //弧の形状
        float x0 = canvas.getWidth() / 2;
        float y0 = canvas.getHeight() / 2;
        // The radius comes from the width alone and is inset by 1.5 so the stroke stays inside the
        // view. x0 uses integer division, so a width of 101 gives 50.
        float radius = canvas.getWidth() / 2f - 1.5f;
        arcBounds.set(x0-radius, y0-radius, x0+radius, y0+radius);

        //描写(startAngleが12時からの開始位置、sweepAngleが角度)
        canvas.drawArc(arcBounds, 270f, angle, false, paint);
    }
}
