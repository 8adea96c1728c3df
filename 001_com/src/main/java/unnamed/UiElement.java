/*
 * Describes one UI element received as JSON: its ids and place in the tree, its component type,
 * text and font styling, button image names, visibility flags and two rectangles. parseJson fills
 * fields from a JSON string and leaves each absent key at its constructor default, while copyFrom
 * copies another element's state into this one. The nested values under "padding", "font", "l" and
 * "p" are read as strings and tokenized again. Numbers are read with getString and then
 * Integer.parseInt, so JSON numbers and numeric strings are both accepted.
 */
package unnamed;

import com.lansabex.sdk.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * desc: parsing UiElement
 */
public class UiElement{
	
	public int uiId;
	public int parentUiId;
	public int index;
	public int uiType;
	public int compType;
	public boolean mainView;
	public boolean webContent;
	public Object data;
	public Object tag;
	
	/**
	 * parseJson compares compType with TYPE_WEB_VIEW, TYPE_NATIVE_BUTTON and TYPE_CONTAINER to
	 * turn mainView off.
	 */
	public static int TYPE_NONE = 0;
	public static int TYPE_BUTTON = 1;
	public static int TYPE_IMAGE = 2;
	
	public static int TYPE_TEXT = 10;
	public static int TYPE_WEB_VIEW = 11;
	public static int TYPE_NATIVE_BUTTON = 12;
	public static int TYPE_CONTAINER = 13;

	/**
	 * Starts at origin 0,0 with size 800x76 and is filled from the "l" key, one coordinate at a
	 * time.
	 */
	public class Frame{
		public int originX;
		public int originY;
		public int width;
		public int height;
		
		public Frame(){
			originX = 0;
			originY = 0;
			width = 800;
			height = 76;
		}
	}
	/**
	 * Starts at origin 0,0 with size 480x76 and is filled from the "p" key, one coordinate at a
	 * time.
	 */
	public class Bounds{
		public int originX;
		public int originY;
		public int width;
		public int height;
		
		public Bounds(){
			originX = 0;
			originY = 0;
			width = 480;
			height = 76;
		}
	}
	
	//for text attributes
	public String text;
	public int paddingLeft;
	public int paddingRight;
	public int paddingTop;
	public int paddingBottom;
	public int fontSize;
	public String fontName;
	public String fontPath;
	public String bgColor;
	public String fontColor;
	public String bgImage;
	public boolean italic;
	public boolean bold;
	public boolean underline;
	public boolean strikethrough;
	public String btnImgNormal;
	public String btnImgFocused;
	public String btnImgDisabled;
	public String textAlignment;
	
	public boolean hidden;
	public boolean disabled;

	public Frame frame;
	/**
	 * Kept apart from paddingLeft through paddingBottom, which come from the "padding" key with
	 * left, right, top and bottom names.
	 */
	public Bounds padding;
	
	/**
	 * -1 marks ids, index and types that are not yet set; mainView starts true until a component
	 * type or the "mainview" key turns it off.
	 */
	public UiElement(){
		uiId = -1;
		parentUiId = -1;
		index = -1;
		uiType = -1;
		compType = -1;
		mainView = true;
		webContent = false;
		data = null;
		tag = null;
		
		text = "";
		paddingLeft = 0;
		paddingRight = 0;
		paddingTop = 0;
		paddingBottom = 0;
		fontSize = 10;
		fontName = null;
		fontPath = null;
		bgColor = "";
		fontColor = "";
		bgImage = "";
		italic = false;
		bold = false;
		underline = false;
		strikethrough = false;
		btnImgNormal = "";
		btnImgFocused = "";
		btnImgDisabled = "";
		textAlignment = "";
		
		hidden = false;
		disabled = false;
		
		frame = new Frame();
		padding = new Bounds();
	}
	
	public void setParentUiId(int parentUiId)
	{
		this.parentUiId = parentUiId;
	}
	
