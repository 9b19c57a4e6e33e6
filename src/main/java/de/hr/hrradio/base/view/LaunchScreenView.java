/*
 * Launch screen view whose only behaviour is naming the layout resource that the
 * LayoutRessourceView base class uses; all three constructors just pass through.
 */
package de.hr.hrradio.base.view;

import android.content.Context;
import android.util.AttributeSet;

import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.hrradio.R;

public class LaunchScreenView extends LayoutRessourceView {

	public LaunchScreenView(Context context) {
		super(context);
	}

	public LaunchScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LaunchScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected int getLayoutRessource() {
		return R.layout.activity_launch_screen;
	}


}
