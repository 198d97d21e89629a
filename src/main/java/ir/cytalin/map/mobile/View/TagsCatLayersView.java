/*
 * The chips of the checked layer categories above CustomLayersComponent's tree. Tags are collected
 * with clearTags/addTag, then drawTags lays them out as chips in rows that wrap at the view's width;
 * getLineCount tells how many rows that took. Tapping a chip reports its tag and position to the
 * OnTagDeleteListener, which unchecks that category and draws the chips again.
 */
package ir.cytalin.map.mobile.View;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.cytalin.map.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class TagsCatLayersView extends LinearLayout {

    private final List<CategoryTag> tags = new ArrayList<>();
    private OnTagDeleteListener onTagDeleteListener;
    private int lineCount;

    public TagsCatLayersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnTagDeleteListener(OnTagDeleteListener onTagDeleteListener) {
        this.onTagDeleteListener = onTagDeleteListener;
    }

    public void clearTags() {
        tags.clear();
    }

    public void addTag(CategoryTag tag) {
        tags.add(tag);
    }

    public List<CategoryTag> getTags() {
        return tags;
    }

    /**
     * The number of rows the last drawTags used.
     */
    public int getLineCount() {
        return lineCount;
    }

    /**
     * Rebuilds the chips from the tags. Before the view has been laid out, the screen width stands
     * in for its own.
     */
    public void drawTags() {
        removeAllViews();
        lineCount = 0;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        int margin = dpToPx(4);
        LinearLayout line = null;
        int lineWidth = 0;
        for (int i = 0; i < tags.size(); i++) {
            TextView chip = createChip(tags.get(i), i);
            chip.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int chipWidth = chip.getMeasuredWidth() + 2 * margin;
            if (line == null || (lineWidth + chipWidth > maxWidth && lineWidth > 0)) {
                line = new LinearLayout(getContext());
                line.setOrientation(HORIZONTAL);
                addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                lineWidth = 0;
                lineCount++;
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            line.addView(chip, params);
            lineWidth += chipWidth;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && !tags.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    drawTags();
                }
            });
        }
    }

    private TextView createChip(final CategoryTag tag, final int position) {
        TextView chip = new TextView(getContext());
        chip.setText(tag.getName());
        chip.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        chip.setSingleLine(true);
        chip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_close_mini, 0, 0, 0);
        chip.setCompoundDrawablePadding(dpToPx(4));
        chip.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        background.setCornerRadius(dpToPx(14));
        chip.setBackground(background);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTagDeleteListener != null) {
                    onTagDeleteListener.onTagDelete(tag, position);
                }
            }
        });
        return chip;
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public interface OnTagDeleteListener {
        void onTagDelete(CategoryTag tag, int position);
    }

    /**
     * A checked category shown as a chip: its id and name.
     */
    public static class CategoryTag {
        private final int id;
        private final String name;

        public CategoryTag(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
