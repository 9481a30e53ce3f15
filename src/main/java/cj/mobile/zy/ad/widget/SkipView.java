/*
 * Shows one line of white, centered text on a rounded, half-transparent background and resizes
 * that text so the line fits the view's measured box. Size changes and text changes both lead to
 * fitText. fitText works out the box left after padding and an 8dp side margin, then
 * binary-searches whole pixel sizes through fitChecker, which measures on a private copy of the
 * paint. Results are cached by text length, and the cache is dropped whenever the view size
 * changes.
 */
package cj.mobile.zy.ad.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cj.mobile.zy.ad.internal.utilities.ViewUtil;

@SuppressLint("AppCompatCustomView")
public class SkipView extends TextView{

    public SkipView(Context context) {
        super(context);
        init(context);
    }

    public SkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Maps text length to the last chosen pixel size, so two texts of equal length share one
     * entry. A value of 0 means not cached, because SparseIntArray.get returns 0 for absent keys.
     */
    private SparseIntArray sizeCache;
    /**
     * Text size in px read in init; passed to the search as its upper end.
     */
    private float originalTextSize;
    /**
     * Passed to the search as its lower end, after truncation to int.
     */
    private float maxTextSize = 20f;
    private int paddingOffset;
    /**
     * Contract used by binarySearchSize: a negative result means the size fits and the search
     * moves up, a positive one means it does not fit and the search moves down, and zero returns
     * that size at once.
     */
    public interface TextFitChecker {
        int compareFit(int size, RectF bounds);
    }
    private int findTextSize(int min, int max, TextFitChecker checker, RectF box) {
        if (!cacheEnabled) return binarySearchSize(min, max, checker, box);

        String text = getText().toString();
        int length = text == null ? 0 : text.length();
        int size = sizeCache.get(length);
        if (size != 0) return size;

        size = binarySearchSize(min, max, checker, box);
        sizeCache.put(length, size);
        return size;
    }
    // Binary search over text sizes using the fit checker
    private static int binarySearchSize(int min, int max, TextFitChecker checker, RectF box) {
        // After a fit, best takes the low end before moving up; after a miss, it takes the new
        // high end. Example with min 20 and max 24: mid 21 fits, so best is 20 and size is 22; mid
        // 22 does not fit, so high and best become 21 and 21 is returned. If max is not above min,
        // the loop never runs and min comes back; if no size fits, best ends at min minus 1.
        int best = min;
        for (int size = min, high = max - 1; size <= high; ) {
            // The unsigned shift halves the sum without turning negative on int overflow.
            int mid = (size + high) >>> 1;
            int comp = checker.compareFit(mid, box);
            if (comp < 0) {
                best = size;
                size = mid + 1;
            } else if (comp > 0) {
                high = mid - 1;
                best = high;
            } else return mid;
        }
        return best;
    }
    /**
     * Stays false until init ends, so any text or size callback that reaches fitText while the
     * TextView constructor runs does nothing.
     */
    private boolean sizingReady;
    /**
     * Scratch rectangle overwritten by every compareFit call.
     */
    private RectF textBounds = new RectF();
    public static RectF getTextBounds(SkipView skipTextView)
    {
        return skipTextView.textBounds;
    }
    private TextPaint textPaint;
    public static TextPaint getTextPaint(SkipView skipTextView)
    {
        return skipTextView.textPaint;
    }
    /**
     * Box the text must fit in; left and top stay 0, and fitText sets right and bottom.
     */
    private RectF measureArea;
    private int availableWidth;
    private boolean cacheEnabled = true;
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Cached sizes were chosen for the old box, so they are cleared before anything is
        // refitted.
        if (sizeCache != null) sizeCache.clear();
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth || height != oldHeight) updateTextSize();
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        updateTextSize();
    }

    private void updateTextSize() {
        fitText(getText().toString());
    }

    private final TextFitChecker fitChecker = new TextFitChecker() {

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public int compareFit(int size, RectF bounds) {
            // Trial sizes go onto textPaint, the copy made in init, so the paint used for drawing
            // is untouched; the last size tried stays on textPaint.
            getTextPaint(SkipView.this).setTextSize(size);
            final String text = getText().toString();
            // Height is one line's font spacing and width is the advance of the whole text,
            // matching the single-line setup in init.
            getTextBounds(SkipView.this).bottom = getTextPaint(SkipView.this).getFontSpacing();
            getTextBounds(SkipView.this).right = getTextPaint(SkipView.this).measureText(text);
            getTextBounds(SkipView.this).offsetTo(0, 0);
            // RectF.contains also needs the outer box to have positive width and height, so a box
            // of zero or less fits no size. Never returns 0.
            if (bounds.contains(getTextBounds(SkipView.this))) return -1;
            else return 1;
        }
    };
    private void applyBackground(Context context, int borderStyle) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#80000000"));//设置背景颜色--半透明的灰色
        switch (borderStyle){
            case 1:
                // Only style 1 adds a 1px stroke; other values leave just the fill.
                bg.setStroke(1, Color.parseColor("#C0C0C0"));//线的宽度和颜色
        }
        bg.setCornerRadius(ViewUtil.dip2px(context, 45));//角度
        this.setBackgroundDrawable(bg);//填 充背景
    }
    private void fitText(String text) {
        if (!sizingReady) return;
        int maxSize = (int) maxTextSize;
        //布局边距的padding加上边框的padding
        int height = getMeasuredHeight() - getCompoundPaddingBottom()
                - getCompoundPaddingTop() - paddingOffset;
        // Width loses a further 8dp on top of the compound padding.
        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft()
                - getCompoundPaddingRight() - ViewUtil.dip2px(getContext(), 8);
        measureArea.right = availableWidth;
        measureArea.bottom = height;
        // Applied in px, so the searched pixel value is used as is, without density scaling.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                findTextSize(maxSize, (int) originalTextSize, fitChecker, measureArea));
    }
    public void init(Context context) {
        setGravity(Gravity.CENTER);
        setLines(1);
        setMaxLines(1);
        setTextColor(Color.WHITE);
        applyBackground(context, 0);
        textPaint = new TextPaint();
        // Copies the paint as styled by the constructor, so measuring starts from the same
        // typeface and flags as the drawn text.
        textPaint.set(getPaint());
        originalTextSize = getTextSize();
        measureArea = new RectF();

        sizeCache = new SparseIntArray();
        // Set only after the cache and box exist, since fitText and findTextSize use both.
        sizingReady = true;
        // Replaces any layout params with wrap-content size, placed at the top-right inside a
        // FrameLayout parent.
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }
}
