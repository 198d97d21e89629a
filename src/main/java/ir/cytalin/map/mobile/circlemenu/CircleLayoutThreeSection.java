/*
 * Draws a round menu as a custom View. Around the view's centre it paints concentric rings, then a
 * right half ring split into three coloured sections with thin dark arcs, then white text labels
 * placed by dimension resources. All geometry, paints and the typeface are rebuilt from the
 * current size and resources on each onDraw call, so nothing carries over between frames. The
 * order of the draw calls decides what covers what. Touches are only logged, and the view claims
 * each gesture by returning true.
 */
package ir.cytalin.map.mobile.circlemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import ir.cytalin.map.mobile.R;

public class CircleLayoutThreeSection extends View {

    private float startAngle = -1;

    public CircleLayoutThreeSection(Context context) {
        super(context);
        init();
    }

    /**
     * Used when the view is inflated from an XML layout; the attribute set goes to View and is not
     * read here.
     */
    public CircleLayoutThreeSection(Context context, AttributeSet set) {
        super(context, set);
        init();
    }


    public CircleLayoutThreeSection(Context context, AttributeSet set, int style) {
        super(context, set, style);
        init();
    }

    private void init() {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }


    /**
     * Painting runs back to front: rings, then section arcs, then dark outline and tick arcs, then
     * text, so each later call is drawn over the earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Writes the dimens string resource to standard output on every redraw, which happens each
        // time the view is invalidated.
        System.out.println("sysosout " + getContext().getResources().getString(R.string.dimens));

        canvas.drawColor(Color.TRANSPARENT);

        // Innermost layer is a solid primary-coloured dot. The three circles after it are stroked,
        // so each ring is centred on its radius and spreads half its stroke width to either side.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.FILL);
        // The centre uses integer division, so a width of 301 gives x = 150, not 150.5.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, getContext().getResources().getDimension(R.dimen.internalDot1_radius), paint);


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.internalDot2_stroke));
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, getContext().getResources().getDimension(R.dimen.internalDot2_radius), paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.externalDot1_stroke));
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, getContext().getResources().getDimension(R.dimen.externalDot1_radius), paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.externalDot2_stroke));
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, getContext().getResources().getDimension(R.dimen.externalDot2_radius), paint);


        // One radius serves all three section arcs and both tick arcs, so they share one bounding
        // square. For example, a 600×400 view with radius 100 gives the oval (200, 100, 400, 300).
        final float rectRadius = getContext().getResources().getDimension(R.dimen.arc_base_coordinate);

        Paint paintArc = new Paint();
        paintArc.setColor(getContext().getResources().getColor(R.color.circle_menue1));
        paintArc.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        paintArc.setAntiAlias(true);
        paintArc.setStrokeCap(Paint.Cap.BUTT);
        paintArc.setStyle(Paint.Style.STROKE);

        RectF rectArc = new RectF();
        rectArc.set(getWidth() / 2 - rectRadius, getHeight() / 2 - rectRadius,
                getWidth() / 2 + rectRadius, getHeight() / 2 + rectRadius);
        // Angles run clockwise from three o'clock, so -90 starts at twelve o'clock. The three
        // 61-degree sweeps from -90, -30 and 30 cover -90 to 91, the right half. Each overlaps the
        // next by one degree, so no gap shows between colours.
        canvas.drawArc(rectArc, -90, 61, false, paintArc);

        Paint paintArc2 = new Paint();
        paintArc2.setColor(getContext().getResources().getColor(R.color.circle_menue2));
        paintArc2.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        paintArc2.setAntiAlias(true);
        paintArc2.setStrokeCap(Paint.Cap.BUTT);
        paintArc2.setStyle(Paint.Style.STROKE);

        RectF rectArc2 = new RectF();
        rectArc2.set(getWidth() / 2 - rectRadius, getHeight() / 2 - rectRadius,
                getWidth() / 2 + rectRadius, getHeight() / 2 + rectRadius);
        // The middle section takes the second colour, while its neighbours both use the first.
        canvas.drawArc(rectArc2, -30, 61, false, paintArc2);

        Paint paintArc3 = new Paint();
        paintArc3.setColor(getContext().getResources().getColor(R.color.circle_menue1));
        paintArc3.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        paintArc3.setAntiAlias(true);
        paintArc3.setStrokeCap(Paint.Cap.BUTT);
        paintArc3.setStyle(Paint.Style.STROKE);

        RectF rectArc3 = new RectF();
        rectArc3.set(getWidth() / 2 - rectRadius, getHeight() / 2 - rectRadius,
                getWidth() / 2 + rectRadius, getHeight() / 2 + rectRadius);
        canvas.drawArc(rectArc3, 30, 61, false, paintArc3);


        // A separate radius places a thin dark outline along the same right half.
        final float rectRadiusShadow1 = getContext().getResources().getDimension(R.dimen.arc_shadow_base_coordinate);

        Paint paintArcShadow1 = new Paint();
        paintArcShadow1.setColor(Color.BLACK);
        paintArcShadow1.setStrokeWidth(3);
        // setAlpha after setColor replaces the colour's alpha, here 70 of 255, about 27% opacity.
        paintArcShadow1.setAlpha(70);
        paintArcShadow1.setAntiAlias(true);
        paintArcShadow1.setStyle(Paint.Style.STROKE);

        RectF rectArcShadow1 = new RectF();
        rectArcShadow1.set(getWidth() / 2 - rectRadiusShadow1, getHeight() / 2 - rectRadiusShadow1,
                getWidth() / 2 + rectRadiusShadow1, getHeight() / 2 + rectRadiusShadow1);
        // A sweep of 181 from -90 ends at 91, matching the end of the third section.
        canvas.drawArc(rectArcShadow1, -90, 181, false, paintArcShadow1);

        Paint paintArcShadow2 = new Paint();
        paintArcShadow2.setColor(getContext().getResources().getColor(R.color.Black));
        paintArcShadow2.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        paintArcShadow2.setAntiAlias(true);
        paintArcShadow2.setAlpha(20);
        paintArcShadow2.setStyle(Paint.Style.STROKE);

        RectF rectArcShadow2 = new RectF();
        rectArcShadow2.set(getWidth() / 2 - rectRadius, getHeight() / 2 - rectRadius,
                getWidth() / 2 + rectRadius, getHeight() / 2 + rectRadius);
        // Each one-degree dark tick, at -90 here and at 90 below, sits at one end of the sectioned
        // half ring. It uses the ring's stroke width at alpha 20, over the section colour.
        canvas.drawArc(rectArcShadow2, -90, 1, false, paintArcShadow2);

        Paint paintArcShadow3 = new Paint();
        paintArcShadow3.setColor(getContext().getResources().getColor(R.color.Black));
        paintArcShadow3.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        paintArcShadow3.setAntiAlias(true);
        paintArcShadow3.setAlpha(20);
        paintArcShadow3.setStyle(Paint.Style.STROKE);

        RectF rectArcShadow3 = new RectF();
        rectArcShadow3.set(getWidth() / 2 - rectRadius, getHeight() / 2 - rectRadius,
                getWidth() / 2 + rectRadius, getHeight() / 2 + rectRadius);
        canvas.drawArc(rectArcShadow3, 90, 1, false, paintArcShadow3);


        // The left half gets only a one-pixel outline, on its own radius.
        final float rectRadiusShadow = getContext().getResources().getDimension(R.dimen.arc_shadow_left_base_coordinate);

        Paint paintArcShadow = new Paint();
        paintArcShadow.setColor(Color.BLACK);
        paintArcShadow.setAntiAlias(true);
        paintArcShadow.setStyle(Paint.Style.STROKE);
        paintArcShadow.setStrokeWidth(1);
        paintArcShadow.setAlpha(40);
        paintArcShadow.setShadowLayer(10, getHeight() / 2, getWidth() / 2, Color.GREEN);

        RectF rectArcLeftShadow = new RectF();
        rectArcLeftShadow.set(getWidth() / 2 - rectRadiusShadow, (getHeight() / 2) - rectRadiusShadow,
                getWidth() / 2 + rectRadiusShadow, getHeight() / 2 + rectRadiusShadow);
        // Starting at 90, six o'clock, and sweeping 180 clockwise traces the left half, ending at
        // twelve o'clock.
        canvas.drawArc(rectArcLeftShadow, 90, 180, false, paintArcShadow);


        Paint txtAddPoint = new Paint();
        txtAddPoint.setStyle(Paint.Style.FILL);
        txtAddPoint.setColor(Color.WHITE);
        txtAddPoint.setAntiAlias(true);
        txtAddPoint.setTextSize(getContext().getResources().getDimension(R.dimen.add_point_text_size));
        txtAddPoint.setTextAlign(Paint.Align.CENTER);
        // The font asset is loaded and made bold on every draw. The same typeface is then shared
        // by all three text paints.
        Typeface t = Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSans.ttf");
        t = Typeface.create(t, Typeface.BOLD);
        txtAddPoint.setTypeface(t);
        // Labels sit at offsets from the view centre. drawText's y is the text baseline, and with
        // CENTER alignment x is the middle of the text. Subtracting the y offset places this label
        // above the centre.
        canvas.drawText("افزودن نقطه", canvas.getWidth() / 2 + getContext().getResources().getDimension(R.dimen.add_point_text_x),
                canvas.getHeight() / 2 - getContext().getResources().getDimension(R.dimen.add_point_text_y), txtAddPoint);

        Paint txtSaveFeature = new Paint();
        txtSaveFeature.setStyle(Paint.Style.FILL);
        txtSaveFeature.setColor(Color.WHITE);
        txtSaveFeature.setAntiAlias(true);
        txtSaveFeature.setTextSize(getContext().getResources().getDimension(R.dimen.save_feature_text_size));
        txtSaveFeature.setTextAlign(Paint.Align.CENTER);
        txtSaveFeature.setTypeface(t);
        canvas.drawText("افزودن به", canvas.getWidth() / 2 + getContext().getResources().getDimension(R.dimen.save_feature_text1_x),
                canvas.getHeight() / 2 - getContext().getResources().getDimension(R.dimen.save_feature_text1_y), txtSaveFeature);
        // drawText does not wrap, so this label is drawn in two calls. The first subtracts its y
        // offset and the second adds its own, stacking the lines around the centre.
        canvas.drawText("علاقه مندی", canvas.getWidth() / 2 + getContext().getResources().getDimension(R.dimen.save_feature_text2_x),
                canvas.getHeight() / 2 + getContext().getResources().getDimension(R.dimen.save_feature_text2_y), txtSaveFeature);

        Paint txtShareFeature = new Paint();
        txtShareFeature.setStyle(Paint.Style.FILL);
        txtShareFeature.setColor(Color.WHITE);
        txtShareFeature.setAntiAlias(true);
        txtShareFeature.setTextSize(getContext().getResources().getDimension(R.dimen.share_feature_text_size));
        // RIGHT alignment makes the x offset the right end of the text, unlike the centred labels.
        txtShareFeature.setTextAlign(Paint.Align.RIGHT);
        txtShareFeature.setTypeface(t);
        canvas.drawText("\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u00a0\u0627\u0631\u06cc", canvas.getWidth() / 2 + getContext().getResources().getDimension(R.dimen.share_feature_text1_x),
                canvas.getHeight() / 2 + getContext().getResources().getDimension(R.dimen.share_feature_text1_y), txtShareFeature);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a first-finger down reaches the logging case. Moves, ups and extra pointers fall to
        // default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final float x = event.getX();
                final float y = event.getY();
                System.out.println("sysosout " + x + " " + y);
                break;
            default:
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the rest of each gesture
        // coming to this view instead of passing it on to views behind it.
        return true;
    }

}
