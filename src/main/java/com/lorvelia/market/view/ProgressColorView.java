/*
 * Paints a bar of diagonal stripes in two alternating blues, clipped to a rounded outline so it
 * can serve as the moving fill inside ProgressColorAnimView. The stripes are laid out over a
 * square whose side is the measured width, and any part below the view's height falls outside the
 * outline and is clipped away.
 */
package com.lorvelia.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ProgressColorView extends View {

    private int progressColor = 0xFF1F77E2;
    private int progressColor2 = 0xFF4981E4;
    private Paint paint;
    private Paint paint2;
    private RectF rectF;
    public ProgressColorView(Context context) {
        super(context);
        init();
    }

    public ProgressColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ProgressColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    public void init(){
        setWillNotDraw(false);
        paint = new Paint();
        paint2 = new Paint();
        paint.setColor(progressColor);
        paint2.setColor(progressColor2);
        paint.setAntiAlias(true);
        paint2.setAntiAlias(true);
        // The outline is the measured rectangle with a corner radius equal to its height, and
        // clipping to it rounds the bar's ends.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int left = 0;
                int top = 0;
                int right = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                int radius = h;
                outline.setRoundRect(new Rect(left, top, right, h), radius);
            }
        });
        setClipToOutline(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int p = getMeasuredWidth();
        float pd = 20f;
        // Stripe spacing is one twentieth of the width; a 200 px wide view gives g = 10.
        float g = p/pd;
        // Fills the top-left half with nested right triangles whose legs lie on the top and left
        // edges, largest first so each smaller one paints over the inside of the last. The band
        // between legs g*(i-1) and g*i keeps the color of i, using paint for even i and paint2 for
        // odd i.
        for (int i = (int) pd; i>0;  i--) {
            Path path = new Path();
            float hg = g*i;
            // The path starts at the origin, because no moveTo comes before the first lineTo.
            path.lineTo(0,hg);
            path.lineTo(hg,0);
            path.lineTo(0,0);
            path.close();
            if(i%2==0){
                canvas.drawPath(path,paint);
            }else {
                canvas.drawPath(path,paint2);
            }
        }

        // Mirrors this from the corner (p, p) for the lower-right half. Here i = 0 covers the
        // whole half in paint2, so the band next to the diagonal x + y = p follows the top-left's
        // last band, painted with paint, and the alternation goes on without a break.
        for (int i = 0; i<(int)pd;  i++) {
            Path path = new Path();
            float hg = g*i;
            path.moveTo(p,p);
            path.lineTo(p,hg);
            path.lineTo(hg,p);
            path.lineTo(p,p);
            path.close();
            if(i%2!=0){
                canvas.drawPath(path,paint);
            }else {
                canvas.drawPath(path,paint2);
            }
        }
    }


}
