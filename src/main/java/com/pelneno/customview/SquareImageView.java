/*
 * Image view that always measures as a square, with its height forced to whatever width the normal
 * measurement produced.
 */
package com.pelneno.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The standard measurement runs first so that getMeasuredWidth returns this pass's width. The
    // height it computed is then replaced.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Height follows the measured width so the view stays square
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }

}
