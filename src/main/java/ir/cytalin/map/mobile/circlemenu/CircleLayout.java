/*
 * Draws a fixed circular menu centered in the view and logs touches. Each onDraw builds fresh
 * Paint objects from color and dimension resources and paints them back to front: a filled center
 * dot with a white ring, two outer rings, four colored arcs over the right half, translucent
 * shading arcs, and white text labels placed by offsets from the center. Touch handling only
 * prints the press position and returns true for every event. The drawing reads no stored state,
 * so the picture changes only with the resources and the view size.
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

/**
 * Extends View directly, so it has no children and all of its content is painted in onDraw.
 */
public class CircleLayout extends View {
    private float angle=-1;

    /**
     * Used when the view is built from code; each constructor ends in init so that setup runs the
     * same way in all three.
     */
    public CircleLayout(Context context) {
        super(context);
        init();
    }

    /**
     * The two-argument form is the one the layout inflater calls for views declared in XML.
     */
    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }
    private void init() {

    }
    /**
     * A plain View has no children, so there is nothing to position here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Prints a string resource to standard output on every redraw.
        System.out.println("sysosout "+getContext().getResources().getString(R.string.dimens));
        canvas.drawColor(Color.TRANSPARENT);

        // Filled center dot, drawn first because later draws paint over it and keep the rings on
        // top. The center uses integer division, so a canvas 301 px wide gives x = 150.
        Paint innerDotFillPaint = new Paint();
        innerDotFillPaint.setAntiAlias(true);
        innerDotFillPaint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        innerDotFillPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, getContext().getResources().getDimension(R.dimen.internalDot1_radius), innerDotFillPaint);


        // A stroke is centered on its radius, so this white ring spans internalDot2_radius plus
        // and minus half of internalDot2_stroke.
        Paint innerDotStrokePaint = new Paint();
        innerDotStrokePaint.setAntiAlias(true);
        innerDotStrokePaint.setColor(Color.WHITE);
        innerDotStrokePaint.setStyle(Paint.Style.STROKE);
        innerDotStrokePaint.setStrokeCap(Paint.Cap.BUTT);
        innerDotStrokePaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.internalDot2_stroke));
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,getContext().getResources().getDimension(R.dimen.internalDot2_radius), innerDotStrokePaint);

        // Outer ring in the primary color; a white ring is drawn after it with its own radius and
        // width.
        Paint outerDotPaint1 = new Paint();
        outerDotPaint1.setAntiAlias(true);
        outerDotPaint1.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        outerDotPaint1.setStyle(Paint.Style.STROKE);
        outerDotPaint1.setStrokeCap(Paint.Cap.BUTT);
        outerDotPaint1.setStrokeWidth(getContext().getResources().getDimension(R.dimen.externalDot1_stroke));
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, getContext().getResources().getDimension(R.dimen.externalDot1_radius), outerDotPaint1);


        Paint outerDotPaint2 = new Paint();
        outerDotPaint2.setAntiAlias(true);
        outerDotPaint2.setColor(Color.WHITE);
        outerDotPaint2.setStyle(Paint.Style.STROKE);
        outerDotPaint1.setStrokeCap(Paint.Cap.BUTT);
        outerDotPaint2.setStrokeWidth(getContext().getResources().getDimension(R.dimen.externalDot2_stroke));
        canvas.drawCircle(canvas.getWidth() / 2,canvas.getHeight() / 2, getContext().getResources().getDimension(R.dimen.externalDot2_radius), outerDotPaint2);


        // four menu arcs of 46 degrees each, alternating colors
        float arc1_base_coordinate =getContext().getResources().getDimension(R.dimen.arc_base_coordinate);
        // Each menu arc is a stroke on a square of half-side arc_base_coordinate around the
        // center, so its radius is that dimension and its band is arc_stroke wide. Angles start at
        // 3 o'clock and grow clockwise, so -90 is 12 o'clock.
        Paint arcPaint1 = new Paint();
        arcPaint1.setColor(getContext().getResources().getColor(R.color.circle_menue1));
        arcPaint1.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        arcPaint1.setAntiAlias(true);
        arcPaint1.setStrokeCap(Paint.Cap.BUTT);
        arcPaint1.setStyle(Paint.Style.STROKE);
        RectF rectArc1 = new RectF();
        rectArc1.set(this.getWidth() / 2 - arc1_base_coordinate, this.getHeight() / 2 - arc1_base_coordinate, this.getWidth() / 2 + arc1_base_coordinate, this.getHeight() / 2 + arc1_base_coordinate);
        // Spans -90 to -44 degrees. Each 46-degree sweep overlaps the start of the next arc by one
        // degree, and the later arc paints over that overlap.
        canvas.drawArc(rectArc1, -90, 46, false, arcPaint1);

        Paint arcPaint2 = new Paint();
        arcPaint2.setColor(getContext().getResources().getColor(R.color.circle_menue2));
        arcPaint2.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        arcPaint2.setAntiAlias(true);
        arcPaint2.setStrokeCap(Paint.Cap.BUTT);
        arcPaint2.setStyle(Paint.Style.STROKE);
        RectF rectArc2 = new RectF();
        rectArc2.set(this.getWidth() / 2 - arc1_base_coordinate, this.getHeight() / 2 - arc1_base_coordinate, this.getWidth() / 2 + arc1_base_coordinate, this.getHeight() / 2 + arc1_base_coordinate);
        // Spans -45 to 1 degree, from the upper right down to 3 o'clock.
        canvas.drawArc(rectArc2, -45, 46, false, arcPaint2);

        Paint arcPaint3 = new Paint();
        arcPaint3.setColor(getContext().getResources().getColor(R.color.circle_menue1));
        arcPaint3.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        arcPaint3.setAntiAlias(true);
        arcPaint3.setStrokeCap(Paint.Cap.BUTT);
        arcPaint3.setStyle(Paint.Style.STROKE);
        RectF rectArc3 = new RectF();
        rectArc3.set(this.getWidth() / 2 - arc1_base_coordinate, this.getHeight() / 2 - arc1_base_coordinate, this.getWidth() / 2 + arc1_base_coordinate, this.getHeight() / 2 + arc1_base_coordinate);
        // Spans 0 to 46 degrees, just below 3 o'clock.
        canvas.drawArc(rectArc3, 0, 46, false, arcPaint3);

        Paint arcPaint4 = new Paint();
        arcPaint4.setColor(getContext().getResources().getColor(R.color.circle_menue2));
        arcPaint4.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        arcPaint4.setAntiAlias(true);
        arcPaint4.setStrokeCap(Paint.Cap.BUTT);
        arcPaint4.setStyle(Paint.Style.STROKE);
        RectF rectArc4 = new RectF();
        rectArc4.set(this.getWidth() / 2 - arc1_base_coordinate, this.getHeight() / 2 - arc1_base_coordinate, this.getWidth() / 2 + arc1_base_coordinate, this.getHeight() / 2 + arc1_base_coordinate);
        // Spans 45 to 91 degrees, so the four arcs together reach from 12 o'clock to just past 6
        // o'clock.
        canvas.drawArc(rectArc4, 45, 46, false, arcPaint4);

        // The shading starts here and is drawn after the colored arcs so that it sits on top of
        // them.
        float arc1_shadow_base_coordinate=getContext().getResources().getDimension(R.dimen.arc_shadow_base_coordinate);
        Paint shadowyPaint = new Paint();
        shadowyPaint.setColor(Color.BLACK);
        shadowyPaint.setStrokeWidth(3.0f);
        // setAlpha follows setColor because setColor replaces the alpha as well; 70 out of 255 is
        // about 27 percent opacity.
        shadowyPaint.setAlpha(70);
        shadowyPaint.setAntiAlias(true);
        shadowyPaint.setStyle(Paint.Style.STROKE);
        RectF shadowyRect = new RectF();
        shadowyRect.set(this.getWidth() / 2 - arc1_shadow_base_coordinate, this.getHeight() / 2 - arc1_shadow_base_coordinate, this.getWidth() / 2 + arc1_shadow_base_coordinate, this.getHeight() / 2 + arc1_shadow_base_coordinate);
        // A 3 px line sweeping 181 degrees from 12 o'clock, tracing the right half at radius
        // arc_shadow_base_coordinate.
        canvas.drawArc(shadowyRect, -90, 181, false, shadowyPaint);


        // Two one-degree slivers of black at alpha 20, one at each end of the arc band, darken its
        // edges at 12 and 6 o'clock.
        Paint arcShadowPaint1 = new Paint();
        arcShadowPaint1.setColor(getContext().getResources().getColor(R.color.Black));
        arcShadowPaint1.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        arcShadowPaint1.setAntiAlias(true);
        arcShadowPaint1.setAlpha(20);
        arcShadowPaint1.setStyle(Paint.Style.STROKE);
        RectF rectArcShadow1 = new RectF();
        rectArcShadow1.set(this.getWidth() / 2 - arc1_base_coordinate, this.getHeight() / 2 - arc1_base_coordinate, this.getWidth() / 2 + arc1_base_coordinate, this.getHeight() / 2 + arc1_base_coordinate);
        canvas.drawArc(rectArcShadow1, -90, 1, false, arcShadowPaint1);


        Paint arcShadowPaint2 = new Paint();
        arcShadowPaint2.setColor(getContext().getResources().getColor(R.color.Black));
        arcShadowPaint2.setStrokeWidth(getContext().getResources().getDimension(R.dimen.arc_stroke));
        arcShadowPaint2.setAntiAlias(true);
        arcShadowPaint2.setAlpha(20);
        arcShadowPaint2.setStyle(Paint.Style.STROKE);
        RectF rectArcShadow2 = new RectF();
        rectArcShadow2.set(this.getWidth() / 2 - arc1_base_coordinate, this.getHeight() / 2 - arc1_base_coordinate, this.getWidth() / 2 + arc1_base_coordinate, this.getHeight() / 2 + arc1_base_coordinate);
        canvas.drawArc(rectArcShadow2, 90, 1, false, arcShadowPaint2);


        // A one-pixel line at alpha 40 traces the left half, from 6 o'clock through 9 o'clock to
        // 12, at radius arc_shadow_left_base_coordinate.
        float arc1_shadow_left_base_coordinate=getContext().getResources().getDimension(R.dimen.arc_shadow_left_base_coordinate);
        Paint arcLeftShadowPaint = new Paint();
        arcLeftShadowPaint.setColor(Color.BLACK);
        arcLeftShadowPaint.setAntiAlias(true);
        arcLeftShadowPaint.setStyle(Paint.Style.STROKE);
        arcLeftShadowPaint.setStrokeWidth(1f);
        arcLeftShadowPaint.setAlpha(40);
        arcLeftShadowPaint.setShadowLayer(10, this.getHeight() / 2, this.getWidth() / 2, Color.GREEN);
        RectF rectLeftShadow = new RectF();
        rectLeftShadow.set(this.getWidth() / 2 - arc1_shadow_left_base_coordinate, this.getHeight() / 2 - arc1_shadow_left_base_coordinate, this.getWidth() / 2 + arc1_shadow_left_base_coordinate, this.getHeight() / 2 + arc1_shadow_left_base_coordinate);
        canvas.drawArc(rectLeftShadow, 90, 180, false, arcLeftShadowPaint);

        Paint addPointTextPaint = new Paint();
        addPointTextPaint.setStyle(Paint.Style.FILL);
        addPointTextPaint.setColor(Color.WHITE);
        addPointTextPaint.setAntiAlias(true);
        addPointTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.add_point_text_size));
        // With CENTER alignment x is the middle of the text and y is its baseline. The x offset is
        // added to the center and the y offset subtracted, so a positive y dimension lifts the
        // label.
        addPointTextPaint.setTextAlign(Paint.Align.CENTER);
        // The font is read from the app assets on every draw and then given the bold style; all of
        // the later labels reuse this bold face.
        Typeface IranSans = Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSans.ttf");
        Typeface IranSansBold = Typeface.create(IranSans, Typeface.BOLD);
        addPointTextPaint.setTypeface(IranSansBold);
        // For a 400 by 400 canvas, with add_point_text_x at 30 px and add_point_text_y at 50 px,
        // the label centers at x 230 with its baseline at y 150.
        canvas.drawText("افزودن نقطه",canvas.getWidth()/2+getContext().getResources().getDimension(R.dimen.add_point_text_x),canvas.getHeight()/2-getContext().getResources().getDimension(R.dimen.add_point_text_y), addPointTextPaint);


        Paint addPicTextPaint = new Paint();
        addPicTextPaint.setStyle(Paint.Style.FILL);
        addPicTextPaint.setColor(Color.WHITE);
        addPicTextPaint.setAntiAlias(true);
        addPicTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.add_pic_text_size));
        addPicTextPaint.setTextAlign(Paint.Align.CENTER);
        addPicTextPaint.setTypeface(IranSansBold);

        // Each two-line label draws its words separately, each at its own offset pair.
        canvas.drawText("افزودن", canvas.getWidth() / 2+getContext().getResources().getDimension(R.dimen.add_pic_text1_x), canvas.getHeight() / 2-getContext().getResources().getDimension(R.dimen.add_pic_text1_y), addPicTextPaint);
        canvas.drawText("تصویر", canvas.getWidth() / 2+getContext().getResources().getDimension(R.dimen.add_pic_text2_x), canvas.getHeight() / 2-getContext().getResources().getDimension(R.dimen.add_pic_text2_y), addPicTextPaint);


        Paint saveFeaturePaint = new Paint();
        saveFeaturePaint.setStyle(Paint.Style.FILL);
        saveFeaturePaint.setColor(Color.WHITE);
        saveFeaturePaint.setAntiAlias(true);
        saveFeaturePaint.setTextSize(getContext().getResources().getDimension(R.dimen.save_feature_text_size));
        saveFeaturePaint.setTextAlign(Paint.Align.CENTER);
        saveFeaturePaint.setTypeface(IranSansBold);

          canvas.drawText("نشانه", canvas.getWidth() / 2 + getContext().getResources().getDimension(R.dimen.save_feature_text1_x), canvas.getHeight() / 2-getContext().getResources().getDimension(R.dimen.save_feature_text1_y), saveFeaturePaint);
        canvas.drawText("کردن", canvas.getWidth() / 2 + getContext().getResources().getDimension(R.dimen.save_feature_text2_x), canvas.getHeight() / 2-getContext().getResources().getDimension(R.dimen.save_feature_text2_y), saveFeaturePaint);

        Paint shareFeaturePaint = new Paint();
        shareFeaturePaint.setStyle(Paint.Style.FILL);
        shareFeaturePaint.setColor(Color.WHITE);
        shareFeaturePaint.setAntiAlias(true);
        shareFeaturePaint.setTextSize(getContext().getResources().getDimension(R.dimen.share_feature_text_size));
        // RIGHT alignment makes x the right edge of these labels, so their text runs leftward from
        // that point.
        shareFeaturePaint.setTextAlign(Paint.Align.RIGHT);
        shareFeaturePaint.setTypeface(IranSansBold);

        canvas.drawText("اشتراک", canvas.getWidth() / 2+getContext().getResources().getDimension(R.dimen.share_feature_text1_x), canvas.getHeight() / 2-getContext().getResources().getDimension(R.dimen.share_feature_text1_y), shareFeaturePaint);
        canvas.drawText("گذاری", canvas.getWidth() / 2+getContext().getResources().getDimension(R.dimen.share_feature_text2_x), canvas.getHeight() / 2-getContext().getResources().getDimension(R.dimen.share_feature_text2_y), shareFeaturePaint);


    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Switches on the raw action value. Because the method returns true for ACTION_DOWN, the
        // view also receives the rest of the gesture.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = e.getX();
                float y = e.getY();
                // These coordinates are relative to this view's top-left corner.
                System.out.println("sysosout "+x+" "+y);
                break;

            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                break;

        }
        return true;
    }

}
