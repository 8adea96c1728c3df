package kr.co.ixsaro.sfa.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crosshairs over the camera preview of CortexScanActivity: a cross at the centre of the view,
 * shown again each time a decode fails.
 */
public class CrosshairsView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CrosshairsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float arm = Math.min(getWidth(), getHeight()) / 8f;
		canvas.drawLine(cx - arm, cy, cx + arm, cy, paint);
		canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
	}
}
