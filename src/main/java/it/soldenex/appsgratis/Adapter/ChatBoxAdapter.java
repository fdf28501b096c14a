/*
 * Feeds a ListView of comments, one row per Comment, filling in the user name, short date, text
 * and a circle-cropped avatar loaded with Picasso. Row views are reused: a new row gets a
 * ViewHolder stored as its tag, and every call looks its child views up again before binding, so a
 * recycled row is fully rebound. Rows alternate background shades by position. As a
 * HashMapListener, the adapter also receives a server reply map in OnCompleted and, on failure,
 * offers a dialog leading to LoginActivity.
 */
package it.soldenex.appsgratis.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import it.soldenex.appsgratis.LoginActivity;
import it.soldenex.appsgratis.Model.Comment;
import it.soldenex.appsgratis.R;
import it.soldenex.appsgratis.utils.CircleTransform;
import it.soldenex.appsgratis.utils.HashMapListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Classe per gestione della lista commenti
 *
 * la listview permette di riciclare gia' le view e non creare view per ogni riga della lista.
 *
 * Lists comments and also handles a server reply carrying "success" and "message". A reply
 * with "success" equal to "0" sends the user to log in.
 */

public class ChatBoxAdapter extends ArrayAdapter<Comment> implements HashMapListener {

    private final Context context;
    /**
     * getCount and getView read this list directly, and row positions index it one to one.
     */
    private ArrayList<Comment> commentsArrayList; //decide quanto items costruire nella listview
    private Activity parentActivity; //attivita' principale
    private SharedPreferences preferences;

    public ChatBoxAdapter(Context context, ArrayList<Comment> commentsArrayList, Activity parentActivity) {
        super(context, R.layout.chat_box_adapter, commentsArrayList);
        this.context = context;
        this.commentsArrayList = commentsArrayList;
        this.parentActivity = parentActivity;
    }

    @Override
    public int getCount() {
        return commentsArrayList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder=new ViewHolder();
            convertView = inflater.inflate(R.layout.chat_box_adapter, parent, false);
            // The holder is attached before its fields are set. The lookups below fill it for new
            // and recycled rows alike.
            convertView.setTag(viewHolder);


        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        final Comment commentItem = commentsArrayList.get(position);

        viewHolder.comment_user_name = convertView.findViewById(R.id.userTxt);
        viewHolder.comment_user_image = convertView.findViewById(R.id.userIv);
        viewHolder.comment_date = convertView.findViewById(R.id.dateTxt);
        viewHolder.comment_text = convertView.findViewById(R.id.commentTxt);

        // Even positions get #fafafa and odd ones white, so rows 0, 2 and 4 are shaded. Both
        // branches set a colour, so a recycled row never keeps the shade of the position it showed
        // before.
        if (position % 2 == 0) {

            convertView.setBackgroundColor(Color.parseColor("#fafafa"));

        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }



        viewHolder.comment_user_name.setText(commentItem.getUser());

        viewHolder.comment_date.setText(commentItem.getDataShort());

        // Each bind starts a new Picasso load with a circle crop into the reused ImageView.
        Picasso.with(context).load(commentItem.getImage()).transform(new CircleTransform()).into(viewHolder.comment_user_image);

        viewHolder.comment_text.setText(commentItem.getText());



        return convertView;
    }


    //ViewHolder contiene i riferimenti a tutte le views dentro un layout item.
    static class ViewHolder {

        TextView comment_user_name;
        ImageView comment_user_image;
        TextView comment_date;
        TextView comment_text;

    }


    @Override
    public void OnCompleted(HashMap<String, String> result) {

        final String success = result.get("success");
        final String message = result.get("message");

        // Only a success value of "0" leads to the login dialog. A missing key or any other value
        // falls through to the log line.
        if (success != null && success.equalsIgnoreCase("0")) {

            // The server message gets a suffix telling the user to go to the login.
            String show_message = message + ". Vai al Login.";

            new AlertDialog.Builder(context)
                .setTitle("Attenzione")
                .setMessage(show_message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        // The login intent carries the extra "from" set to "fromComments", marking
                        // where the login was started.
                        loginIntent.putExtra("from", "fromComments");
                        context.startActivity(loginIntent);

                    }
                })
                .setIcon(R.drawable.logo)
                .show();


        } else {

            System.out.println("LIKE INSERITO CORRETTAMENTE");

        }


    }

    @Override
    public void OnCancelled(String error) {

    }
}
