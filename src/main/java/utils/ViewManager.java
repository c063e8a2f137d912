package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import apollo.hos.R;

/**
 * Builds icons with a counter badge from the counter layout (icon, counterValuePanel, count).
 */
public class ViewManager {

    /**
     * The badge is hidden when count is 0.
     */
    public static Drawable buildCounterDrawable(int count, int iconResource, Context context, int layoutResource) {
        View view = LayoutInflater.from(context).inflate(layoutResource, null);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconResource);
        View counterPanel = view.findViewById(R.id.counterValuePanel);
        if (count == 0) {
            counterPanel.setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.count)).setText(String.valueOf(count));
        }

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