	/**
	 * Copies field by field into this element's own Frame and Bounds objects, so later changes to
	 * the source's rectangles don't reach this one. The data and tag objects are shared by
	 * reference.
	 */
	public void copyFrom(UiElement fromElement)
	{
		uiId = fromElement.uiId;
		parentUiId = fromElement.parentUiId;
		index = fromElement.index;
		uiType = fromElement.uiType;
		compType = fromElement.compType;
		mainView = fromElement.mainView;
		webContent = fromElement.webContent;
		
		data = fromElement.data;
		tag = fromElement.tag;
		
		frame.originX = fromElement.frame.originX;
		frame.originY = fromElement.frame.originY;
		frame.width = fromElement.frame.width;
		frame.height = fromElement.frame.height;

		padding.originX = fromElement.padding.originX;
		padding.originY = fromElement.padding.originY;
		padding.width = fromElement.padding.width;
		padding.height = fromElement.padding.height;
		
		text = fromElement.text;
		fontSize = fromElement.fontSize;
		fontName = fromElement.fontName;
		bgColor = fromElement.bgColor;
		fontColor = fromElement.fontColor;
		bgImage = fromElement.bgImage;
		italic = fromElement.italic;
		bold = fromElement.bold;
		underline = fromElement.underline;
		strikethrough = fromElement.strikethrough;
		btnImgNormal = fromElement.btnImgNormal;
		btnImgFocused = fromElement.btnImgFocused;
		btnImgDisabled = fromElement.btnImgDisabled;
		textAlignment = fromElement.textAlignment;
		
		paddingLeft = fromElement.paddingLeft;
		paddingRight = fromElement.paddingRight;
		paddingTop = fromElement.paddingTop;
		paddingBottom = fromElement.paddingBottom;
		
		hidden = fromElement.hidden;
		disabled = fromElement.disabled;
		fontPath = fromElement.fontPath;
	}
	
	public void setData(Object data){
		this.data = data;
	}
	
	public boolean isMainView(){
		return mainView;
	}
	
