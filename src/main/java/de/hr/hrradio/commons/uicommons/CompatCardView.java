/*
 * CardView whose three constructors all turn off corner-overlap prevention, so no extra inner
 * padding is added to keep content clear of the rounded corners. setLayoutParams only passes
 * through to CardView.
 */
package de.hr.hrradio.commons.uicommons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

public class CompatCardView extends CardView {

    public CompatCardView(Context context) {
        super(context);
        init();
    }

    public CompatCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompatCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setPreventCornerOverlap(false);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

}
