package it.soldenex.appsgratis.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.soldenex.appsgratis.Model.Category;
import it.soldenex.appsgratis.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Classe per gestione della lista categorie
 *
 * la listview permette di riciclare gia' le view e non creare view per ogni riga della lista.
 */

public class CategoryListViewNewsAdapter extends ArrayAdapter<Category> {

    private final Context context;
    private ArrayList<Category> categoryArrayList; //decide quanto items costruire nella listview
    private Activity parentActivity; //attivita' principale

    public CategoryListViewNewsAdapter(Context context, ArrayList<Category> categoryArrayList, Activity parentActivity) {
        super(context, R.layout.category_listview_adapter, categoryArrayList);
        this.context = context;
        this.categoryArrayList = categoryArrayList;
        this.parentActivity = parentActivity;
    }

    /**
     * Row 0 is a fixed remove-filter entry. Row i (i >= 1) shows categoryArrayList element i-1, so
     * row 1 shows element 0.
     */
    @Override
    public int getCount() {
        return categoryArrayList.size() + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder=new ViewHolder();
            convertView = inflater.inflate(R.layout.category_listview_adapter, parent, false);
            convertView.setTag(viewHolder);

            viewHolder.category_text = convertView.findViewById(R.id.categoryTitle);
            viewHolder.category_image = convertView.findViewById(R.id.categoryImage);


        } else {

            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.category_text = convertView.findViewById(R.id.categoryTitle);
            viewHolder.category_image = convertView.findViewById(R.id.categoryImage);

        }

        //check if is my first element
        if (position == 0) {

            // The label follows the device locale, not the language_selected preference used by
            // SettingsActivity. Any language but en or fr gets Italian.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {

                viewHolder.category_text.setText("Remove filter");

            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {

                viewHolder.category_text.setText("Supprimer le filtre");

            } else {

                viewHolder.category_text.setText("Rimuovi Filtro");

            }

            // Fixed image for the remove-filter row, independent of the list content.
            String image_category = "https://news.example/function/img/nofilter.png";
            Picasso.with(context).load(image_category).into(viewHolder.category_image);


        } else {

            final Category categoryNewsItem = categoryArrayList.get(position - 1);
            // getCategoryTitle must not return null, since length() is called on it. An empty
            // title clears the text a recycled row still shows.
            if (categoryNewsItem.getCategoryTitle().length() > 0) {

                viewHolder.category_text.setText(categoryNewsItem.getCategoryTitle());

            } else {

                viewHolder.category_text.setText("");

            }

            // The image is set on every call so a recycled row does not keep the previous
            // category's picture.
            Picasso.with(context).load(categoryNewsItem.getCategoryImage()).into(viewHolder.category_image);

        }

        return convertView;
    }

    //ViewHolder contiene i riferimenti a tutte le views dentro un layout item.
    static class ViewHolder {

        TextView category_text;
        ImageView category_image;

    }

}
