/*
 * Shared base for the post and ad holders of one RecyclerView adapter.
 */
package de.belvevik.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class GeneralViewHolder extends RecyclerView.ViewHolder {

    public GeneralViewHolder(View itemView) {
        super(itemView);


    }


}
