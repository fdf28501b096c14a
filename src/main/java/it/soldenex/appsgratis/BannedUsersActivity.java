/*
 * Loads the banned users with BannedListTask and shows them in a list whose rows call removeBan.
 * The two OnCompleted overloads split the answers. The list form rebuilds usersArrayList and the
 * adapter. The map form is the unban answer, and on success it downloads the list again. removeBan
 * works only after the first list has arrived.
 */
package it.soldenex.appsgratis;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import it.soldenex.appsgratis.Adapter.BannedListAdapter;
import it.soldenex.appsgratis.Model.User;
import it.soldenex.appsgratis.Task.BannedListTask;
import it.soldenex.appsgratis.Task.SegnalaTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;
import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the users the logged-in user has silenced, each with a button that lifts the ban.
 */
public class BannedUsersActivity extends AppCompatActivity implements FeedReaderListenerArrayList, HashMapTagListener {

    private String token;
    /**
     * Null until the first list answer, then replaced whole on every reload. The positions
     * removeBan receives index this list.
     */
    private ArrayList<User> usersArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned_users);

        // Null when no one is logged in. It is passed as is to both tasks.
        token = PreferenceManager.getDefaultSharedPreferences(this).getString("token", null);

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_text)).setText("Utenti bannati");
        findViewById(R.id.favoriteImage).setVisibility(View.GONE);

        downloadBannedList();
    }

    private void downloadBannedList() {
        String url = ((App) getApplicationContext()).url + "/banned";
        new BannedListTask(this, this, token, url).execute();
    }

    /**
     * Lifts the ban of the user in row pos; the list reloads once the server agrees.
     */
    public void removeBan(int pos) {
        String url = ((App) getApplicationContext()).url + "/insert/ban";
        // pos must be a row of the list last shown. The answer comes back through the map
        // OnCompleted.
        new SegnalaTask(this, this, "", "", usersArrayList.get(pos).getUserId(), "0", url, token, "Rimuovi ban").execute();
    }

    @Override
    public void OnCompleted(ArrayList<HashMap<String, String>> result, String tag) {
        // A fresh list and adapter each time, so the rows match the latest answer exactly.
        usersArrayList = new ArrayList<>();
        for (HashMap<String, String> row : result) {
            usersArrayList.add(new User(row.get("id"), row.get("name"), row.get("image")));
        }
        ((ListView) findViewById(R.id.bannedListView)).setAdapter(new BannedListAdapter(this, usersArrayList, this));
    }

    @Override
    public void OnCompleted(HashMap<String, String> result, String tag) {
        // The answer must hold "success". Any value other than "1" (case ignored) shows the
        // server's message instead of reloading.
        if (result.get("success").equalsIgnoreCase("1")) {
            downloadBannedList();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage(result.get("message"))
                    .setPositiveButton("Ok", null)
                    .setIcon(R.drawable.logo_black)
                    .show();
        }
    }

    /**
     * Cancelled tasks are ignored, and the list keeps what it showed.
     */
    @Override
    public void OnCancelled(String tag) {
    }
}
