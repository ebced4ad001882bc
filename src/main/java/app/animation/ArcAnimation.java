package app.animation;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import jp.co.talvozo.android.passbook.view.Arc;

/**
 * 円弧角度変更アニメーションクラス
 */
public class ArcAnimation extends Animation {

	/** 円弧部品 */
	public Arc arc;

	/** 開始角度 */
	public float startAngle;

	/** 変化させる角度 */
	public float sweepAngle;

	/**
	 * コンストラクタ
	 *
	 * @param arc 円弧部品
	 * @param sweepAngle 変化させる角度
	 */
	public ArcAnimation(Arc arc, int sweepAngle) {
		// The int sweep is stored as float so applyTransformation can scale it by a fractional
		// progress value.
		this.sweepAngle = sweepAngle;
		this.arc = arc;

		// Without an explicit start the arc grows from 0; for example, a sweep of 270 at progress
		// 0.5 gives an angle of 135.
		this.startAngle = 0;
		// 時間に比例して変化させる
		setInterpolator(new LinearInterpolator());
	}

	/**
	 * コンストラクタ
	 *
	 * @param arc 円弧部品
	 * @param sweepAngle 変化させる角度
	 * @param startAngle 開始角度
	 */
	public ArcAnimation(Arc arc, int sweepAngle, int startAngle) {
		this.sweepAngle = sweepAngle;
		this.arc = arc;

		// For example, start 90 and sweep 180 run the angle from 90 at time 0 to 270 at time 1.
		this.startAngle = startAngle;
		setInterpolator(new LinearInterpolator());
	}

	/**
	 * 現在の状態に応じてアニメーションを変換する。
	 *
	 * @param interpolatedTime アニメーションの開始時点での比率
	 * @param t 変換されるアニメーション値
	 */
	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {

		// 開始角度を基準に、経過比率に応じた角度を加える
		float angle = startAngle + (sweepAngle * interpolatedTime);

		// 設定した値を基準に描画
		this.arc.setAngle(angle);
		// A layout pass is requested on every frame so the view takes up the new angle.
		this.arc.requestLayout();
	}
}
