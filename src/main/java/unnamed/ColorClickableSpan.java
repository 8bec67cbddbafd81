/*
 * Styles a run of text in a color given as a string, with no underline, and passes clicks on to an
 * optional ClickCallback.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ColorClickableSpan extends ClickableSpan {

    String color;

    public ColorClickableSpan(String color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color string is parsed on every redraw, and a string that Color.parseColor rejects
        // throws IllegalArgumentException here.
        ds.setColor(Color.parseColor(color));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            TextView v = (TextView) widget;
            // Passes the whole text of the clicked TextView, not only the spanned part.
            listener.onTextClick(v.getText().toString());
        }
    }

    public interface ClickCallback {
        void onTextClick(String tag);
    }

    private ClickCallback listener;

    public void setOnClickListener(ClickCallback listener) {
        this.listener = listener;
    }
}
