package it.soldenex.appsgratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends ServerTest {

    @Test
    public void firstRunOpensLanguageScreen() {
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(LanguageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeListShowsDecodedNews() {
        setLanguage("en");
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.newsListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View row = row(list, 1);
        assertEquals("Cinque giochi gratis da provare questa settimana", ((TextView) row.findViewById(R.id.titleTxt)).getText().toString());
        System.out.println(texts(main.getWindow().getDecorView()));
        main.findViewById(R.id.menuToolbarIv).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuLayout).getVisibility());
        assertEquals("Filter", ((TextView) main.findViewById(R.id.filterBtn)).getText().toString());
    }
}
