/*
 * A Button that switches between normal, pressed and disabled background drawables as touches
 * arrive, and on release can run a JavaScript fire call in the WebView it was given. Each
 * background change goes through setBackground on API 16 and up and through setBackgroundDrawable
 * below that. The padding stored by setPaddings is applied again after every background change,
 * because setting a background can replace the view's padding with the drawable's own. touchState
 * and disabled are shared by applyEnabled and onTouchEvent, so they decide together which
 * background a later touch shows.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/*
 * desc: Class for buttons with touch event
 */
public class TouchButton extends Button
{	
	/**
	 * Used only on ACTION_UP to run the fire script, so it must be non-null before a release
	 * reaches a button with a non-empty eventType.
	 */
	public WebView webView;
	private Drawable normalBackground;
	private Drawable pressedBackground;
	private Drawable disabledBackground;
	private boolean disabled;
	/**
	 * 0 means the normal background is shown, 1 means pressed after ACTION_DOWN, and 2 means the
	 * disabled background is already shown, which lets later disabled touches skip redrawing.
	 */
	private int touchState;
	private String objectName;
	private String eventType;
	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	
	public TouchButton(Context context, WebView container)
	{
		super(context);
		
		normalBackground = null;
		pressedBackground = null;
		disabledBackground = null;
		disabled = false;
		touchState = 0;
		objectName = "";
		eventType = "";
		this.webView = container;
		setIncludeFontPadding(false);
	}
	
	/**
	 * setBackground exists only from API 16; every caller checks SDK_INT >= JELLY_BEAN first and
	 * uses setBackgroundDrawable otherwise.
	 */
	@TargetApi(16)
	private final void applyBackground(Drawable drawable){
		setBackground(drawable);
	}
	
	/**
	 * Stores the four values so each later background change can apply them again.
	 */
	public void setPaddings(int left, int top, int right, int bottom)
	{
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	/**
	 * Shows the drawable at once, unlike the pressed and disabled setters, which only store
	 * theirs.
	 */
	public void setNormalBackground(Drawable bg){
		normalBackground = bg;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			applyBackground(normalBackground);
		else
			setBackgroundDrawable(normalBackground);
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	/**
	 * Does nothing unless both the normal and the disabled backgrounds are set; in that case
	 * neither the enabled flag nor the clickable state changes. Enabling shows the normal
	 * background and sets touchState to 0, while disabling shows the disabled background, sets
	 * touchState to 2 and stops clicks.
	 */
	public void applyEnabled(boolean enabled)
	{
		if(normalBackground != null && disabledBackground != null)
		{
			if(enabled)
			{
				disabled = false;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					applyBackground(normalBackground);
				else
					setBackgroundDrawable(normalBackground);
				touchState = 0;
				refreshDrawableState();
				this.setClickable(true);
			}
			else
			{
				disabled = true;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					applyBackground(disabledBackground);
				else
				setBackgroundDrawable(disabledBackground);
				touchState = 2;
				refreshDrawableState();
				this.setClickable(false);
			}
			
			setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			super.setEnabled(enabled);
		}
		
	}
	
	/**
	 * Always returns true and always replaces objectName. eventType changes only when EventName
	 * starts with "touch.button": it becomes EventName if EventHandler equals "on" ignoring case,
	 * and empty otherwise, which stops the fire call. For example, ("btn", "touch.button", "OFF")
	 * clears eventType, while an EventName of "tap" leaves the earlier eventType as it was.
	 */
	public boolean bindTouchEvent(String ObjectName, String EventName, String EventHandler)
	{
		objectName = ObjectName;
		if(EventName.startsWith("touch.button"))
		{
			if(EventHandler.equalsIgnoreCase("on"))
				eventType = EventName;
			else
				eventType = "";
		}

		return true;
	}
	
	public void setPressedBackground(Drawable bg){
		pressedBackground = bg;
	}
	
	public void setDisabledBackground(Drawable bg){
		disabledBackground = bg;
	}
		
	/**
	 * Consumes every event by returning true. When enabled, DOWN shows the pressed background, and
	 * CANCEL or UP restore the normal one; UP also fires the script first. Other actions, such as
	 * ACTION_MOVE, change nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		if(!disabled){
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (pressedBackground != null) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						applyBackground(pressedBackground);
					else
						setBackgroundDrawable(pressedBackground);
					refreshDrawableState();
					setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				touchState = 1;
			}else if(ev.getAction() == MotionEvent.ACTION_CANCEL){
				if(normalBackground != null){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						applyBackground(normalBackground);
					else
						setBackgroundDrawable(normalBackground);
					refreshDrawableState();
					setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				touchState = 0;
			}else if (ev.getAction() == MotionEvent.ACTION_UP){
				if(eventType != "")
					webView.loadUrl("javascript:" + objectName + ".fire({ type: \"" + eventType + "\" })");
				if(normalBackground != null){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						applyBackground(normalBackground);
					else
						setBackgroundDrawable(normalBackground);
					refreshDrawableState();
					setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				touchState = 0;
			}
		}else{
			// The first touch while disabled shows the disabled background, and touchState 2 then
			// makes later touches skip this block.
			if(touchState != 2){
				if(disabledBackground != null){
					if(disabledBackground != null){
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							applyBackground(disabledBackground);
						else
							setBackgroundDrawable(disabledBackground);
						refreshDrawableState();
						setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
					}
					touchState = 2;
				}
			}
		}
		
		return true;
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// Decodes only these three entities, with &amp; handled last, so "&amp;lt;" becomes "&lt;"
		// and not "<".
		String tempText = text.toString();
		if(tempText.contains("&lt;"))
		{
			tempText = tempText.replace("&lt;", "<");
		}
		
		if(tempText.contains("&gt;"))
		{
			tempText = tempText.replace("&gt;", ">");
		}
		
		if(tempText.contains("&amp;"))
		{
			tempText = tempText.replace("&amp;", "&");
		}

		super.setText(tempText, type);
	}
	
}
