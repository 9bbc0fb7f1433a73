/*
 * Tests three list adapters by building their rows from JSON and reading back the text and icons
 * each row shows. Each test parses sample items with Gson, binds an adapter to a view inside a
 * bare Activity, and idles the main looper so rows get laid out. The listener callbacks write to
 * one shared list, so a test can check which callbacks ran, in what order, and with which item and
 * position.
 */
package com.miralix.android.divvydrive.Linkler_Sayfasi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miralix.android.divvydrive.Dosyalar_Sayfasi.model.clsDosyaMetaData;
import com.miralix.android.divvydrive.Linkler_Sayfasi.model.Link;
import com.miralix.android.divvydrive.Linkler_Sayfasi.model.clsLinklePaylasimBilgileri;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.TestOrtami;
import com.miralix.android.divvydrive.Yukleme_u130stekleri.AnswersAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListeAdapterleriTest {
    private Activity activity;
    /**
     * Each entry is "kind name position", for example "detay Projeler 1". JUnit makes a new
     * instance for each test, so the list starts empty every time.
     */
    private final List<String> dokunuslar = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Gson fills only the fields named in each JSON string and leaves the rest at their defaults,
     * so a sample holds just what the adapter under test reads.
     */
    private static <T> ArrayList<T> liste(Class<T> sinif, String... json) {
        ArrayList<T> liste = new ArrayList<>();
        for (String j : json) {
            liste.add(new Gson().fromJson(j, sinif));
        }
        return liste;
    }

    /**
     * The ListView must be the content view and the looper must run before it lays out rows.
     * Before that, getChildAt returns null.
     */
    private ListView listeyeBagla(android.widget.BaseAdapter adapter) {
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        activity.setContentView(listView);
        shadowOf(Looper.getMainLooper()).idle();
        return listView;
    }

    /**
     * Clicks the row and then its detail view, so both callbacks fire in that order for the same
     * position.
     */
    private void dokun(View satir) {
        satir.performClick();
        satir.findViewById(R.id.detay).performClick();
    }

    @Test
    public void dosyaLinkleriSatirlariVeDokunuslari() {
        // The first item has KlasorMu false and the second true, which lets the icon checks below
        // tell the file and folder drawables apart.
        ArrayList<Link> linkler = liste(Link.class, "{\"File\":{\"ID\":\"1\",\"Adi\":\"rapor.pdf\",\"KlasorMu\":false}}",
                "{\"File\":{\"ID\":\"2\",\"Adi\":\"Projeler\",\"KlasorMu\":true}}");
        ListView listView = listeyeBagla(new LinkListesiAdapter(activity, linkler, new LinkListesiAdapter.LinkListesiListener() {
            @Override
            public void onClick(Link link, int pozisyon) {
                dokunuslar.add("satir " + link.getFile().getAdi() + " " + pozisyon);
            }

            @Override
            public void onDetailClick(Link link, int pozisyon) {
                dokunuslar.add("detay " + link.getFile().getAdi() + " " + pozisyon);
            }
        }));
        // Each row shows only the name, because TestOrtami.metin writes one line for each visible
        // TextView.
        assertEquals("rapor.pdf\n", TestOrtami.metin(listView.getChildAt(0)));
        assertEquals("Projeler\n", TestOrtami.metin(listView.getChildAt(1)));
        assertEquals(R.drawable.ic_dosya, shadowOf(((ImageView) listView.getChildAt(0).findViewById(R.id.dosyaturu)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_klasor, shadowOf(((ImageView) listView.getChildAt(1).findViewById(R.id.dosyaturu)).getDrawable()).getCreatedFromResId());
        // Row 1 is the "Projeler" folder, so both entries must name it with position 1.
        dokun(listView.getChildAt(1));
        assertEquals(Arrays.asList("satir Projeler 1", "detay Projeler 1"), dokunuslar);
    }

    @Test
    public void klasorLinkleriSatirlariVeDokunuslari() {
        ArrayList<clsLinklePaylasimBilgileri> linkler = liste(clsLinklePaylasimBilgileri.class,
                "{\"KlasorSema\":{\"KlasorAdi\":\"Belgeler\"}}", "{\"KlasorSema\":{\"KlasorAdi\":\"Fotograflar\"}}");
        ListView listView = listeyeBagla(new KlasorLinkListesiAdapter(activity, linkler, new KlasorLinkListesiAdapter.LinkListesiListener() {
            @Override
            public void onClick(clsLinklePaylasimBilgileri link, int pozisyon) {
                dokunuslar.add("satir " + link.getKlasorSema().getKlasorAdi() + " " + pozisyon);
            }

            @Override
            public void onDetailClick(clsLinklePaylasimBilgileri link, int pozisyon) {
                dokunuslar.add("detay " + link.getKlasorSema().getKlasorAdi() + " " + pozisyon);
            }
        }));
        assertEquals("Belgeler\n", TestOrtami.metin(listView.getChildAt(0)));
        assertEquals("Fotograflar\n", TestOrtami.metin(listView.getChildAt(1)));
        dokun(listView.getChildAt(0));
        assertEquals(Arrays.asList("satir Belgeler 0", "detay Belgeler 0"), dokunuslar);
    }

    @Test
    public void cevapListesiSatirlariVeDetayDokunusu() {
        ArrayList<clsDosyaMetaData> cevaplar = liste(clsDosyaMetaData.class, "{\"DosyaAdi\":\"odev.docx\",\"Tarih\":\"12.12.2026\"}",
                "{\"DosyaAdi\":\"sunum.pptx\",\"Tarih\":\"14.12.2026\"}");
        // RecyclerView creates no children without a layout manager, so the getChildAt checks
        // below would find nothing.
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // This adapter takes a single callback, for the detail view only, so only the detail click
        // is recorded here.
        recyclerView.setAdapter(new AnswersAdapter(activity, cevaplar, (view, position) -> dokunuslar.add("detay " + cevaplar.get(position).getDosyaAdi() + " " + position)));
        activity.setContentView(recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // A row gives two lines, the file name and then the date.
        assertEquals("odev.docx\n12.12.2026\n", TestOrtami.metin(recyclerView.getChildAt(0)));
        assertEquals("sunum.pptx\n14.12.2026\n", TestOrtami.metin(recyclerView.getChildAt(1)));
        recyclerView.getChildAt(1).findViewById(R.id.detay).performClick();
        assertEquals(Arrays.asList("detay sunum.pptx 1"), dokunuslar);
    }
}
