/*
 * Draws a shadow disc and then a white disc on top, like a fixed-size circle but scaled to the
 * view. Both radii are half the view width, so the discs grow with the view. Only the gradient
 * radius and the shadow offsets come from dimension resources.
 */
package ir.cytalin.map.mobile.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import ir.cytalin.map.mobile.R;

public class CustomCircle extends View {
    private Paint paint;

    public CustomCircle(Context context) {
        super(context);

        initPaint();
    }

    public CustomCircle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public CustomCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        // circle
        Paint paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircle.setStyle(Paint.Style.FILL);
        paintCircle.setStrokeWidth(0);

        // The gradient radius is a fixed dimension, independent of the view size, so on a wide
        // view the shadow colour fades out well inside the shadow disc.
        RadialGradient shader = new RadialGradient(
                getWidth() / 2,
                getHeight() / 2,
                getContext().getResources().getDimension(R.dimen.dimension_radialGradient_add_pic_for_add_feature),
                getResources().getColor(R.color.shadow),

                0,
                Shader.TileMode.CLAMP);
        paintCircle.setShader(shader);

        // The radius getWidth() / 2 uses integer division: a 101 px wide view gives a radius of
        // 50. With the same radius as the white disc, only the crescent on the offset side stays
        // visible.
        canvas.drawCircle(
                getWidth() / 2 + getContext().getResources().getDimension(R.dimen.dimension_move_right_for_circle_shadow),
                (float) getHeight() / 2 + getContext().getResources().getDimension(R.dimen.dimension_move_bottom_for_circle_shadow),
                getWidth() / 2,
                paintCircle);

        // inside circle
        paintCircle.setColor(Color.WHITE);
        // The shader must be cleared so that the white colour, not the gradient, fills the inner
        // disc.
        paintCircle.setShader(null);
        // The white disc spans the full width; on a view taller than it is wide, it leaves
        // transparent bands above and below.
        canvas.drawCircle(getWidth() / 2, (float) getHeight() / 2, getWidth() / 2, paintCircle);

    }


}
