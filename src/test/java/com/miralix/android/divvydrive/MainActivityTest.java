/*
 * Starts MainActivity with the sample user signed in and checks the files screen. It checks the
 * root folder entries in order and the visible add button.
 */
package com.miralix.android.divvydrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestOrtami.hazirla();
    }

    @Test
    public void dosyalarEkraniKokKlasoruListeler() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The listing is filled in after setup returns, so the test polls until the last entry
        // shows before it compares the whole text.
        TestOrtami.bekle(() -> TestOrtami.metin(activity.findViewById(R.id.icerik)).contains("notlar.txt"));
        // Two folders come first and then the file, in this exact order.
        assertEquals("Belgeler\nFotograflar\nnotlar.txt\n", TestOrtami.metin(activity.findViewById(R.id.icerik)));
        assertTrue(MainActivity.fab.getVisibility() == View.VISIBLE);
    }
}
