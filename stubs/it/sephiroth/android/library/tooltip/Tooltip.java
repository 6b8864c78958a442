package it.sephiroth.android.library.tooltip;

// Replacement doing the real work (the library is not served): after its show delay a Tooltip
// shows its text (in the style given, with an arrow and an overlay on the anchor when asked) in a
// PopupWindow below its anchor. It closes by its ClosePolicy on a touch inside or outside, once
// its activate delay has passed, and after its close time; one Tooltip per id shows at a time.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {
    private static final SparseArray<Tooltip> SHOWING = new SparseArray<>();

    public enum Gravity { BOTTOM }

    private final Builder builder;
    private Context context;
    private PopupWindow popup;
    private Drawable overlay;
    private long shownAt;

    private final Runnable open = new Runnable() {
        @Override
        public void run() {
            open();
        }
    };

    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Tooltip(Builder builder) {
        this.builder = builder;
    }

    public static Tooltip make(Context context, Tooltip tooltip) {
        tooltip.context = context;
        return tooltip;
    }

    public void show() {
        builder.anchor.postDelayed(open, builder.showDelay);
    }

    public void hide() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void open() {
        final View anchor = builder.anchor;
        if (anchor.getWindowToken() == null) {
            return;
        }
        Tooltip showing = SHOWING.get(builder.id);
        if (showing != null) {
            showing.hide();
        }

        // The style gives the text's look (background, colour, padding, size) as the TextView's own style.
        TextView text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new TextView(context, null, 0, builder.styleId)
                : new TextView(new ContextThemeWrapper(context, builder.styleId));
        text.setText(builder.text);
        Drawable background = text.getBackground();
        int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : text.getCurrentTextColor();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        if (builder.arrow) {
            int size = (int) (12 * context.getResources().getDisplayMetrics().density);
            content.addView(new Arrow(context, color), new LinearLayout.LayoutParams(size * 2, size));
        }
        content.addView(text);

        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
                if (!outside && event.getAction() != MotionEvent.ACTION_DOWN
                        || SystemClock.uptimeMillis() - shownAt < builder.activateDelay) {
                    return false;
                }
                ClosePolicy policy = builder.closePolicy;
                if (outside ? policy.outsideClose : policy.insideClose) {
                    hide();
                }
                return outside ? policy.outsideConsume : policy.insideConsume;
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.removeCallbacks(close);
                if (overlay != null) {
                    anchor.getOverlay().remove(overlay);
                }
                if (SHOWING.get(builder.id) == Tooltip.this) {
                    SHOWING.remove(builder.id);
                }
            }
        });

        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup.showAsDropDown(anchor, (anchor.getWidth() - content.getMeasuredWidth()) / 2, 0);
        shownAt = SystemClock.uptimeMillis();
        SHOWING.put(builder.id, this);
        if (builder.closeDelay > 0) {
            anchor.postDelayed(close, builder.closeDelay);
        }
        if (builder.overlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int size = Math.min(anchor.getWidth(), anchor.getHeight());
            overlay = new ShapeDrawable(new OvalShape());
            ((ShapeDrawable) overlay).getPaint().setColor(color);
            overlay.setAlpha(0x60);
            overlay.setBounds((anchor.getWidth() - size) / 2, (anchor.getHeight() - size) / 2,
                    (anchor.getWidth() + size) / 2, (anchor.getHeight() + size) / 2);
            anchor.getOverlay().add(overlay);
        }
    }

    /** The arrow above the text, pointing up at the anchor. */
    private static class Arrow extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Arrow(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public static class ClosePolicy {
        private boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    public static class Builder {
        private final int id;
        private int styleId;
        private View anchor;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeDelay, activateDelay, showDelay;
        private CharSequence text;
        private boolean arrow, overlay;

        public Builder(int id) {
            this.id = id;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        /** Only Gravity.BOTTOM is called: the tooltip shows below the anchor. */
        public Builder anchor(View anchor, Gravity gravity) {
            // The gravity argument is ignored in this stub, so the tooltip always drops below the
            // anchor, unlike the library, which places it on the side of the anchor that the
            // gravity names.
            this.anchor = anchor;
            return this;
        }

        public Builder closePolicy(ClosePolicy closePolicy, long closeDelay) {
            this.closePolicy = closePolicy;
            this.closeDelay = closeDelay;
            return this;
        }

        public Builder activateDelay(long activateDelay) {
            this.activateDelay = activateDelay;
            return this;
        }

        public Builder showDelay(long showDelay) {
            this.showDelay = showDelay;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
