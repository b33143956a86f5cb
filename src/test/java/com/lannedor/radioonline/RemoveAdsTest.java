package com.lannedor.radioonline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lannedor.radioonline.activities.MainActivity;
import com.lannedor.radioonline.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import billing.BillingProcessor;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Test
    public void unpaidTheBannerStaysAndBoughtItGoesForGood() throws Exception {
        Host.startDirectory();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_remove_ads);
        assertEquals(activity.getString(R.string.message_ads_not_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, banner.getVisibility());

        BillingProcessor.markPurchased(activity, Constants.PRODUCT_ID);
        shadowOf(activity).clickMenuItem(R.id.action_remove_ads);
        Host.waitFor("the banner to go", () -> banner.getVisibility() == View.GONE);

        // A fresh activity shows no banner without any menu tap, so the purchase survives past the
        // first activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.adView).getVisibility());
    }
}
