/*
 * Binds a mixed list to ListView rows, choosing the layout for each position by the runtime type
 * of its item. A News item gets a news row: the adapter decodes its Base64 title, colours its
 * category, formats its epoch-seconds timestamp and loads its image with Glide. An AdMob
 * UnifiedNativeAd gets its asset views filled and is then bound to its view. Any other item is
 * treated as a Facebook NativeAd and registered for clicks. The list passed to the constructor is
 * the same one handed to the ArrayAdapter and read by getCount.
 */
package it.soldenex.appsgratis.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import it.soldenex.appsgratis.Model.News;
import it.soldenex.appsgratis.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ListViewNewsAdapter extends ArrayAdapter<Object> {
    private final Context context;
    /**
     * This is the list passed to super and read directly by getCount and getView; its entries may
     * be News, UnifiedNativeAd or Facebook NativeAd objects.
     */
    private ArrayList<Object> newsArrayList;
    /**
     * Used only by the Facebook ad branch, to inflate the inner ad view and to build the
     * AdOptionsView.
     */
    private Activity parentActivity;
    public ListViewNewsAdapter(@NonNull Context context, ArrayList<Object> newsArrayList, Activity parentActivity) {
        super(context, R.layout.news_listview_adapter, newsArrayList);
        this.context = context;
        this.newsArrayList = newsArrayList;
        this.parentActivity = parentActivity;
    }

    @Override
    public int getCount() {

        // The count comes straight from the shared list, so every entry, whether news or ad, is
        // one row.
        return newsArrayList.size();
    }
    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
       // A new row is inflated on every call; the holder is stored as the tag but is not read back
       // in this method.
       if (newsArrayList.get(position) instanceof News) {
           LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
           ViewHolder viewHolder = new ViewHolder();
           view = inflater.inflate(R.layout.news_listview_adapter, parent, false);
           view.setTag(viewHolder);
           viewHolder.titolo = view.findViewById(R.id.titleTxt);
           viewHolder.image = view.findViewById(R.id.image);
           viewHolder.category = view.findViewById(R.id.categoryTxt);
           viewHolder.date = view.findViewById(R.id.dateTxt);
           viewHolder.video_image = view.findViewById(R.id.video_image);
           News news = (News) newsArrayList.get(position);
           // The title arrives Base64-encoded; its bytes are decoded and then read as UTF-8, so
           // for example "Q2lhbw==" gives "Ciao".
           byte[] data = Base64.decode(news.getTitolo(), Base64.DEFAULT);
           String stringTitle = "";
           try {
               stringTitle = new String(data, "UTF-8");
           } catch (UnsupportedEncodingException e) { }
           viewHolder.titolo.setText(stringTitle);
           viewHolder.category.setText(news.getCatTitolo());
           // The colour is stored without the '#', so "FF0000" becomes "#FF0000"; a value
           // parseColor cannot read throws IllegalArgumentException.
           viewHolder.category.setTextColor(Color.parseColor("#"+news.getCatColore()));
           final Calendar cal = Calendar.getInstance(Locale.ENGLISH);
           // The stored date is in seconds since the epoch; multiplying by 1000 gives the
           // milliseconds Calendar expects, so "1500" becomes 1,500,000 ms. A non-numeric value
           // makes parseLong throw.
           cal.setTimeInMillis(Long.parseLong(news.getData()) * 1000L);
           // The HH pattern is the 24-hour field, so 13:05 stays 13:05.
           String date = DateFormat.format("dd/MM/yyyy HH:mm", cal).toString();
           System.out.println("DATE "+date);
           viewHolder.date.setText(date);
           // Only the text "0", with case ignored, hides the video overlay; any other value,
           // including an empty string, shows it.
           if (news.getVideo().equalsIgnoreCase("0")) {
               viewHolder.video_image.setVisibility(View.GONE);
           } else {
               viewHolder.video_image.setVisibility(View.VISIBLE);
           }

           // Center crop fills the view and the corners are then rounded with a 20 pixel radius;
           // the same image goes into both the main view and the video overlay.
           RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
           Glide.with(context).load(news.getImage()).apply(requestOptions).into(viewHolder.image);
           Glide.with(context).load(news.getImage()).apply(requestOptions).into(viewHolder.video_image);
       } else if (newsArrayList.get(position) instanceof UnifiedNativeAd) {
           UnifiedNativeAd nativeAd = (UnifiedNativeAd) newsArrayList.get(position);
           LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
           view = inflater.inflate(R.layout.ad_unified, parent, false);
           // The asset views must be registered on the UnifiedNativeAdView before they are read
           // back through its getters below.
           UnifiedNativeAdView adView = view.findViewById(R.id.ad_view);
           adView.setHeadlineView(view.findViewById(R.id.ad_headline));
           adView.setAdvertiserView(view.findViewById(R.id.ad_advertiser));
           adView.setStarRatingView(view.findViewById(R.id.ad_stars));
           adView.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
           adView.setIconView(view.findViewById(R.id.ad_icon));
           ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
           // No body view is registered, so it may be absent.
           if (nativeAd.getBody() == null && adView.getBodyView() != null) {
               adView.getBodyView().setVisibility(View.INVISIBLE);
           }
           // A missing asset is hidden with INVISIBLE, so the row keeps its layout space; only the
           // icon uses GONE and collapses.
           if (nativeAd.getAdvertiser() == null) {
               adView.getAdvertiserView().setVisibility(View.INVISIBLE);
           } else {
               ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
               adView.getAdvertiserView().setVisibility(View.VISIBLE);
           }
           if (nativeAd.getStarRating() == null) {
               adView.getStarRatingView().setVisibility(View.INVISIBLE);
           } else {
               ((RatingBar) adView.getStarRatingView())
                       .setRating(nativeAd.getStarRating().floatValue());
               adView.getStarRatingView().setVisibility(View.VISIBLE);
           }

           if (nativeAd.getIcon() == null) {
               adView.getIconView().setVisibility(View.GONE);
           } else {
               ((ImageView) adView.getIconView()).setImageDrawable(
                       nativeAd.getIcon().getDrawable());
               adView.getIconView().setVisibility(View.VISIBLE);
           }
           if (nativeAd.getCallToAction() == null) {
               adView.getCallToActionView().setVisibility(View.INVISIBLE);
           } else {
               adView.getCallToActionView().setVisibility(View.VISIBLE);
               ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
           }
           // The ad is bound only after every asset view has been filled, so the SDK receives the
           // populated view.
           adView.setNativeAd(nativeAd);
       } else {
           LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
           view = inflater.inflate(R.layout.native_ad_layout, parent, false);
           // Any entry that is neither News nor UnifiedNativeAd is cast to a Facebook NativeAd; an
           // entry of any other type throws ClassCastException here.
           NativeAd nativeAd = (NativeAd) newsArrayList.get(position);

           // Add the Ad view into the ad container.

           NativeAdLayout nativeAdLayout = view.findViewById(R.id.native_ad_container);
           // The same native_ad_layout is inflated a second time as the inner ad view and added to
           // the container found in the row. The text and media views below are looked up in this
           // inner copy, while the ad choices container comes from the row.
           LayoutInflater inflater2 = LayoutInflater.from(parentActivity);
           // Inflate the Ad view.
           LinearLayout adView = (LinearLayout) inflater2.inflate(R.layout.native_ad_layout, nativeAdLayout, false);
           nativeAdLayout.addView(adView);

           // Add the AdOptionsView
           LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
           AdOptionsView adOptionsView = new AdOptionsView(parentActivity, nativeAd, nativeAdLayout);
           // Clearing the container first keeps a single options view, at index 0.
           adChoicesContainer.removeAllViews();
           adChoicesContainer.addView(adOptionsView, 0);

           // Create native UI using the ad metadata.
           MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
           TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
           MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
           TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
           TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
           TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
           Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

           // Set the Text.
           nativeAdTitle.setText(nativeAd.getAdvertiserName());
           nativeAdBody.setText(nativeAd.getAdBodyText());
           nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
           // When the ad has no call to action the button is hidden with INVISIBLE, but its text
           // is still set.
           nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
           nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
           sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

           // Create a list of clickable views
           List<View> clickableViews = new ArrayList<>();
           // Only the title and the call-to-action button are passed as clickable; the media and
           // icon views are passed separately as their own arguments.
           clickableViews.add(nativeAdTitle);
           clickableViews.add(nativeAdCallToAction);

           // Register the Title and CTA button to listen for clicks.
           nativeAd.registerViewForInteraction(
                   adView,
                   nativeAdMedia,
                   nativeAdIcon,
                   clickableViews);
       }

        return view;
    }
    /**
     * Holds the views of one news row; they are filled right after inflation and the holder is
     * stored as the row's tag.
     */
    static class ViewHolder
    {
        TextView titolo;
        TextView category;
        TextView date;
        ImageView image;
        ImageView video_image;
    }
    static class AdmobHolder
    {
    }


}
