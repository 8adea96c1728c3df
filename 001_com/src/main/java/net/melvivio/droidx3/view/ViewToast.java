package net.melvivio.droidx3.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

/**
 * customized Toast
 */
public class ViewToast extends Toast {

    private View mView; /** view for customization */

    /***
     * constructor
     * @param context context
     * @param view custom view
     */
    public ViewToast(Context context, View view) {
        super(context);
        this.mView = view;
    }

    /**
     * override to customize show function
     */
    @Override
    public void show() {


        super.setDuration(Toast.LENGTH_SHORT); // default duration

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) // 30
            super.setGravity(android.view.Gravity.CENTER, 0, 0);

        super.setView(mView); // custom view
        super.show();
    }
}
