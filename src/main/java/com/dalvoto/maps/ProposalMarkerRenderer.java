/*
 * Draws ProposalMarker items on a Google map with the clustering library. Any group of two or more
 * items is drawn as a cluster. A single item is first shown with a shared green pin. Picasso then
 * loads the station photo, resized square and cut to a circle, and swaps it in as the marker icon
 * when it arrives. A CustomTarget lives in targetList only while its load is pending.
 */
package com.dalvoto.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dalvoto.R;
import com.dalvoto.utils.CircleTransform;

import java.util.ArrayList;

public class ProposalMarkerRenderer extends DefaultClusterRenderer<ProposalMarker>
{

    private final Context context;
    /**
     * Created lazily on the first rendered item and then shared by all markers.
     */
    private BitmapDescriptor defaultIcon;

    /**
     * Picasso keeps only a weak reference to a Target, so this list holds each pending target
     * strongly until its load succeeds or fails.
     */
    private ArrayList<CustomTarget> targetList;

    public ProposalMarkerRenderer(Context context, GoogleMap map, ClusterManager<ProposalMarker> clusterManager)
    {
        super(context, map, clusterManager);
        this.context = context;

        targetList = new ArrayList<>();
    }


    @Override
    protected boolean shouldRenderAsCluster(Cluster<ProposalMarker> cluster)
    {
        // Example: a cluster of size 1 is drawn as a plain marker, while a cluster of size 2 or
        // more is drawn as a cluster.
        return cluster.getSize() > 1;
    }

    @Override
    protected void onBeforeClusterItemRendered(ProposalMarker item, MarkerOptions markerOptions)
    {

        if (defaultIcon == null)
        {
            defaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_on_green);
        }

        // The green pin serves as the placeholder until the photo load finishes; if the load
        // fails, the pin stays.
        markerOptions.icon(defaultIcon);

    }

    @Override
    protected void onClusterItemRendered(final ProposalMarker item, final Marker marker)
    {
        CustomTarget customTarget = new CustomTarget(marker);
        // The target is added before the load starts, so it cannot be garbage-collected while the
        // request is in flight.
        targetList.add(customTarget);

        // Width and height come from the same dimension resource, so the image is square before
        // CircleTransform crops it.
        Picasso.with(context)
            .load(item.getProposal().getStation().getPhoto().getUrl())
            .resizeDimen(R.dimen.proposal_row_image_wh, R.dimen.proposal_row_image_wh)
            .transform(new CircleTransform())
            .into(customTarget);

    }

    private class CustomTarget implements Target
    {
        private final Marker marker;

        public CustomTarget(Marker marker)
        {
            this.marker = marker;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            // A null bitmap leaves the default pin in place; the reference is still released
            // below.
            if (bitmap != null)
            {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                marker.setIcon(descriptor);
            }

            releaseTargetReference();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable)
        {
            // On failure the marker keeps its green pin; only the held reference is dropped.
            releaseTargetReference();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {
        }


        private void releaseTargetReference()
        {
            // CustomTarget does not override equals, so this removes exactly this instance from
            // the list.
            targetList.remove(this);
        }
    }


}