	/**
	 * Returns false only for "" or "undefined", without touching any field. Otherwise it returns
	 * true even when a JSONException stops parsing midway, and keys applied before the failure
	 * stay set. A NumberFormatException from parseInt, or a ClassCastException when the text is
	 * not an object, is not caught and reaches the caller.
	 */
	public boolean parseJson(String elementStr){
		
		if(elementStr.equals("") || elementStr.equals("undefined"))
			return false;
		
		JSONObject jsonObject;
		try{
			JSONTokener tokener = new JSONTokener(elementStr);
			jsonObject = (JSONObject)tokener.nextValue();
			
			if(jsonObject.has("uiId"))
				uiId = Integer.parseInt(jsonObject.getString("uiId"));
			
			if(jsonObject.has("pUiId"))
				parentUiId = Integer.parseInt(jsonObject.getString("pUiId"));
			
			if(jsonObject.has("_uiType")){
				uiType = Integer.parseInt(jsonObject.getString("_uiType"));
			}
			
			if(jsonObject.has("_uiCompType")){
				compType = Integer.parseInt(jsonObject.getString("_uiCompType"));
				// This runs before the "mainview" key is read, so an explicit mainview wins;
				// "_uiCompType":"11" with "mainview":"true" ends with mainView true.
				if(compType == TYPE_WEB_VIEW || compType == TYPE_NATIVE_BUTTON || compType == TYPE_CONTAINER)
					mainView = false;
			}
			
			if(jsonObject.has("webcontent"))
				webContent = Boolean.parseBoolean(jsonObject.getString("webcontent"));
			
			if(jsonObject.has("mainview"))
				mainView = Boolean.parseBoolean(jsonObject.getString("mainview"));	
			
			if(jsonObject.has("text"))
				text = jsonObject.getString("text");
			
			if(jsonObject.has("btnImgFocused"))
				btnImgFocused = jsonObject.getString("btnImgFocused");
			
			if(jsonObject.has("btnImgNormal"))
				btnImgNormal = jsonObject.getString("btnImgNormal");
			
			if(jsonObject.has("btnImgDisabled"))
				btnImgDisabled = jsonObject.getString("btnImgDisabled");
			
			if(jsonObject.has("bgImage"))
				bgImage = jsonObject.getString("bgImage");
			
			if(jsonObject.has("bgColor"))
				bgColor = jsonObject.getString("bgColor");
			
			if(jsonObject.has("padding"))
			{
				String paddingStr = jsonObject.getString("padding");
				JSONObject paddingObj = (JSONObject)(new JSONTokener(paddingStr).nextValue());
				
				if(paddingObj.has("left"))
					paddingLeft = Integer.parseInt(paddingObj.getString("left"));
				
				if(paddingObj.has("right"))
					paddingRight = Integer.parseInt(paddingObj.getString("right"));
				
				if(paddingObj.has("top"))
					paddingTop = Integer.parseInt(paddingObj.getString("top"));
				
				if(paddingObj.has("bottom"))
					paddingBottom = Integer.parseInt(paddingObj.getString("bottom"));
			}
			
			if(jsonObject.has("textAlignment"))
				textAlignment = jsonObject.getString("textAlignment");
			
			if(jsonObject.has("hidden"))
				hidden = Boolean.parseBoolean(jsonObject.getString("hidden"));	
			
			if(jsonObject.has("disabled"))
				disabled = Boolean.parseBoolean(jsonObject.getString("disabled"));	
			
			if(jsonObject.has("font"))
			{
				String fontStr = jsonObject.getString("font");
				JSONObject fontObj = (JSONObject)(new JSONTokener(fontStr).nextValue());
				
				if(fontObj.has("size"))
					fontSize = Integer.parseInt(fontObj.getString("size"));
				
				if(fontObj.has("name"))
					fontName = fontObj.getString("name");
				
				if(fontObj.has("color"))
					fontColor = fontObj.getString("color");
				
				if(fontObj.has("style"))
				{
					// Splits on exactly a comma and a space, so "bold, italic" sets both flags,
					// but "bold,italic" matches neither name. Unknown names are ignored, and flags
					// are only ever set to true, so a second parseJson keeps styles from the
					// first.
					String styleNames[] = fontObj.getString("style").split(", ");
					for(int i = 0; i < styleNames.length; i++)
					{
						if(styleNames[i].equalsIgnoreCase("italic"))
							italic = true;
						else if(styleNames[i].equalsIgnoreCase("bold"))
							bold = true;
						else if(styleNames[i].equalsIgnoreCase("underline"))
							underline = true;
						else if(styleNames[i].equalsIgnoreCase("strikethrough"))
							strikethrough = true;
					}
				}
				
				if(fontObj.has("path"))
				{
					String tempFontPath = fontObj.getString("path");
					// An empty path leaves fontPath unchanged; otherwise the path gets the "www/"
					// prefix, so "fonts/a.ttf" becomes "www/fonts/a.ttf".
					if(!tempFontPath.equalsIgnoreCase(""))
						fontPath = "www/"+tempFontPath;
				}
			}
			
			// Each of x, y, w and h is optional, and any that is missing keeps its current value,
			// such as the 800x76 default size.
			if(jsonObject.has("l")){
				
				String frameStr = jsonObject.getString("l");
				JSONObject frameObj = (JSONObject)(new JSONTokener(frameStr).nextValue());
				
				if(frameObj.has("x"))
					frame.originX = Integer.parseInt(frameObj.getString("x"));
				
				if(frameObj.has("y"))
					frame.originY = Integer.parseInt(frameObj.getString("y"));
				
				if(frameObj.has("w"))
					frame.width = Integer.parseInt(frameObj.getString("w"));
				
				if(frameObj.has("h"))
					frame.height = Integer.parseInt(frameObj.getString("h"));
			}
			if(jsonObject.has("p"))
			{
				String paddingStr = jsonObject.getString("p");
				JSONObject paddingObj = (JSONObject)(new JSONTokener(paddingStr).nextValue());
				
				if(paddingObj.has("x"))
					padding.originX = Integer.parseInt(paddingObj.getString("x"));
				
				if(paddingObj.has("y"))
					padding.originY = Integer.parseInt(paddingObj.getString("y"));
				
				if(paddingObj.has("w"))
					padding.width = Integer.parseInt(paddingObj.getString("w"));
				
				if(paddingObj.has("h"))
					padding.height = Integer.parseInt(paddingObj.getString("h"));
			}
			
		}catch(JSONException ex){
			// Logged and swallowed; later keys are skipped, and the method still returns true.
			Logger.exception(ex);
		}

		return true;
	}
	
	public Object getData(){
		return data;
	}
	
	public void setTag(Object tag){
		this.tag = tag;
	}
	
	public Object getTag(){
		return tag;
	}
	
	public boolean isWebContent(){
		return webContent;
	}
	
	public void enableWebContent()
	{
		webContent = true;
	}
	
	public int getUiType(){
		return uiType;
	}
	
	public int getCompType(){
		return compType;
	}
	
	public boolean isHidden(){
		return hidden;
	}
	
	public boolean isDisabled(){
		return disabled;
	}
	
	public int getUiId(){
		return uiId;
	}
	
	public int getParentUiId(){
		return parentUiId;
	}
}
