package d.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for an unidentified hint/guide overlay library (obfuscated; kept under the names the
 * app's files use: overlay d.a.a.a.b_2, builder b_2.a_2, gravity b_2.c_2, dismiss type b_2.b_3,
 * listener b_2.d_2). A small working overlay: a() shows it over the whole Activity, dimming
 * everything but the target view and showing the text in a box centred under the target (above
 * it when there is no room below; in the middle when there is no target). A tap outside the text
 * box dismisses it and hands the target view to the listener.
 */
public class b_2 extends FrameLayout {

    private final View target;
    private final d_2 listener;
    private final TextView message;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Rect targetRect = new Rect();
    private final int margin;

    b_2(Context context, View target, String text, d_2 listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        dimPaint.setColor(0xB3000000);
        framePaint.setColor(Color.YELLOW);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(margin / 4f);
        message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.BLACK);
        message.setBackgroundColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        message.setPadding(margin, margin / 2, margin, margin / 2);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setWillNotDraw(false);
        setClickable(true);
    }

    /** Shows the overlay. */
    public void a() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.a(target);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        message.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - 2 * margin), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int messageWidth = message.getMeasuredWidth();
        int messageHeight = message.getMeasuredHeight();
        int x;
        int y;
        if (target != null) {
            int[] overlayLocation = new int[2];
            int[] targetLocation = new int[2];
            getLocationOnScreen(overlayLocation);
            target.getLocationOnScreen(targetLocation);
            targetRect.set(targetLocation[0] - overlayLocation[0], targetLocation[1] - overlayLocation[1],
                    targetLocation[0] - overlayLocation[0] + target.getWidth(),
                    targetLocation[1] - overlayLocation[1] + target.getHeight());
            x = targetRect.centerX() - messageWidth / 2;
            y = targetRect.bottom + margin;
            if (y + messageHeight > height) {
                y = targetRect.top - margin - messageHeight;
            }
        } else {
            targetRect.setEmpty();
            x = (width - messageWidth) / 2;
            y = (height - messageHeight) / 2;
        }
        x = Math.max(margin, Math.min(x, width - margin - messageWidth));
        y = Math.max(0, Math.min(y, height - messageHeight));
        message.layout(x, y, x + messageWidth, y + messageHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (targetRect.isEmpty()) {
            canvas.drawRect(0, 0, width, height, dimPaint);
            return;
        }
        canvas.drawRect(0, 0, width, targetRect.top, dimPaint);
        canvas.drawRect(0, targetRect.bottom, width, height, dimPaint);
        canvas.drawRect(0, targetRect.top, targetRect.left, targetRect.bottom, dimPaint);
        canvas.drawRect(targetRect.right, targetRect.top, width, targetRect.bottom, dimPaint);
        canvas.drawRect(targetRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Rect box = new Rect();
            message.getHitRect(box);
            if (!box.contains((int) event.getX(), (int) event.getY())) {
                dismiss();
            }
        }
        return true;
    }

    /** Builder: target view a, text b, gravity c, dismiss type d_4, listener e; a() builds. */
    public static class a_2 {

        private final Context context;
        public View a;
        public String b;
        public c_2 c;
        public b_3 d_4;
        public d_2 e;

        public a_2(Context context) {
            this.context = context;
        }

        public b_2 a() {
            return new b_2(context, a, b, e);
        }
    }

    /** Where the text goes: b = centred on the target. */
    public enum c_2 {
        b
    }

    /** What dismisses the overlay: a = a tap outside the text. */
    public enum b_3 {
        a
    }

    /** Told when the overlay is dismissed, with its target view. */
    public interface d_2 {
        void a(View view);
    }
}
