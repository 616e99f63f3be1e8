/*
 * Custom view that draws timed lines centred on the current one. LrcLoader.loadLrc feeds it
 * through setLines, and the play position drives setProgress, which finds the line with
 * LrcLoader.findLine and redraws only when that line changes. onDraw places every line lineHeight
 * apart relative to the current one, skips those off screen, and draws the current one with its
 * own bold, separately sized paint.
 */
package com.prisario.music.model.lrc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.media.mp3.com.R;

import java.util.Collections;
import java.util.List;

/**
 * Shows a song's lyrics with the line of the current position in the middle, highlighted.
 */
public class LrcView extends View {

    /**
     * Starts empty; loadLrc always passes a non-null list.
     */
    private List<LrcLoader.Line> lines = Collections.emptyList();
    // The line of the position; -1 before the first line.
    int current = -1;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint currentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private final String emptyText;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(res.getDimension(R.dimen.lrc_text_size));
        paint.setColor(res.getColor(R.color.lrc_text));
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(res.getDimension(R.dimen.lrc_current_text_size));
        currentPaint.setColor(res.getColor(R.color.lrc_current_text));
        currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        lineHeight = res.getDimension(R.dimen.lrc_line_height);
        emptyText = res.getString(R.string.lrc_empty);
    }

    void setLines(List<LrcLoader.Line> lines) {
        this.lines = lines;
        // A new song's lines start with no line highlighted until the next setProgress.
        current = -1;
        invalidate();
    }

    public boolean hasLrc() {
        return !lines.isEmpty();
    }

    /** Moves to the line of position (ms). */
    public void setProgress(int position) {
        int index = LrcLoader.findLine(lines, position);
        // Skipping the redraw while the index is unchanged avoids one redraw per progress tick
        // within a line.
        if (index != current) {
            current = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The width between the paddings, used as the ellipsize limit.
        float textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (!hasLrc()) {
            canvas.drawText(emptyText, centerX, centerY, paint);
            return;
        }
        // Before the first line, the first line waits in the middle, not highlighted.
        int middle = Math.max(current, 0);
        for (int i = 0; i < lines.size(); i++) {
            float y = centerY + (i - middle) * lineHeight;
            // Lines more than one line height beyond the view are skipped; one spare line on each
            // side still draws so partly visible lines appear.
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            TextPaint p = i == current ? currentPaint : paint;
            // Long lines are cut with an ellipsis, measured with the paint that will draw them.
            CharSequence text = TextUtils.ellipsize(lines.get(i).text, p, textWidth,
                    TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), centerX, y, p);
        }
    }
}
