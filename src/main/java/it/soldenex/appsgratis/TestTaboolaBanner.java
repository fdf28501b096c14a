/*
 * Loads one Google Mobile Ads native ad when the activity is created and keeps it in a field until
 * a newer ad replaces it or the activity is destroyed. Each time an ad is dropped, destroy() is
 * called on it. A failed load is reported in a Toast with its error code.
 */
package it.soldenex.appsgratis;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class TestTaboolaBanner extends AppCompatActivity {

    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


    private UnifiedNativeAd nativeAd;

    private CheckBox startVideoAdsMuted;
    private TextView videoStatus;
    private Button refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The completion callback is empty, and refreshAd is called right away without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        refreshAd();
    }

    private void refreshAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // OnUnifiedNativeAdLoadedListener implementation.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                System.out.println("AD LOADDDDDDDDD");

                // An ad that arrives after onDestroy is released at once instead of being kept.
                if (isDestroyed()) {
                    unifiedNativeAd.destroy();
                    return;
                }

                // Any previous ad is destroyed before the field is overwritten, so at most one ad
                // is held.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                nativeAd = unifiedNativeAd;


            }
        });

        // On failure, the Toast shows the numeric error code, and nothing retries the load.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(TestTaboolaBanner.this, "Failed to load native ad: "
                        + errorCode, Toast.LENGTH_SHORT).show();
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // Releases the ad still held when the activity goes away.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

}
