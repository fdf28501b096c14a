package it.soldenex.appsgratis.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.soldenex.appsgratis.BannedUsersActivity;
import it.soldenex.appsgratis.Model.User;
import it.soldenex.appsgratis.R;
import it.soldenex.appsgratis.utils.CircleTransform;

import java.util.ArrayList;

/**
 * Classe per gestione della lista utenti bannati
 *
 * la listview permette di riciclare gia' le view e non creare view per ogni riga della lista.
 */

public class BannedListAdapter extends ArrayAdapter<User>{

    private final Context context;
    private ArrayList<User> usersArrayList; //decide quanto items costruire nella listview
    private Activity parentActivity; //attivita' principale

    public BannedListAdapter(Context context, ArrayList<User> usersArrayList, Activity parentActivity) {
        // The layout passed to super is used only by ArrayAdapter's default getView; this getView
        // inflates its own.
        super(context, R.layout.banned_adapter, usersArrayList);
        this.context = context;
        this.usersArrayList = usersArrayList;
        this.parentActivity = parentActivity;
    }

    @Override
    public int getCount() {
        // Count comes from the same list handed to super, so changes to it show after
        // notifyDataSetChanged.
        return usersArrayList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder=new ViewHolder();
            // banned_name, banned_image and removeBanBtn must exist in banned_adapter, the layout
            // inflated here, or the setters below throw NullPointerException.
            convertView = inflater.inflate(R.layout.banned_adapter, parent, false);
            convertView.setTag(viewHolder);

            viewHolder.name = convertView.findViewById(R.id.banned_name);

            viewHolder.image = convertView.findViewById(R.id.banned_image);

            viewHolder.removeBan = convertView.findViewById(R.id.removeBanBtn);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.name = convertView.findViewById(R.id.banned_name);

            viewHolder.image = convertView.findViewById(R.id.banned_image);

            viewHolder.removeBan=convertView.findViewById(R.id.removeBanBtn);
        }

        // Recycled rows keep their old content, so name and image are set on every call.
        final User userItem = usersArrayList.get(position);

        viewHolder.name.setText(userItem.getUserName());

        Picasso.with(context).load(userItem.getUserImage()).transform(new CircleTransform()).into(viewHolder.image);

        viewHolder.removeBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BannedUsersActivity) parentActivity).removeBan(position);
            }
        });

        return convertView;
    }

    //ViewHolder contiene i riferimenti a tutte le views dentro un layout item.
    static class ViewHolder {
        TextView name;
        ImageView image;
        Button removeBan;
    }

}
