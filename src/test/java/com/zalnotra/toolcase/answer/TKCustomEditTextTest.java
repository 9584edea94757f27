package com.zalnotra.toolcase.answer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnotra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The description field with its counter, limited to 50 characters. */
@RunWith(RobolectricTestRunner.class)
public class TKCustomEditTextTest {

    @Test
    public void theFieldShowsItsInputAndKeepsFiftyCharacters() {
        TKCustomEditText field = new TKCustomEditText(Robolectric.buildActivity(Activity.class).setup().get());
        EditText input = field.findViewById(R.id.tk_edt_input_desc);
        input.append("x".repeat(60));
        assertEquals(50, input.length());
        assertEquals("50/50", ((TextView) field.findViewById(R.id.tk_tv_number)).getText().toString());
    }
}
