/*
 * Keeps native Android views laid over a hybrid activity's web content in step with JSON commands,
 * and answers each command by posting a success or error callback through the WebView. Every
 * element owns two views: the tag view is placed by its padding rectangle and shown for
 * orientation 1, and the data view is placed by its frame rectangle and shown for orientation 2.
 * Changes run as a rebuild: removeContainers sets state to 1 and parks layers in hiddenLayers, the
 * add, reparent, move, change, hide, remove and setItem calls stage work in layers, items and
 * visibleIds, and restoreContainers detaches the parked views, applies the staged items, shows the
 * visible layers and returns state to 0. A failure in a command sets state to -1 and clears
 * everything, after which most commands return at once until removeContainers starts a new
 * rebuild.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.braratra.host.HybridActivity;
import com.braratra.host.HybridActivity.HybridWebView;
import com.lansabex.sdk.core.util.CodeException;
import com.lansabex.sdk.core.util.Logger;

/**
 * The methods below create, attach and change Android views directly, so callers have to run them
 * on the thread that owns the activity's views.
 */
public class UIManager{


	public static int STATE_OFF = 0;
	
	/**
	 * Compared with getUiType: removing a nested container carries grandchildren along only
	 * beneath fixed children, and restoreContainers detaches a child from its parent only when
	 * that parent is fixed.
	 */
	public static int MODE_FIXED = 1;
	public static int MODE_FLOATING = 2;
	
	/**
	 * loadDrawable picks the loader by these prefixes: strings starting with RES_PREFIX are read
	 * from the app's assets under the activity's resource directory, those starting with
	 * FILE_PREFIX from the file system, and any other string yields no drawable.
	 */
	public static String RES_PREFIX = "MDHUIRES://";
	public static String FILE_PREFIX = "file:///";
	
	/**
	 * Every command reply is posted through this view after a cast to HybridWebView, so the view
	 * passed in has to be of that type.
	 */
	public WebView webView = null;
	public Context context = null;
	public Handler handler = null;
	
	/**
	 * The web-content element that restoreContainers last applied; switchView and setItem
	 * reposition the activity's web container from it, and setItem refuses outside a rebuild while
	 * it is null.
	 */
	public UiElement pendingItem = null;
	
	// -1 after an error, 1 while containers are being rebuilt, 0 otherwise
	private int state = 0;
	private TypefaceCache typefaceCache;
	private String assetPath = "";
	
	/**
	 * One map per main-view container, keyed by uiId; addContainer starts each map with its main
	 * view alone, and reparentItem and moveItemToContainer add descendants to the map that holds
	 * their parent. findItem and most lookups search these maps in list order.
	 */
	public ArrayList<HashMap<Integer, UiElement>> layers;
	/**
	 * Maps moved out of layers by removeContainers, removeContainer and hideContainer; their views
	 * stay attached until restoreContainers or clearAll detaches them.
	 */
	public ArrayList<HashMap<Integer, UiElement>> hiddenLayers;
	/**
	 * Ids of containers added without the hidden flag during a rebuild; restoreContainers shows
	 * the main view of each layer that holds one of them, then empties the list.
	 */
	public ArrayList<Integer> visibleIds;
	/**
	 * Elements staged during a rebuild that are not yet in a layer: nested containers and items
	 * waiting to be placed, changed copies from changeItem, and at most one web-content element
	 * from setItem.
	 */
	public ArrayList<UiElement> items;
	
	/**
	 * Starts with no layers, nothing staged and state 0. The context is later cast to
	 * HybridActivity for orientation, root layout, web container and resource directory lookups,
	 * so it has to be that activity.
	 */
	public UIManager(Context context, WebView webView, Handler handler){
		this.webView = webView;
		this.context = context;
		this.handler = handler;
		
		layers = new ArrayList<HashMap<Integer, UiElement>>();
		hiddenLayers = new ArrayList<HashMap<Integer, UiElement>>();
		visibleIds = new ArrayList<Integer>();
		items = new ArrayList<UiElement>();
		typefaceCache = new TypefaceCache();
	}
	
