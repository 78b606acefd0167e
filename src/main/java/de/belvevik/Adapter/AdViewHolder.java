/*
 * Holds one ad card: the constructor finds the AdView in the inflated layout and requests an ad,
 * and bindPost leaves the card unchanged.
 */
package de.belvevik.Adapter;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.belvevik.R;

class AdViewHolder extends GeneralViewHolder {




    protected AdView adView;

    public AdViewHolder(View itemView) {


        super(itemView);

        adView = (AdView)itemView.findViewById(R.id.adView);


        // The tag set after loadAd marks an AdView that has already had its request, and only an
        // untagged view requests one.
        if(adView.getTag() == null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
            adView.setTag(1);
        }


    }

    public void bindPost(String theme) {

    }

}
