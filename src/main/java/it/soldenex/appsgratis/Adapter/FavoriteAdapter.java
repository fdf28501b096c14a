/*
 * Shows the user's favourite news by handing every row to an inner ListViewNewsAdapter, so
 * favourite rows look and act like rows of the news list.
 */
package it.soldenex.appsgratis.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import it.soldenex.appsgratis.Model.News;
import it.soldenex.appsgratis.R;

import java.util.ArrayList;

/**
 * The user's favourite news, each row built as ListViewNewsAdapter builds a news row.
 */
public class FavoriteAdapter extends ArrayAdapter<News> {

    private ListViewNewsAdapter newsRows;

    public FavoriteAdapter(Context context, ArrayList<News> newsArrayList, Activity parentActivity) {
        super(context, R.layout.news_listview_adapter, newsArrayList);
        // The inner adapter gets a copy, so changes made to newsArrayList afterwards change this
        // adapter's count but not the rows the inner one draws.
        this.newsRows = new ListViewNewsAdapter(context, new ArrayList<Object>(newsArrayList), parentActivity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes the copy made in the constructor.
        return newsRows.getView(position, convertView, parent);
    }
}
