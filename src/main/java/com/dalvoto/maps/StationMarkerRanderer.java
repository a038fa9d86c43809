/*
 * Draws StationMarker items on a Google map. Each item first gets a shared green pin. Picasso then
 * loads the station photo, resized square and cut to a circle, and replaces the icon when it
 * arrives. The choice of when to draw a cluster is left to DefaultClusterRenderer. Pending Picasso
 * targets are held in targetList until they finish.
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
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dalvoto.R;
import com.dalvoto.utils.CircleTransform;

import java.util.ArrayList;

public class StationMarkerRanderer extends DefaultClusterRenderer<StationMarker>
{

    private final Context context;
    /**
     * Built on first use and reused for every station marker.
     */
    private BitmapDescriptor defaultIcon;

    /**
     * Strong references to pending targets, because Picasso holds a Target only weakly; each entry
     * removes itself when its load ends.
     */
    private ArrayList<CustomTarget> targetList;

    public StationMarkerRanderer(Context context, GoogleMap map, ClusterManager<StationMarker> clusterManager)
    {
        super(context, map, clusterManager);
        this.context = context;

        targetList = new ArrayList<>();
    }

    @Override
    protected void onBeforeClusterItemRendered(StationMarker item, MarkerOptions markerOptions)
    {

        if (defaultIcon == null)
        {
            defaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_on_green);
        }

        // The pin stays as the icon if the photo never loads.
        markerOptions.icon(defaultIcon);

    }

    @Override
    protected void onClusterItemRendered(final StationMarker item, final Marker marker)
    {
        CustomTarget customTarget = new CustomTarget(marker);
        // Registered before the request starts so the target survives until a Picasso callback
        // runs.
        targetList.add(customTarget);

        // The photo uses the same square dimension resource as the proposal markers.
        Picasso.with(context)
            .load(item.getStation().getPhoto().getUrl())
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
            // A null bitmap keeps the default pin, but the target is released either way.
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
            releaseTargetReference();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {
        }


        private void releaseTargetReference()
        {
            // Removal is by identity, since CustomTarget does not override equals.
            targetList.remove(this);
        }
    }


}
