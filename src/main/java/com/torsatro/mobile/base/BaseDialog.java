/*
 * Base for layout-backed dialogs. Each constructor applies the theme, sets the content view and
 * then calls initViewAfterOnCreate, so subclasses find their views there with $.
 */
package com.torsatro.mobile.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.torsatro.mobile.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context jzContext;

    protected BaseDialog(Context context, int layoutResId) {
        super(context, R.style.dialog_style);
        this.jzContext = context;
        setContentView(layoutResId);
        // This runs inside the superclass constructor, so subclass field initializers have not run
        // yet when the hook is called.
        initViewAfterOnCreate();
    }

    protected BaseDialog(Context context, int layoutResId, int themeResId) {
        super(context, themeResId);
        this.jzContext = context;
        setContentView(layoutResId);
        initViewAfterOnCreate();
    }


    /**
     * initial the view
     */
    public abstract void initViewAfterOnCreate();

    @Override
    public void onClick(View v) {

    }

    @SuppressWarnings("unchecked")
    protected <T> T $(int id) {
        return (T) findViewById(id);
    }

}
