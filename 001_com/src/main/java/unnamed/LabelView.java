package unnamed;

import android.content.Context;
import android.widget.TextView;

/**
 * The label component of the native overlay UI.
 */
public class LabelView extends TextView {

	public LabelView(Context context) {
		super(context);
	}
}
