/*
 * Builds the error view the way a layout would, with an empty attribute set, and checks that its
 * message, button label and click listener are wired up.
 */
package com.torsatro.mobile.custom;

import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** custom/DataErrorView as a layout declares it. */
public class DataErrorViewTest extends AppTest {

    @Test
    public void aViewFromALayoutShowsItsMessageAndButton() {
        DataErrorView view = new DataErrorView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // A one-element array lets the lambda record the click while the local variable stays
        // effectively final.
        final boolean[] clicked = {false};
        view.setDataErrorMsg("暂无数据");
        view.setDataErrorBtnListener("重新加载", v -> clicked[0] = true);
        assertEquals("暂无数据", ((TextView) view.findViewById(R.id.data_error_msg)).getText().toString());
        TextView button = view.findViewById(R.id.data_error_btn);
        // After a listener is set the button must be visible, and clicking it must reach that
        // listener.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertTrue(clicked[0]);
    }
}
