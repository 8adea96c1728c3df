/*
 * An ImageView that shows a pressed background while it is touched and goes back to the normal
 * background on release or cancel. When the private selected flag is true, it shows the selected
 * background instead and ignores the touch action. touchState is 0 for normal, 1 for pressed and 2
 * once the selected background is shown.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * desc: Class for image views with touch event
 */
public class TouchImageView extends ImageView
{
	private Drawable normalBackground;
	private Drawable pressedBackground;
	private Drawable selectedBackground;
	private boolean selected;
	private int touchState;
	
	public TouchImageView(Context context)
	{
		super(context);
		normalBackground = null;
		pressedBackground = null;
		selectedBackground = null;
		selected = false;
		touchState = 0;
	}

	/**
	 * Called only after the SDK_INT >= JELLY_BEAN check, since setBackground exists only from API
	 * 16.
	 */
	@TargetApi(16)
	private final void applyBackground(Drawable drawable){
		setBackground(drawable);
	}
	
	/**
	 * Applies the drawable at once; the pressed and selected setters only store theirs for
	 * onTouchEvent.
	 */
	public void setNormalBackground(Drawable bg){
		normalBackground = bg;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			applyBackground(normalBackground);
		else
			setBackgroundDrawable(normalBackground);
	}
	
	public void setPressedBackground(Drawable bg){
		pressedBackground = bg;
	}
	
	public void setSelectedBackground(Drawable bg){
		selectedBackground = bg;
	}
	
	/**
	 * Returns true for every event. While selected, the first event shows selectedBackground and
	 * sets touchState 2, so later events do nothing; if selectedBackground is null, touchState
	 * stays as it was. When not selected, DOWN shows the pressed background, and UP or CANCEL
	 * restore the normal one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		if(selected){
			if(touchState != 2){
				if(selectedBackground != null){
					if(selectedBackground != null){
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							applyBackground(selectedBackground);
						else
							setBackgroundDrawable(selectedBackground);
						refreshDrawableState();
					}
					touchState = 2;
				}
			}
		}else{
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				if(pressedBackground != null){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						applyBackground(pressedBackground);
					else
						setBackgroundDrawable(pressedBackground);
					refreshDrawableState();
				}
				touchState = 1;
			}else if(ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP){
				if(normalBackground != null){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						applyBackground(normalBackground);
					else
						setBackgroundDrawable(normalBackground);
					refreshDrawableState();
				}
				touchState = 0;
			}
		}
		
		return true;
	}
}
