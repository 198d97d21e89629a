/*
 * Custom view that draws a soft shadow disc, offset right and down from the centre, and then a
 * white disc centred on top. The radii of both discs and the offsets come from dimension
 * resources. No attributes or other state are read, and onDraw builds a fresh anti-aliased Paint
 * on each draw.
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

public class Circle extends View {
    private Paint paint;

    public Circle(Context context) {
        super(context);

        initPaint();
    }

    public Circle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public Circle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

        // The gradient fades from the shadow colour at the view centre to fully transparent (0) at
        // the gradient radius; CLAMP keeps everything beyond that radius transparent.
        RadialGradient shader = new RadialGradient(
                getWidth() / 2,
                getHeight() / 2,
                getContext().getResources().getDimension(R.dimen.dimension_radialGradient_add_pic_for_add_feature),
                getResources().getColor(R.color.shadow),

                0,
                Shader.TileMode.CLAMP);
        paintCircle.setShader(shader);

        // The shadow disc's centre is shifted by the two move dimensions while the gradient stays
        // centred on the view, so the darkest part of the shadow is not at the shadow disc's own
        // centre. Integer division applies to the x term: a 101 px wide view gives 50 before the
        // offset is added.
        canvas.drawCircle(getWidth() / 2 + getContext().getResources().getDimension(R.dimen.dimension_move_right_for_circle_shadow), (float) getHeight() / 2 + getContext().getResources().getDimension(R.dimen.dimension_move_bottom_for_circle_shadow)
                , getContext().getResources().getDimension(R.dimen.dimension_circle_shadow_add_pic_for_add_feature)
                , paintCircle);

        // inside circle
        paintCircle.setColor(Color.WHITE);
        // The shader must be cleared, or it would override the white colour and paint the inner
        // disc with the gradient.
        paintCircle.setShader(null);
        // The white disc sits exactly at the view centre, so only the part of the shadow on the
        // side of the offset extends past it.
        canvas.drawCircle(getWidth() / 2, (float) getHeight() / 2
                , getContext().getResources().getDimension(R.dimen.dimension_circle_add_pic_for_add_feature) , paintCircle);

    }

}