	/**
	 * Callers that pass a non-positive orientation to the apply and layout methods end up here.
	 * Any rotation value outside the four Surface constants yields -1, and a Context that is not a
	 * HybridActivity makes the first cast throw ClassCastException.
	 */
	public static int getOrientation(Context context) {

		boolean isTablet = ((HybridActivity)context).isTablet();		
		int orientation = -1;

		// Returns 1 or 2 depending on the rotation; tablets use the opposite mapping
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
			orientation = isTablet ? 2 : 1;
			
		} else if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
			orientation = isTablet ? 1 : 2;
		} else {
			orientation = -1;
		}

		Logger.logDebug("UIMgr getRotion : " + orientation);
		return orientation;
	}	
	
	/**
	 * Kept in its own method marked for API 16 so View.setBackground is reached only behind the
	 * JELLY_BEAN checks below; older releases go through setBackgroundDrawable instead.
	 */
	@TargetApi(16)
	private final void setBackground(View view, Drawable drawable){	
		view.setBackground(drawable);
	}

	/**
	 * Moves every direct child of itemId from oldLayer to newLayer, and recurses only into
	 * children whose uiType is MODE_FIXED. Example: with 7 a fixed child of 5 and 9 a child of 7,
	 * a call for 5 moves 7, recurses to move 9, then removes 7; when the outer loop later reaches
	 * 9, its parent is 7, not 5, so it is skipped.
	 */
	private final void moveToLayer(HashMap<Integer, UiElement> oldLayer, HashMap<Integer, UiElement> newLayer, int itemId){
		// Iterates a snapshot of oldLayer because both this loop and the recursive call remove
		// entries from it, which would otherwise break a live iteration; entries already moved by
		// a deeper call can be seen again, where the put and remove repeat harmlessly.
		for(Map.Entry<Integer, UiElement> entry : new HashMap<Integer, UiElement>(oldLayer).entrySet()){
			UiElement item = entry.getValue();
			if(item.getParentUiId() == itemId){
				newLayer.put(item.getUiId(), item);
				if(item.getUiType() == MODE_FIXED){
					moveToLayer(oldLayer, newLayer, item.getUiId());
				}
				oldLayer.remove(item.getUiId());
			}
		}
	}
	
	/**
	 * Applies the element's properties to both button views: the tag view first with the padding
	 * rectangle, then the data view with the frame rectangle. Both views must already be attached
	 * to a parent, because the layout-param copy reads getLayoutParams(), which a view only has
	 * once added.
	 */
	private final boolean applyButton(UiElement element, int currentOrientation){

		TouchButton button = (TouchButton)element.getTag();
		
		int left = element.padding.originX;
		int top = element.padding.originY;
		int width = element.padding.width;
		int height = element.padding.height;	
		
		// A new RelativeLayout.LayoutParams is built from the current one, then its left and top
		// margins and size are overwritten from the rectangle, so position is expressed as margins
		// inside the parent container.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(button.getLayoutParams());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.width = width;
		layoutParams.height = height;
		
		button.setLayoutParams(layoutParams);
		button.setPaddings(element.paddingLeft, element.paddingTop, element.paddingRight, element.paddingBottom);
		
		// A background image takes precedence; the colour is used only when no image string is
		// given, so an image that fails to load leaves the background unchanged.
		if(element.bgImage != ""){
			Drawable drawable = loadDrawable(element.bgImage);
			if(drawable != null){
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			    	setBackground(button, drawable);
			    } else {
			    	button.setBackgroundDrawable(drawable);
			    }
			}
		}else if(element.bgColor != ""){
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse; that
			// propagates out of applyView to the calling command's generic catch, which answers
			// -10099 and clears everything.
			button.setBackgroundColor(Color.parseColor(element.bgColor));
		}
		
		if(element.text != ""){
			button.setText(element.text);
		}
		
		// Only left, center and right, in any case, change the gravity; any other value leaves the
		// current gravity as it is.
		if(element.textAlignment != ""){
			if(element.textAlignment.equalsIgnoreCase("left")){
				button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}else if(element.textAlignment.equalsIgnoreCase("center")){
				button.setGravity(Gravity.CENTER);
			}else if(element.textAlignment.equalsIgnoreCase("right")){
				button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
		}
		
		// Each state image is loaded separately, and a missing or unloadable one leaves that
		// state's previous background untouched.
		if(element.btnImgNormal != ""){
			Drawable drawable = loadDrawable(element.btnImgNormal);
			if(drawable != null){
				button.setNormalBackground(drawable);
			}
		}
		
		if(element.btnImgFocused != ""){
			Drawable drawable = loadDrawable(element.btnImgFocused);
			if(drawable != null){
				button.setPressedBackground(drawable);
			}
		}
		
		if(element.btnImgDisabled != ""){
			Drawable drawable = loadDrawable(element.btnImgDisabled);
			if(drawable != null){
				button.setDisabledBackground(drawable);
			}
		}
		
		// Zero or negative sizes leave the current size; setTextSize(float) takes the value in
		// scaled pixels.
		if(element.fontSize > 0){
			button.setTextSize(element.fontSize);
		}
		
		if(element.fontColor != ""){
			button.setTextColor(Color.parseColor(element.fontColor));
		}

		// Italic alone maps to NORMAL: bold and italic give BOLD_ITALIC, bold alone gives BOLD,
		// anything else NORMAL. The style is used only with fontName; a typeface loaded from
		// fontPath is applied as the asset defines it.
		int fontStyle = (element.bold && element.italic) ? Typeface.BOLD_ITALIC :  
			(element.bold && !element.italic)? Typeface.BOLD : Typeface.NORMAL;
		
		// A non-empty fontPath wins and is read from assets through the cache; otherwise a
		// non-empty fontName is looked up as a family with the computed style, and a failure there
		// is only logged.
		if(element.fontPath == null || element.fontPath.equalsIgnoreCase("")){
			if(element.fontName != null && !element.fontName.equalsIgnoreCase("")){
				try{
					Typeface defaultTypeface = Typeface.create(element.fontName, fontStyle);
					button.setTypeface(defaultTypeface);
				}catch(Exception e){
					Logger.logDebug("changeButtonInfo error : " + e);
				}
			}
		}else{
			Typeface currentTypeface = typefaceCache.getTypeface(context, element.fontPath);
			if(currentTypeface != null){
				button.setTypeface(currentTypeface);
			}
		}
		
		
		// Underline replaces the paint flags with the underline flag alone, and strikethrough is
		// then added to the current flags, so both can be set together.
		if(element.underline){
			button.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		
		if(element.strikethrough){
			button.setPaintFlags(button.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}		
		
		if(element.isDisabled()){
			button.applyEnabled(false);
		}else{
			button.applyEnabled(true);
		}
		
		// INVISIBLE keeps the view's space in its parent; VISIBLE here applies to both views, and
		// which one the user sees is decided by the parent container's views, which show one
		// orientation at a time.
		if(element.isHidden()){
			button.setVisibility(View.INVISIBLE);
		}else{
			button.setVisibility(View.VISIBLE);
			button.invalidate();
		}
		
		
		
		// Second pass: the data view gets the same properties, placed by the frame rectangle, the
		// one shown for orientation 2.
		TouchButton buttonView = (TouchButton)element.getData();
		
		int left2 = element.frame.originX;
		int top2= element.frame.originY;
		int width2 = element.frame.width;
		int height2 = element.frame.height;
		
		layoutParams = new RelativeLayout.LayoutParams(buttonView.getLayoutParams());
		layoutParams.leftMargin = left2;
		layoutParams.topMargin = top2;
		layoutParams.width = width2;
		layoutParams.height = height2;		
		
		buttonView.setLayoutParams(layoutParams);
		buttonView.setPaddings(element.paddingLeft, element.paddingTop, element.paddingRight, element.paddingBottom);
		
		if(element.bgImage != ""){
			Drawable drawable = loadDrawable(element.bgImage);
			if(drawable != null){
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			    	setBackground(buttonView, drawable);
			    } else {
			    	buttonView.setBackgroundDrawable(drawable);
			    }
			}
		}else if(element.bgColor != ""){
			buttonView.setBackgroundColor(Color.parseColor(element.bgColor));
		}
		
		if(element.text != ""){
			buttonView.setText(element.text);
		}
		
		if(element.textAlignment != ""){
			if(element.textAlignment.equalsIgnoreCase("left")){
				buttonView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}else if(element.textAlignment.equalsIgnoreCase("center")){
				buttonView.setGravity(Gravity.CENTER);
			}else if(element.textAlignment.equalsIgnoreCase("right")){
				buttonView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
		}
		
		if(element.btnImgNormal != ""){
			Drawable drawable = loadDrawable(element.btnImgNormal);
			if(drawable != null){
				buttonView.setNormalBackground(drawable);
			}
		}
		
		if(element.btnImgFocused != ""){
			Drawable drawable = loadDrawable(element.btnImgFocused);
			if(drawable != null){
				buttonView.setPressedBackground(drawable);
			}
		}
		
		if(element.btnImgDisabled != ""){
			Drawable drawable = loadDrawable(element.btnImgDisabled);
			if(drawable != null){
				buttonView.setDisabledBackground(drawable);
			}
		}
		
		if(element.fontSize > 0){
			buttonView.setTextSize(element.fontSize);
		}
		
		if(element.fontColor != ""){
			buttonView.setTextColor(Color.parseColor(element.fontColor));
		}
		
		fontStyle = (element.bold && element.italic) ? Typeface.BOLD_ITALIC :  
			(element.bold && !element.italic)? Typeface.BOLD : Typeface.NORMAL;
			
		if(element.fontPath == null || element.fontPath.equalsIgnoreCase("")){
			if(element.fontName != null && !element.fontName.equalsIgnoreCase("")){
				try{
					Typeface defaultTypeface = Typeface.create(element.fontName, fontStyle);
					buttonView.setTypeface(defaultTypeface);
				}catch(Exception e){
					Logger.logDebug("changeButtonInfo error : " + e);
				}
			}
		}else{
			Typeface currentTypeface = typefaceCache.getTypeface(context, element.fontPath);
			if(currentTypeface != null){
				buttonView.setTypeface(currentTypeface);
			}
		}
		
		
		if(element.underline){
			buttonView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		
		if(element.strikethrough){
			buttonView.setPaintFlags(buttonView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}		
		
		if(element.isDisabled()){
			buttonView.applyEnabled(false);
		}else{
			buttonView.applyEnabled(true);
		}
		
		if(element.isHidden()){
			buttonView.setVisibility(View.INVISIBLE);
		}else{
			buttonView.setVisibility(View.VISIBLE);
			buttonView.invalidate();
		}		
		
		return true;
	}

	/**
	 * Dispatches on component type: 11 buttons, 12 labels, 13 image buttons, and every other value
	 * is treated as a container. An orientation of 0 or less is resolved from the display first.
	 * Every apply method returns true whenever it returns, so failures arrive as exceptions.
	 */
	private final boolean applyView(UiElement element, int currentOrientation, boolean changeInfo){
		boolean result = false;
		int orientation = currentOrientation;
		
		int compType = element.getCompType();
		if(orientation <= 0){
			orientation = UIManager.getOrientation(context);
		}
		switch(compType){
		case 11:
			result = applyButton(element, orientation);
			break;
		case 12:
			result = applyLabel(element, orientation);
			break;
		case 13:
			result = applyImageButton(element, orientation);
			break;
		default:
			result = applyLayout(element, orientation, changeInfo);
			break;
		}
		return result;
	}
	
	/**
	 * Reads a bitmap from the file system and wraps it through NinePatchFactory. Only the
	 * missing-file CodeException is caught here and turned into a null result; other exceptions
	 * reach the caller.
	 */
	private final Drawable loadFileDrawable(String resUrl){
		Drawable drawable = null;
		
		
		int fidx = resUrl.lastIndexOf(".");
		if(( resUrl.length() - fidx ) > 5){
			String pngUrl = resUrl + ".png";
		}			
		// Drops the prefix but keeps its last slash as the root of an absolute path: with the
		// eight-character FILE_PREFIX, FILE_PREFIX + "sdcard/a.png" becomes "/sdcard/a.png".
		String fileName = resUrl.substring(FILE_PREFIX.length() - 1);
		
		try{
			File file = new File(fileName);
			if(!file.exists()) throw new CodeException(-10400);
			
	        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
	        NinePatchFactory factory = new NinePatchFactory();
	        drawable = factory.createDrawable(bitmap, context);			
		}catch(CodeException e){
			Logger.logDebug("File path is incorrect. File is not exist : " + resUrl);
		}
		return drawable;
	}

	/**
	 * Searches only the live layers, not hiddenLayers or items, and returns the first match in
	 * list order, or null.
	 */
	private final UiElement findItem(int uiId){
		for(int i = 0; i < layers.size(); i++){
			HashMap<Integer, UiElement> layer =  layers.get(i);
			UiElement item = layer.get(uiId);
			if(item != null){
				return item;
			}
		}
		return null;
	}
	
	
	/**
	 * Applies label properties to both label views like applyButton does, with plain setPadding
	 * and without state images or enabled state. The views must already be attached to a parent
	 * for the layout-param copy.
	 */
	private final boolean applyLabel(UiElement element, int currentOrientation){
		LabelView label = (LabelView)element.getTag();
		
		int left = element.padding.originX;
		int top = element.padding.originY;
		int width = element.padding.width;
		int height = element.padding.height;	
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(label.getLayoutParams());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.width = width;
		layoutParams.height = height;
		
		label.setLayoutParams(layoutParams);
		label.setPadding(element.paddingLeft, element.paddingTop, element.paddingRight, element.paddingBottom);
		
		// On the tag view the colour is applied first whenever given, so if bgImage is also given
		// but fails to load, the colour stays in place.
		if(element.bgColor != ""){
			label.setBackgroundColor(Color.parseColor(element.bgColor));
		}
		
		if(element.bgImage != ""){
			Drawable drawable = loadDrawable(element.bgImage);
			if(drawable != null){
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			    	setBackground(label, drawable);
			    } else {
			    	label.setBackgroundDrawable(drawable);
			    }
			}
		}else if(element.bgColor != ""){
			label.setBackgroundColor(Color.parseColor(element.bgColor));
		}
		
		if(element.text != ""){
			label.setText(element.text);
		}
		
		if(element.textAlignment != ""){
			if(element.textAlignment.equalsIgnoreCase("left")){
				label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}else if(element.textAlignment.equalsIgnoreCase("center")){
				label.setGravity(Gravity.CENTER);
			}else if(element.textAlignment.equalsIgnoreCase("right")){
				label.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
		}
		
		if(element.fontSize > 0){
			label.setTextSize(element.fontSize);
		}
		
		if(element.fontColor != ""){
			label.setTextColor(Color.parseColor(element.fontColor));
		}
		
		int fontStyle = (element.bold && element.italic) ? Typeface.BOLD_ITALIC :  
			(element.bold && !element.italic)? Typeface.BOLD : Typeface.NORMAL;
		
		if(element.fontPath == null || element.fontPath.equalsIgnoreCase("")){
			if(element.fontName != null && !element.fontName.equalsIgnoreCase("")){
				try{
					Typeface defaultTypeface = Typeface.create(element.fontName, fontStyle);
					label.setTypeface(defaultTypeface);
				}catch(Exception e){
					Logger.logDebug("changeLabelInfo error : " + e);
				}
			}
		}else{
			Typeface currentTypeface = typefaceCache.getTypeface(context, element.fontPath);
			if(currentTypeface != null){
				label.setTypeface(currentTypeface);
			}			
		}
		
		if(element.underline){
			label.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		
		if(element.strikethrough){
			label.setPaintFlags(label.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}		
		
		if(element.isHidden()){
			label.setVisibility(View.INVISIBLE);
		}else{
			label.setVisibility(View.VISIBLE);
			label.invalidate();
		}
		
		// On the data view the colour is applied only when no bgImage string is given, as for
		// buttons.
		LabelView labelView = (LabelView)element.getData();
		
		left = element.frame.originX;
		top= element.frame.originY;
		width = element.frame.width;
		height = element.frame.height;
		
		layoutParams = new RelativeLayout.LayoutParams(labelView.getLayoutParams());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.width = width;
		layoutParams.height = height;		
		
		labelView.setLayoutParams(layoutParams);
		labelView.setPadding(element.paddingLeft, element.paddingTop, element.paddingRight, element.paddingBottom);
		
		if(element.bgImage != ""){
			Drawable drawable = loadDrawable(element.bgImage);
			if(drawable != null){
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			    	setBackground(labelView, drawable);
			    } else {
			    	labelView.setBackgroundDrawable(drawable);
			    }
			}
		}else if(element.bgColor != ""){
			labelView.setBackgroundColor(Color.parseColor(element.bgColor));
		}
		
		if(element.text != ""){
			labelView.setText(element.text);
		}
		
		if(element.textAlignment != ""){
			if(element.textAlignment.equalsIgnoreCase("left")){
				labelView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}else if(element.textAlignment.equalsIgnoreCase("center")){
				labelView.setGravity(Gravity.CENTER);
			}else if(element.textAlignment.equalsIgnoreCase("right")){
				labelView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
		}
		
		if(element.fontSize > 0){
			labelView.setTextSize(element.fontSize);
		}
		
		if(element.fontColor != ""){
			labelView.setTextColor(Color.parseColor(element.fontColor));
		}
		
		fontStyle = (element.bold && element.italic) ? Typeface.BOLD_ITALIC :  
			(element.bold && !element.italic)? Typeface.BOLD : Typeface.NORMAL;
				
		if(element.fontPath == null || element.fontPath.equalsIgnoreCase("")){
			if(element.fontName != null && !element.fontName.equalsIgnoreCase("")){
				try{
					Typeface defaultTypeface = Typeface.create(element.fontName, fontStyle);
					labelView.setTypeface(defaultTypeface);
				}catch(Exception e){
					Logger.logDebug("changeLabelInfo error : " + e);
				}
			}
		}else{
			Typeface currentTypeface = typefaceCache.getTypeface(context, element.fontPath);
			if(currentTypeface != null){
				labelView.setTypeface(currentTypeface);
			}
		}		
		
		if(element.underline){
			labelView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		
		if(element.strikethrough){
			labelView.setPaintFlags(labelView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}		
		
		if(element.isHidden()){
			labelView.setVisibility(View.INVISIBLE);
		}else{
			labelView.setVisibility(View.VISIBLE);
			labelView.invalidate();
		}		
		return true;
	}
	
	/**
	 * Web-content elements only move the activity's web container. For containers, both
	 * RelativeLayout views are placed and given their background; with changeInfo false, as from
	 * addContainer, reparentItem and restoreContainers, a non-hidden container's visibility is
	 * left alone, and with changeInfo true, as from changeItem outside a rebuild, the orientation
	 * picks which view shows.
	 */
	@TargetApi(16)
	private final boolean applyLayout(UiElement element, int currentOrientation, boolean changeInfo){
		if(element.isWebContent()){
			updateLayout(element, currentOrientation);
			return true;
		}
		int orientation = currentOrientation;
		if(orientation < 0){
			orientation = UIManager.getOrientation(context);
		}
		
		int left = element.padding.originX;
		int top = element.padding.originY;
		int width = element.padding.width;
		int height = element.padding.height;
		
		RelativeLayout layout = (RelativeLayout) element.getTag();
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layout.getLayoutParams());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.width = width;
		layoutParams.height = height;
		
		layout.setLayoutParams(layoutParams);
		
		if(element.bgImage != ""){
			Drawable drawable = loadDrawable(element.bgImage);
			
			if(drawable != null){
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			    	setBackground(layout, drawable);
			    } else {
			    	layout.setBackgroundDrawable(drawable);
			    }
			}
		}else if(element.bgColor != ""){
			layout.setBackgroundColor(Color.parseColor(element.bgColor));
		}
		// Hidden always wins. Otherwise, with changeInfo, the tag view shows only for orientation
		// 1 and the data view below only for orientation 2.
		if(element.isHidden()){
			layout.setVisibility(View.INVISIBLE);
		}else{
			if(changeInfo){
				if(orientation == 1){
					layout.setVisibility(View.VISIBLE);
					layout.invalidate();
				}else{
					layout.setVisibility(View.INVISIBLE);
				}
			}
		}

			
		
		RelativeLayout layout2 = (RelativeLayout)element.getData();
		
		left = element.frame.originX;
		top= element.frame.originY;
		width = element.frame.width;
		height = element.frame.height;
		
		layoutParams = new RelativeLayout.LayoutParams(layout2.getLayoutParams());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.width = width;
		layoutParams.height = height;	
		
		layout2.setLayoutParams(layoutParams);
		
		if(element.bgImage != ""){
			Drawable drawable = loadDrawable(element.bgImage);
			
			if(drawable != null){
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			    	setBackground(layout2, drawable);
			    } else {
			    	layout2.setBackgroundDrawable(drawable);
			    }
			}
		}else if(element.bgColor != ""){
			layout2.setBackgroundColor(Color.parseColor(element.bgColor));
		}
		
		if(element.isHidden()){
			layout2.setVisibility(View.INVISIBLE);
		}else{
			if(changeInfo){
				if(orientation == 2){
					layout2.setVisibility(View.VISIBLE);
					layout2.invalidate();
				}else{
					layout2.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Reads an image from the app's assets under the activity's resource directory and wraps it
	 * through NinePatchFactory; any exception while opening or decoding is logged and yields null.
	 */
	private final Drawable loadAssetDrawable(String resUrl){
		Drawable drawable = null;
		
		int fidx = resUrl.lastIndexOf(".");
		if(( resUrl.length() - fidx ) > 5){
			String pngUrl = resUrl + ".png";
		}		
		
		// Example: RES_PREFIX + "img/bar.png" leaves "img/bar.png", which is then resolved against
		// the resource directory.
		String path = resUrl.substring(RES_PREFIX.length());
		// The directory is fetched from the activity on first use and reused afterwards.
		if(assetPath.equals("")){
			assetPath = ((HybridActivity)context).getResourceDir();
		}
		
		String layoutPath = assetPath;
		// Appends a slash when the path does not end with one: "www/res" has length 7 and its last
		// slash at 3, so 4 differs from 7 and "/" is added; "www/res/" gives 8 and 8, so it is
		// kept.
		if((layoutPath.length() != layoutPath.lastIndexOf("/") + 1)){
			layoutPath = layoutPath + "/";
		}
		AssetManager assetManager = context.getAssets();
		try{

			InputStream in = assetManager.open(layoutPath + path, android.content.res.AssetManager.ACCESS_BUFFER);
			if(in != null){
				Bitmap bitmap = BitmapFactory.decodeStream(in);			
				NinePatchFactory factory = new NinePatchFactory();
				drawable = factory.createDrawable(bitmap, context);
			}
		}catch(Exception e){
			Logger.logDebug("Asset file is not exist : " + resUrl);
		}
		return drawable;
	}
	
	/**
	 * Applies the element's properties to both image-button views, tag view with the padding
	 * rectangle and data view with the frame rectangle; both must already be attached to a parent.
	 */
	private final boolean applyImageButton(UiElement element, int currentOrientation){
		
		TouchImageView ivButton = (TouchImageView)element.getTag();
		
		int left = element.padding.originX;
		int top = element.padding.originY;
		int width = element.padding.width;
		int height = element.padding.height;	
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ivButton.getLayoutParams());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.width = width;
		layoutParams.height = height;
		
		ivButton.setLayoutParams(layoutParams);
		
		if(element.bgImage != ""){
			Drawable drawable = loadDrawable(element.bgImage);
			if(drawable != null){
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			    	setBackground(ivButton, drawable);
			    } else {
			    	ivButton.setBackgroundDrawable(drawable);
			    }
			}
		}else if(element.bgColor != ""){
			ivButton.setBackgroundColor(Color.parseColor(element.bgColor));
		}
		
		if(element.btnImgNormal != ""){
			Drawable drawable = loadDrawable(element.btnImgNormal);
			if(drawable != null){
				ivButton.setNormalBackground(drawable);
			}
		}
		
		if(element.btnImgFocused != ""){
			Drawable drawable = loadDrawable(element.btnImgFocused);
			if(drawable != null){
				ivButton.setPressedBackground(drawable);
			}
		}
		
		if(element.btnImgDisabled != ""){
			Drawable drawable = loadDrawable(element.btnImgDisabled);
			if(drawable != null){
				// On image buttons the btnImgDisabled image is installed as the selected-state
				// background, where text buttons use it for the disabled state.
				ivButton.setSelectedBackground(drawable);
			}
		}
		
		if(element.isHidden()){
			ivButton.setVisibility(View.INVISIBLE);
		}else{
			ivButton.setVisibility(View.VISIBLE);
			ivButton.invalidate();
		}
		
		TouchImageView images = (TouchImageView)element.getData();
		
		left = element.frame.originX;
		top = element.frame.originY;
		width = element.frame.width;
		height = element.frame.height;
		
		layoutParams = new RelativeLayout.LayoutParams(images.getLayoutParams());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.width = width;
		layoutParams.height = height;
		
		images.setLayoutParams(layoutParams);
		
		if(element.bgImage != ""){
			Drawable drawable = loadDrawable(element.bgImage);
			if(drawable != null){
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			    	setBackground(images, drawable);
			    } else {
			    	images.setBackgroundDrawable(drawable);
			    }
			}
		}else if(element.bgColor != ""){
			images.setBackgroundColor(Color.parseColor(element.bgColor));
		}
		
		if(element.btnImgNormal != ""){
			Drawable drawable = loadDrawable(element.btnImgNormal);
			if(drawable != null){
				images.setNormalBackground(drawable);
			}
		}
		
		if(element.btnImgFocused != ""){
			Drawable drawable = loadDrawable(element.btnImgFocused);
			if(drawable != null){
				images.setPressedBackground(drawable);
			}
		}
		
		if(element.btnImgDisabled != ""){
			Drawable drawable = loadDrawable(element.btnImgDisabled);
			if(drawable != null){
				images.setSelectedBackground(drawable);
			}
		}
		
		if(element.isHidden()){
			images.setVisibility(View.INVISIBLE);
		}else{
			images.setVisibility(View.VISIBLE);
			images.invalidate();
		}
		
		return true;
	}

	/**
	 * Positions the activity's web container rather than any element view: orientation 1 uses the
	 * padding rectangle, any other value the frame rectangle, and a negative value is first
	 * resolved from the display.
	 */
	private final boolean updateLayout(UiElement element, int orientation){
		int currentOrientation = orientation;
		if(currentOrientation < 0){
			currentOrientation = UIManager.getOrientation(context);
		}
		
		
		RelativeLayout layout = ((HybridActivity)context).getWebContainer();
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layout.getLayoutParams());
 
		if(currentOrientation == 1){
			layoutParams.leftMargin = element.padding.originX;
			layoutParams.topMargin = element.padding.originY;
			layoutParams.height = element.padding.height;			
			layoutParams.width = element.padding.width;
		}else{
			layoutParams.leftMargin = element.frame.originX;
			layoutParams.topMargin = element.frame.originY;
			layoutParams.height = element.frame.height;			
			layoutParams.width = element.frame.width;
		}
		
		layout.setLayoutParams(layoutParams);
		layout.invalidate();
		return true;
	}
	
	/**
	 * Null or empty strings and strings with neither prefix give null, so callers keep their
	 * current background in those cases.
	 */
	public Drawable loadDrawable(String resUrl){
		if(resUrl == null || resUrl.equals("")){
			return null;
		}
		
		Drawable drawable = null;
		
		if(resUrl.startsWith(RES_PREFIX)){
			drawable = loadAssetDrawable(resUrl);
		}else if(resUrl.startsWith(FILE_PREFIX)){
			drawable = loadFileDrawable(resUrl);
		}
		
		return drawable;
	}
	
	/**
	 * Detaches and releases all views, empties the typeface cache and drops the context and
	 * WebView references; nothing here resets the lists or state for reuse.
	 */
	public void destroy(){
		clearAll();
		typefaceCache.clearCache();
		webView = null;
		context = null;
	}
	
	/**
	 * Flips each layer's main view between its two views: mode 1 shows the tag view and hides the
	 * data view, any other mode except -1 does the reverse. Ignored after an error.
	 */
	public void switchView(int mode){
		if(mode == -1) return;
		if(state == -1) return;
		
		for(int i = 0; i < layers.size(); i++){
			HashMap<Integer, UiElement> layer =  layers.get(i);
			for(Map.Entry<Integer, UiElement> entry : layer.entrySet()){
				UiElement item = entry.getValue();
				
				// Only the first entry that reports itself as a main view is switched per layer;
				// nested views follow because they sit inside it.
				if(!item.isMainView()){
					continue;
				}
				
				if(mode == 1){
					((View) item.getData()).setVisibility(View.INVISIBLE);
					((View) item.getTag()).setVisibility(View.VISIBLE);
				}else{
					((View) item.getData()).setVisibility(View.VISIBLE);
					((View) item.getTag()).setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
		
		// The web container is repositioned with the same mode used as orientation, so it uses the
		// padding rectangle for mode 1 and the frame rectangle otherwise.
		if(pendingItem != null){
			updateLayout(pendingItem, mode);
		}
	}

	/**
	 * Starts a rebuild by setting state to 1, even after an error, then either parks every layer
	 * or removes the listed containers one by one, and finally drops staged items and visible ids.
	 * Missing or "undefined" params answer -10001; a JSON parse failure answers -10002.
	 */
	public void removeContainers(String callbackId, final String params){
		state = 1;
		try{
			if(params != "" && !params.equals("undefined")){
	            JSONObject json = (JSONObject)new JSONTokener(params).nextValue();
	            
	            // The value is read as a string and parsed with Boolean.parseBoolean, so only
	            // "true" in any case selects removeAll; "yes" or "1" count as false.
	            boolean removeAll = (json.has("removeAll")) ? Boolean.parseBoolean(json.getString("removeAll")) : false;
	            if(removeAll){
	            	// Walking from the end lets remove(i) run without shifting the indexes still
	            	// to visit; hiddenLayers receives the layers in reverse order.
	            	for (int i = layers.size() - 1; i >= 0; i--){

	            		HashMap<Integer, UiElement> layer =  layers.get(i);
    					hiddenLayers.add(layer);
    					layers.remove(i);    					
	            	
	            	}
	            }else{

			        if( json.has("containers") )
			        {
			            JSONArray jsonArray = json.getJSONArray("containers");
			            int length = jsonArray.length();
			            for (int i = 0; i < length; i++) {
			                // Each id goes through removeContainer with an empty callback id, so
			                // it posts nothing and returns a code; the first non-zero code aborts
			                // the loop, and containers already moved stay parked until the catch
			                // clears everything.
			                int result = removeContainer( "",  "{\"uiId\":" + jsonArray.getInt(i) + "}");
			                if(result != 0){
			                	throw new CodeException(result);
			                }
			            }
			        }
		       	
	            }
			}else{
				throw new CodeException(-10001);
			}
			
			// Staged elements from an earlier rebuild lose their view references here; their views
			// were never placed in a layer by this manager.
			for(int i = items.size() - 1; i >= 0; i--){
				UiElement item = items.get(i);
				
				item.setData(null);
				item.setTag(null);
				items.remove(i);
			}
			items.clear();
			visibleIds.clear();
			
			((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));
		}catch(final CodeException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(e.getCode())));
			Logger.logException(e);
		}catch(final JSONException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10002)));
			Logger.logException(e);
		}catch(final Exception e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10099)));
			Logger.logException(e);
		}
	}

	/**
	 * Binds a touch listener to both views of a button found by the number after the last dot in
	 * hItemSb, searching the live layers and then the staged items. Example: "a.b.17" targets uiId
	 * 17; a string without a dot is parsed whole. There is no try block, so a suffix that is not a
	 * number throws NumberFormatException to the caller.
	 */
	public boolean setCustomListener(String callbackId, String type, String hItemSb, String listener){
		boolean flag = false;

				Logger.logDebug("MotionEvent.ACTION_setCustomListener : " + hItemSb);		
				int keyIdx = hItemSb.lastIndexOf(".");
				int hIdx = Integer.parseInt(hItemSb.substring(keyIdx + 1));

				for(int i = 0; i < layers.size(); i++){
					HashMap<Integer, UiElement> layer =  layers.get(i);
					// When the id is in a layer but is not a button, the search still stops here
					// and continues in the staged items.
					if(layer.containsKey(hIdx)){
						Logger.logDebug("MotionEvent.ACTION_UP1 : " + hItemSb);
						UiElement item = layer.get(hIdx);
						if(item.compType == 11){
							((TouchButton)item.getData()).bindTouchEvent(type, hItemSb, listener);
							((TouchButton)item.getTag()).bindTouchEvent(type, hItemSb, listener);
							Logger.logDebug("MotionEvent.ACTION_UP2 : " + hItemSb);
							flag = true;
						}
						break;
					}
				}
				if(flag == true){
					((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));
					return true;
				}

				for(int i = 0; i < items.size(); i++){
					UiElement item = items.get(i);
					if(item.getUiId() == hIdx){
						Logger.logDebug("MotionEvent.ACTION_UP3 : " + hItemSb);
						if(item.compType == 11){
							((TouchButton)item.getData()).bindTouchEvent(type, hItemSb, listener);
							((TouchButton)item.getTag()).bindTouchEvent(type, hItemSb, listener);
							Logger.logDebug("MotionEvent.ACTION_UP4 : " + hItemSb);
							flag = true;
						}
						break;
					}
				}
				// Not found as a button in either place answers -10700; the method returns true on
				// every path.
				if(flag == false){
					((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10700)));
					return true;
				}
		
		((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));
		return true;
	}	

	/**
	 * Detaches the views of every live and parked layer and of every staged item, nulls their view
	 * references and empties all lists; the state value itself is left as it is.
	 */
	public void clearAll(){
		RelativeLayout mainContainer = ((HybridActivity)context).getRootLayout();
		for(int i = layers.size() - 1; i >= 0; i--){
			HashMap<Integer, UiElement> layer =  layers.get(i);
			for(Map.Entry<Integer, UiElement> entry : layer.entrySet()){
				UiElement item = entry.getValue();
				
				if(item.isMainView()){
					mainContainer.removeView((RelativeLayout) item.getData());
					mainContainer.removeView((RelativeLayout) item.getTag());
				}else{
					// A nested view is removed from its parent's two views only when the parent is
					// still found in layers; the parent's views themselves leave the root with
					// their own main view.
					UiElement parent = findItem(item.getParentUiId());
					if(parent != null){
						if(parent.getData() != null){
							((RelativeLayout) parent.getData()).removeView((View) item.getData());
						}
						if(parent.getTag() != null){
							((RelativeLayout) parent.getTag()).removeView((View) item.getTag());
						}
					}
				}
				
				item.setData(null);
				item.setTag(null);
			}
			layer.clear();
			layers.remove(i);
		}
		
		// By now layers is empty, so findItem returns null for every nested entry and only main
		// views are removed from the root layout; nested views go with the parent view they sit
		// in.
		for(int i = hiddenLayers.size() - 1; i >= 0; i--){
			HashMap<Integer, UiElement> layer =  hiddenLayers.get(i);
			for(Map.Entry<Integer, UiElement> entry : layer.entrySet()){
				UiElement item = entry.getValue();
				
				if(item.isMainView()){
					mainContainer.removeView((RelativeLayout) item.getData());
					mainContainer.removeView((RelativeLayout) item.getTag());
				}else{
					UiElement parent = findItem(item.getParentUiId());
					if(parent != null){
						if(parent.getData() != null){
							((RelativeLayout) parent.getData()).removeView((View) item.getData());
						}
						if(parent.getTag() != null){
							((RelativeLayout) parent.getTag()).removeView((View) item.getTag());
						}
					}
				}
				
				item.setData(null);
				item.setTag(null);
			}
			layer.clear();
			hiddenLayers.remove(i);
		}
		
		visibleIds.clear();
		
		// Staged views are set to GONE rather than removed, since this manager never attached them
		// to a parent it tracks.
		for(int i = items.size() - 1; i >= 0; i--){
			if(i < 0) break;
			
			UiElement element = items.get(i);
			if(element != null){
				Object data = element.getData();
				Object tag = element.getTag();
				
				if(data != null){
					((View) data).setVisibility(View.GONE);
					data = null;
					element.setData(data);
				}

				if(tag != null){
					((View) tag).setVisibility(View.GONE);
					tag = null;
					element.setTag(tag);
				}
			}
			items.remove(i);
		}
	}
	
	/**
	 * Finishes a rebuild; only valid in state 1, otherwise it answers -10703. It detaches all
	 * parked views, applies staged items whose ids now sit in a layer, repositions the web
	 * container from a staged web-content element, shows visible layers for the current
	 * orientation and sets state back to 0.
	 */
	public void restoreContainers(String callbackId, final String params){
		if(state == -1) return;
		
		try {
			if(state == 1){
				RelativeLayout mainContainer = ((HybridActivity)context).getRootLayout();
				for(int i = hiddenLayers.size() - 1; i >= 0; i--){
					HashMap<Integer, UiElement> layer =  hiddenLayers.get(i);
					for(Map.Entry<Integer, UiElement> entry : layer.entrySet()){
						UiElement item = entry.getValue();
						
						// Parked main views leave the root layout, taking any nested views inside
						// them along.
						if(item.isMainView()){
							mainContainer.removeView((RelativeLayout) item.getData());
							mainContainer.removeView((RelativeLayout) item.getTag());
							
						}else{
							UiElement parent = findItem(item.getParentUiId());
							if(parent != null){
								// A parked nested container is taken out of its parent only when
								// the parent is still live and fixed; a parent that is itself
								// parked is not found by findItem, so its children go with it.
								if(parent.getUiType() == MODE_FIXED){
									if(parent.getData() != null){
										((RelativeLayout) parent.getData()).removeView((View) item.getData());
									}
									if(parent.getTag() != null){
										((RelativeLayout) parent.getTag()).removeView((View) item.getTag());
									}
								}
							}
						}
						item.setData(null);
						item.setTag(null);
					}
					hiddenLayers.remove(i);
				}
				hiddenLayers.clear();
				// Read once, so every staged item and every shown layer in this pass use the same
				// orientation.
				int orientation = getOrientation(context);
				for(int i = 0; i < items.size(); i++){
					UiElement item = items.get(i);

					// Staged items whose id is not in any layer, such as an item added but never
					// moved into a container, are not applied and only lose their view references
					// below.
					if(!item.isWebContent()){
						for(int j = 0; j < layers.size(); j++){
							HashMap<Integer, UiElement> layer =  layers.get(j);
							UiElement element = layer.get(item.getUiId());
							if(element != null){
								applyView(item, orientation, false);
								break;
							}
						}
					}else{
						// The staged web-content element becomes the pendingItem that switchView
						// and setItem later use.
						pendingItem = item;
						updateLayout(pendingItem, orientation);
					}
					item.setData(null);
					item.setTag(null);
				}
				items.clear();
				
				// For each visible id, the layer holding it has its main view shown: the tag view
				// for orientation 1, the data view otherwise; the view for the other orientation
				// stays as it was.
				for(int j = 0; j < visibleIds.size(); j++){
					
					int itemId = visibleIds.get(j);
					for(int i = 0; i < layers.size(); i++){
						HashMap<Integer, UiElement> layer =  layers.get(i);
						if(layer.containsKey(itemId)){
							for(Map.Entry<Integer, UiElement> entry : layer.entrySet()){
								UiElement item = entry.getValue();
								if(!item.isMainView()){
									continue;
								}
								if(orientation == 1){
									((View) item.getTag()).setVisibility(View.VISIBLE);
								}else{
									((View) item.getData()).setVisibility(View.VISIBLE);
								}
								
								break;
							}
							
							break;
						}						
					}
				}
				visibleIds.clear();
				((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, Logger.toPayload("")));
				state = 0;
			}else{
				throw new CodeException(-10703);
			}
		}catch(final CodeException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(e.getCode())));
			Logger.logException(e);
		}catch(final Exception e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10099)));
			Logger.logException(e);
		}
	}
	
	/**
	 * Handles the element that places the web container. During a rebuild it is parsed, marked as
	 * web content and staged, replacing any earlier staged one; outside a rebuild it updates
	 * pendingItem and repositions the web container at once.
	 */
	public void setItem(String callbackId, final String params){
		if(state == -1) return;

		try{
			if(params != "" && !params.equals("undefined")){
				if(state == 1){
					UiElement element = new UiElement();
					if(!element.parseJson(params)){
						throw new CodeException(-10001);
					}
					
					element.enableWebContent();
					// Removing earlier web-content entries keeps at most one staged, so
					// restoreContainers sets pendingItem from this latest one.
					for(int i = items.size() - 1; i >= 0; i--){
						UiElement item = items.get(i);
						
						if(item.isWebContent()){
							items.remove(i);
						}
					}
					
					items.add(element);
					
					((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));
				}else if(pendingItem == null){
					((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10703)));
				}else{
					if(!pendingItem.parseJson(params)){
						throw new CodeException(-10001);
					}				
					
					updateLayout(pendingItem, -1);
					((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, Logger.toPayload("")));
				}
			}else{
				throw new CodeException(-10001);
			}
		}catch(final CodeException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(e.getCode())));
			Logger.logException(e);
		}catch(final Exception e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10099)));
			Logger.logException(e);
		}
	}
	
	/**
	 * Creates a container's two RelativeLayout views during a rebuild. A main view gets a new
	 * layer of its own and both views are attached to the root layout; any other container is
	 * staged in items for reparentItem. Outside a rebuild it answers -10703.
	 */
	public void addContainer(String callbackId, final String params){
		if(state == -1) return;
		
		try{
			if(state == 1){
				if(params != "" && !params.equals("undefined")){
					UiElement element = new UiElement();
					if(element.parseJson(params)){
						
						// a nested container gets its views too; reparentItem places them in its parent,
						// whose own views show one orientation at a time
						RelativeLayout landScapeView = new RelativeLayout(context);
						element.setData(landScapeView);
						
						RelativeLayout portraitView = new RelativeLayout(context);
						element.setTag(portraitView);
						
						boolean mainView = element.isMainView();
						if(mainView){
							HashMap<Integer, UiElement> layers =  new HashMap<Integer, UiElement>();
							layers.put(element.getUiId(), element);	
							this.layers.add(layers);
							RelativeLayout mainContainer = ((HybridActivity)context).getRootLayout();
							
							// Both root views start INVISIBLE; applyLayout below runs with
							// changeInfo false, so they stay hidden until restoreContainers or
							// switchView shows one for the orientation.
							landScapeView.setVisibility(View.INVISIBLE);
							mainContainer.addView(landScapeView);
							
							portraitView.setVisibility(View.INVISIBLE);
							mainContainer.addView(portraitView);
							
							// Runs after addView so the views already have layout params for
							// applyLayout to copy.
							applyLayout(element, -1, false);
						}else{
							items.add(element);
						}
						
						// Non-hidden ids are recorded for nested containers too; restoreContainers
						// then shows the main view of whichever layer ends up holding that id.
						if(!element.isHidden()){
							visibleIds.add(element.getUiId());
						}
						((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));
					}else{
						throw new CodeException(-10001);
					}
				}else{
					throw new CodeException(-10001);
				}
			}else{
				throw new CodeException(-10703);
			}
		}catch(final CodeException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(e.getCode())));
			Logger.logException(e);
		}catch(final OutOfMemoryError e){
			Logger.logDebug("Fixed Header & Footer is not wroking because of java.lang.OutOfMemoryError");
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10701)));
		}catch(final Exception e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10099)));
			Logger.logException(e);
		}
	}
	
	/**
	 * Moves a staged nested container under a live parent: puts it in the parent's layer, removes
	 * it from items and adds its two views to the parent's matching views. The child must be a
	 * container from addContainer, since its views are cast to RelativeLayout; another type
	 * reaches the generic catch as -10099.
	 */
	public void reparentItem(String callbackId, final String params){
		if(state == -1) return;
		
		try{
			if(state == 1){
				
				if(params != "" && !params.equals("undefined")){
					JSONObject json = (JSONObject)new JSONTokener(params).nextValue();
					// A missing key becomes -1, which matches no staged item or layer and so ends
					// as -10700; a value that is not a number throws NumberFormatException and
					// answers -10099.
					int pContainerIdx = (json.has("pUiId")) ? Integer.parseInt(json.getString("pUiId")) : -1;
					int childIdx = (json.has("uiId")) ? Integer.parseInt(json.getString("uiId")) : -1;
					UiElement childItem = null;
					
					for(int i = 0; i < items.size(); i++){
						if(items.get(i).getUiId() == childIdx){
							childItem = items.get(i);
							break;
						}
					}
					
					if(childItem == null){
						throw new CodeException(-10700);
					}					
					
					// The new parent id is set before the parent is searched for, so the child
					// keeps it even when no layer holds that parent.
					childItem.setParentUiId(pContainerIdx);
					for(int i = 0; i < layers.size(); i++){
						HashMap<Integer, UiElement> layer =  layers.get(i);
						if(layer.containsKey(pContainerIdx)){

							layer.put(childIdx, childItem);
							items.remove(childItem);
							
							RelativeLayout parent1 = (RelativeLayout) layer.get(pContainerIdx).getData();
							RelativeLayout parent2 = (RelativeLayout) layer.get(pContainerIdx).getTag();
							RelativeLayout child1 = (RelativeLayout) childItem.getData();
							RelativeLayout child2 = (RelativeLayout) childItem.getTag();
							// Attaching first gives the child views layout params, which
							// applyLayout needs when it copies them.
							parent1.addView(child1);
							parent2.addView(child2);

							applyLayout(childItem, -1, false);
							
							break;
						}
					}

					// The child is still staged only when no live layer held the parent, which
					// answers -10700.
					if(items.contains(childItem)){
						throw new CodeException(-10700);
					}
					
					((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));
				}else{
					throw new CodeException(-10001);
				}
			}else{
				throw new CodeException(-10703);
			}
		}catch(final CodeException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(e.getCode())));
			Logger.logException(e);
		}catch(final JSONException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10002)));
			Logger.logException(e);
		}catch(final Exception e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10099)));
			Logger.logException(e);
		}
	}	

	/**
	 * Creates the two views for a component during a rebuild and stages the element in items until
	 * moveItemToContainer places it: type 11 gets TouchButtons, 12 LabelViews, 13 TouchImageViews,
	 * and any other type answers -10001. Running out of memory answers -10702.
	 */
	public void addItem(String callbackId, final String params){
		if(state == -1) return;
		
		try{
			if(state == 1){
				if(params != "" && !params.equals("undefined")){
					UiElement element = new UiElement();
					if(element.parseJson(params)){
						int compType = element.getCompType();
						
						View data = null, tag = null;
						switch(compType){
						case 11:
							// Only the button views are given the WebView, which the touch
							// listeners bound by setCustomListener rely on.
							data = new TouchButton(context, webView);
							tag = new TouchButton(context, webView);
							
							((TouchButton)data).setFocusableInTouchMode(true);
							((TouchButton)tag).setFocusableInTouchMode(true);
							
							break;
						case 12:
							data = new LabelView(context);
							tag = new LabelView(context);
							break;
						case 13:
							data = new TouchImageView(context);
							tag = new TouchImageView(context);
							
							((TouchImageView)data).setFocusableInTouchMode(true);
							((TouchImageView)tag).setFocusableInTouchMode(true);
							
							break;
						default:
							throw new CodeException(-10001);
						}
						
						element.setData(data);
						element.setTag(tag);
						items.add(element);
						((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));
					}else{
						throw new CodeException(-10001);
					}
				}else{
					throw new CodeException(-10001);
				}
			}else{
				throw new CodeException(-10703);
			}
			
		}catch(final CodeException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(e.getCode())));
			Logger.logException(e);
		}catch(final OutOfMemoryError e){
			Logger.logDebug("Fixed Header & Footer is not wroking because of java.lang.OutOfMemoryError");
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10702)));
		}catch(final Exception e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10099)));
			Logger.logException(e);
		}
	}
	
	/**
	 * Places a staged item from addItem under a live container, in the same steps as reparentItem
	 * but casting the views to View and applying them through applyView, so buttons, labels and
	 * image buttons are all accepted.
	 */
	public void moveItemToContainer(String callbackId, final String params){
		if(state == -1) return;
		
		try{
			if(state == 1){
				if(params != "" && !params.equals("undefined")){
					UiElement childItem = null;
					JSONObject json = (JSONObject)new JSONTokener(params).nextValue();
					int pContainerIdx = (json.has("pUiId")) ? Integer.parseInt(json.getString("pUiId")) : -1;
					int childIdx = (json.has("uiId")) ? Integer.parseInt(json.getString("uiId")) : -1;
					
					for(int i = 0; i < items.size(); i++){
						if(items.get(i).getUiId() == childIdx){
							childItem = items.get(i);
							break;
						}
					}
					
					if(childItem == null){
						throw new CodeException(-10700);
					}									
					
					childItem.setParentUiId(pContainerIdx);
					for(int i = 0; i < layers.size(); i++){
						HashMap<Integer, UiElement> layer =  layers.get(i);
						if(layer.containsKey(pContainerIdx)){
							
							items.remove(childItem);
							
							RelativeLayout parent1 = (RelativeLayout) layer.get(pContainerIdx).getData();
							RelativeLayout parent2 = (RelativeLayout) layer.get(pContainerIdx).getTag();
							Object child1 = childItem.getData();
							Object child2 = childItem.getTag();
							// Attaching before applyView gives the views the layout params the
							// apply methods copy; applying first would fail on views without a
							// parent.
							parent1.addView((View) child1);
							parent2.addView((View) child2);							
							
							layer.put(childIdx, childItem);
							// applyView returns true whenever it returns, so in practice failures
							// here arrive as exceptions and answer -10099.
							if(!applyView(childItem, -1, false)){
								throw new CodeException(-10001);
							}
							break;
						}
					}
					
					if(items.contains(childItem)){
						throw new CodeException(-10700);
					}
					
					((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));
				}else{
					throw new CodeException(-10001);
				}				
			}else{
				throw new CodeException(-10703);
			}
			
		}catch(final CodeException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(e.getCode())));
			Logger.logException(e);
		}catch(final JSONException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10002)));
			Logger.logException(e);
		}catch(final Exception e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10099)));
			Logger.logException(e);
		}
	}
	
	/**
	 * Updates a live element found by uiId. During a rebuild the change is made on a copy built
	 * with copyFrom and staged in items for restoreContainers to apply; otherwise the live element
	 * is reparsed and reapplied at once with changeInfo true, so a container's visible view
	 * follows the current orientation.
	 */
	public void changeItem(String callbackId, final String params){
		if(state == -1) return;
		
		try{
			if(params != "" && !params.equals("undefined")){
				UiElement item = null;

				JSONObject json = (JSONObject)new JSONTokener(params).nextValue();
				int containerIdx = (json.has("uiId")) ? Integer.parseInt(json.getString("uiId")) : -1;
				
				for(int i = 0; i < layers.size(); i++){
					HashMap<Integer, UiElement> layer =  layers.get(i);
					if(layer.containsKey(containerIdx)){
						if(state == 1){
							item = new UiElement();
							item.copyFrom(layer.get(containerIdx));
							
							item.parseJson(params);
							
							items.add(item);
							
							((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));
						}else{
							item = layer.get(containerIdx);
							
							item.parseJson(params);
							if(!applyView(item, -1, true)){
								throw new CodeException(-10001);
							}
							((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, Logger.toPayload("")));
						}
						break;
					}
				}
				
				// item stays null only when no live layer holds the id, which answers -10700.
				if(item == null){
					throw new CodeException(-10700);
				}
				
			}else{
				throw new CodeException(-10001);
			}
		}catch(final CodeException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(e.getCode())));
			Logger.logException(e);
		}catch(final JSONException e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10002)));
			Logger.logException(e);
		}catch(final Exception e){
			state = -1;
			clearAll();
			((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10099)));
			Logger.logException(e);
		}
	}
	
	/**
	 * Parks a live container during a rebuild and returns 0 or an error code. A main view parks
	 * its whole layer; a nested container parks itself and its descendants in a new map. With an
	 * empty callbackId, as from removeContainers, it posts nothing and leaves clearing to the
	 * caller.
	 */
	public int removeContainer(String callbackId, final String params){
		// After an error this returns -10099 without posting a reply.
		if(state == -1) return -10099;
	
		int result = 0;
		try{
			if(state == 1){
				if(params != "" && !params.equals("undefined")){
					JSONObject json = (JSONObject)new JSONTokener(params).nextValue();
					int containerIdx = (json.has("uiId")) ? Integer.parseInt(json.getString("uiId")) : -1;
					
		           	boolean find = false;
		           	
		    		for(int i = 0; i < layers.size(); i++){
		    			HashMap<Integer, UiElement> layer =  layers.get(i);
		    			if(layer.containsKey(containerIdx)){
		    				UiElement item = layer.get(containerIdx);
		    				if(item.isMainView()){
		    					hiddenLayers.add(layer);
		    					layers.remove(i);
		    					
		    				}else{
		    					// The nested container is put first and its descendants follow
		    					// through moveToLayer, so the new map holds the whole subtree; the
		    					// container is then removed from its original layer.
		    					HashMap<Integer, UiElement> hiddenLayer =  new HashMap<Integer, UiElement>();
		    					hiddenLayer.put(item.getUiId(), item);
		    					moveToLayer(layer, hiddenLayer, item.getUiId());
		    					hiddenLayers.add(hiddenLayer);	    					
		    					layer.remove(item.getUiId());
		    				}
		    				
		    				find = true;
		    				break;
		    			}
		    		}
		    		
		    		if(find){
		    			if(!callbackId.equalsIgnoreCase("")){
		    				((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));	
		    			}
		    		}else{
		    			throw new CodeException(-10700);
		    		}
				}else{
					throw new CodeException(-10001);
				}
			}else{
				throw new CodeException(-10703);
			}
		}catch(final CodeException e){
			// State becomes -1 on every failure, but clearing and replying happen only for direct
			// calls with a callback id.
			state = -1;
			result = e.getCode();
			if(!callbackId.equalsIgnoreCase("")){
				clearAll();
				((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(e.getCode())));
				Logger.logException(e);
			}
		}catch(final JSONException e){
			state = -1;
			result = -10002;
			if(!callbackId.equalsIgnoreCase("")){
				clearAll();
				((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10002)));
				Logger.logException(e);
			}
		}catch(final Exception e){
			state = -1;
			result = -10099;
			if(!callbackId.equalsIgnoreCase("")){
				clearAll();
				((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10099)));
				Logger.logException(e);
			}
		}
		
		return result;
	}
	
    /**
     * Parks a single live element in a map of its own during a rebuild; unlike removeContainer,
     * its descendants stay in the original layer. Missing or "undefined" params answer -10001, an
     * unknown id -10700, and a call outside a rebuild -10703.
     */
    public void hideContainer(String callbackId, final String params){
        if(state == -1) return;

        try{
            if(state == 1){
            	if(params != "" && !params.equals("undefined")){
					JSONObject json = (JSONObject)new JSONTokener(params).nextValue();
					int containerIdx = (json.has("uiId")) ? Integer.parseInt(json.getString("uiId")) : -1;

		           	boolean find = false;
		           	
		    		for(int i = 0; i < layers.size(); i++){
		    			HashMap<Integer, UiElement> layer =  layers.get(i);
		    			if(layer.containsKey(containerIdx)){
		    				HashMap<Integer, UiElement> hiddenLayer =  new HashMap<Integer, UiElement>();
							UiElement item = layer.get(containerIdx);
							hiddenLayer.put(item.getUiId(), item);		    			

							hiddenLayers.add(hiddenLayer);
		    				
		    				layer.remove(item.getUiId());
		    				find = true;
		    				break;
		    			}
		    		}
		    		
		    		if(find){
		    			((HybridWebView)webView).postLoadUrl(Logger.success(callbackId, ""));
		    		}else{
		    			throw new CodeException(-10700);
		    		}           		
				}else{
					throw new CodeException(-10001);
				}
            }else{
            	throw new CodeException(-10703);
            }
        	
        }catch(final CodeException e){
        	state = -1;
        	clearAll();
            ((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(e.getCode())));
            Logger.logException(e);
        }catch(final JSONException e){
        	state = -1;
        	clearAll();
            ((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10002)));
            Logger.logException(e);
        }catch(final Exception e){
        	state = -1;
        	clearAll();
            ((HybridWebView)webView).postLoadUrl(Logger.error(callbackId, Integer.toString(-10099)));
            Logger.logException(e);
        }
       
    }
    
    /**
     * Caches typefaces loaded from asset paths, keyed by the path string, so each font file is
     * read once while the manager lives.
     */
    public class TypefaceCache {
    	private Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();

    	public Typeface getTypeface(Context context, String name) {
    		// All reads and writes of the table happen under its own lock, so a check and the
    		// following put cannot interleave with another thread's.
    		synchronized(typefaces) {
        		if (!typefaces.containsKey(name)) {
        			try{
        				Typeface typeface = Typeface.createFromAsset(context.getAssets(), name);
            		    typefaces.put(name, typeface);
        			}catch(Exception e){
        				Logger.logDebug("Could not get typeface : " + name);
        				return null;
        			}
        		}
     
        		return typefaces.get(name);
        	}
        }
     
        /**
         * Empties the table and releases it; destroy calls it as the last step of tearing down the
         * manager.
         */
        public void clearCache() {
        	Set<String> fontCachKeys = typefaces.keySet();
        	for (String key : fontCachKeys) {
        		Typeface font = typefaces.get(key);
        	}
     
        	typefaces.clear();
        	typefaces = null;
        }
    } 
}
