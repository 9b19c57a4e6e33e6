package de.hr.appcommonslibrary.view.util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtil
{
	/**
	 * Gibt eine Snackbar mit dem übergebenen Text aus
	 *
	 * @param view       View
	 * @param text       Text
	 */
	public static void showSnackBar(final View view, final String text)
	{
		final Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
		// The return value is ignored; this call has no effect on what is shown.
		snackbar.getView();
		snackbar.show();
	}

	/**
	 * Zeigt eine Snackbar mit Aktions-Button an und gibt sie zurück
	 *
	 * @param view       View
	 * @param text       Text
	 * @param buttonText Button-Text
	 */
	public static Snackbar showSnackBar(final View view, final String text, final String buttonText, final int icon, final int duration, final View.OnClickListener onClickListener)
	{
		final Snackbar snackbar = Snackbar.make(view, text, duration);
		snackbar.getView();

		if(onClickListener != null){
			snackbar.setAction(buttonText, onClickListener);
		}
		else {
			// A no-op listener is still set so the action button appears even when the caller
			// supplies none, dismissing the snackbar on tap.
			snackbar.setAction(buttonText, new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// do nothing here
				}
			});
		}

		snackbar.show();
		return snackbar;
	}

}
