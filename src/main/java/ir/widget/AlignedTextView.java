/*
 * A small View that draws justified text: every line but the last of a paragraph is stretched to the
 * full width by spreading its words; the last line follows the alignment (right for Persian text,
 * where words run from the right edge leftwards).
 */
package ir.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines are rebuilt by breakLines in both onMeasure and onDraw, into the shared lines and
 * lastLines lists, so the drawn words always match the current width, paint and text.
 */
public class AlignedTextView extends View {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int lineSpacing;
    private Paint.Align alignment = Paint.Align.RIGHT;
    private final List<String[]> lines = new ArrayList<>();
    /**
     * Holds one flag per entry of lines, at the same index; true marks the final line of a
     * paragraph, which onDraw never stretches.
     */
    private final List<Boolean> lastLines = new ArrayList<>();

    public AlignedTextView(Context context) {
        super(context);
    }

    public void setText(String text) {
        // Null is stored as the empty string, so breakLines can split it without a check.
        this.text = text == null ? "" : text;
        // Text decides the measured height, so a new layout is asked for as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setLineSpacing(int px) {
        lineSpacing = px;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setAlignment(Paint.Align alignment) {
        // Alignment changes only where words are drawn, not how lines break or how tall the view
        // is, so a redraw is enough.
        this.alignment = alignment;
        invalidate();
    }

    public void setTypeFace(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    private float lineHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full glyph span, and the extra
        // spacing is added below it.
        return metrics.descent - metrics.ascent + lineSpacing;
    }

    /** Breaks the text into lines of whole words that fit the given width. */
    private void breakLines(int width) {
        lines.clear();
        lastLines.clear();
        float space = paint.measureText(" ");
        for (String paragraph : text.split("\n")) {
            List<String> line = new ArrayList<>();
            float lineWidth = 0;
            // Trimming first avoids a leading empty token; a blank paragraph still yields one
            // empty word, which is skipped, so it becomes an empty line.
            for (String word : paragraph.trim().split("\\s+")) {
                if (word.isEmpty())
                    continue;
                float wordWidth = paint.measureText(word);
                // A word moves to a new line only if the current line already has one, so a single
                // word wider than the width stays alone and overflows. Example: width 100, line at
                // 60, space 5, word 40 gives 105 > 100, so the word moves down.
                if (!line.isEmpty() && lineWidth + space + wordWidth > width) {
                    lines.add(line.toArray(new String[0]));
                    lastLines.add(false);
                    line.clear();
                    lineWidth = 0;
                }
                lineWidth += (line.isEmpty() ? 0 : space) + wordWidth;
                line.add(word);
            }
            // The rest of each paragraph is flushed as its last line, even when empty, so every
            // newline adds a line.
            lines.add(line.toArray(new String[0]));
            lastLines.add(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The floor of 1 keeps breakLines from getting zero or negative width when padding fills
        // the view.
        breakLines(Math.max(1, width - getPaddingLeft() - getPaddingRight()));
        // For example, 3 lines of 20px with 4px padding on each side gives 68; resolveSize lets an
        // exact or at-most spec from the parent override it.
        int height = (int) Math.ceil(lines.size() * lineHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        breakLines(Math.max(1, right - left));
        // Words are always drawn from their left edge; right-to-left placement is done by
        // subtracting each word's width from x.
        paint.setTextAlign(Paint.Align.LEFT);
        float space = paint.measureText(" ");
        // The first baseline sits one ascent below the top padding, so glyph tops touch the
        // padding.
        float y = getPaddingTop() - paint.getFontMetrics().ascent;
        boolean rightToLeft = alignment == Paint.Align.RIGHT;
        for (int i = 0; i < lines.size(); i++) {
            String[] words = lines.get(i);
            float wordsWidth = 0;
            for (String word : words)
                wordsWidth += paint.measureText(word);
            float gap = space;
            float x;
            if (!lastLines.get(i) && words.length > 1) {
                // Non-final lines of two or more words share the free width over their gaps.
                // Example: 300px wide, four words totalling 240px gives three gaps of 20px.
                gap = (right - left - wordsWidth) / (words.length - 1);
                x = rightToLeft ? right : left;
            } else {
                // Other lines keep one normal space between words; CENTER centres that width,
                // while RIGHT starts at the right edge and anything else at the left.
                float lineWidth = wordsWidth + space * Math.max(0, words.length - 1);
                if (alignment == Paint.Align.CENTER)
                    x = (left + right - lineWidth) / 2;
                else
                    x = rightToLeft ? right : left;
            }
            for (String word : words) {
                float wordWidth = paint.measureText(word);
                // With RIGHT alignment, x is the right end of the next word, so the word ends at x
                // and x then moves left by the word plus the gap.
                if (rightToLeft) {
                    canvas.drawText(word, x - wordWidth, y, paint);
                    x -= wordWidth + gap;
                } else {
                    canvas.drawText(word, x, y, paint);
                    x += wordWidth + gap;
                }
            }
            y += lineHeight();
        }
    }
}
