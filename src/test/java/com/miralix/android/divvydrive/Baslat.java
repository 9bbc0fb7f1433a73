package com.miralix.android.divvydrive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the server stand-in, sign-in as its sample user, MainActivity under
 * Robolectric, and what the first screen shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat {

    @Test
    public void baslat() throws Exception {
        TestOrtami.hazirla();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestOrtami.bekle(() -> !TestOrtami.metin(activity.findViewById(R.id.icerik)).isEmpty());
        System.out.println("=== İlk ekran ===\n" + TestOrtami.metin(activity.getWindow().getDecorView())
                + "[yükle düğmesi: " + (MainActivity.fab.isShown() ? "görünür" : "gizli") + "]");
    }
}
