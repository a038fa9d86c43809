/*
 * Builds the map screen and hands its fragment a fixed list of three sample proposals. The inner
 * generator wraps each address, station name and image URL into an AddressInfo, ImageInfo, Station
 * and ProposalInfo chain. It places each station at a pseudo-random point inside a fixed latitude
 * and longitude box.
 */
package com.dalvoto.activities;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.dalvoto.fragments.MapsFragment;
import com.dalvoto.model.AddressInfo;
import com.dalvoto.model.ImageInfo;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MapsActivity extends AbstractActionBarActivity {

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected Fragment getFragment() {
        MapsFragment f = new MapsFragment();
        // The proposals are set on the fragment before it is returned to the base activity.
        f.setProposals(new MarkerGenerator().generateMany());
        return f;
    }

    private class MarkerGenerator {

        /**
         * A fixed seed gives the same sequence for every new generator, so each sample marker
         * lands on the same spot every time the screen is built.
         */
        private Random mRandom = new Random(1984);

        private List<ProposalInfo> generateMany() {
            List<ProposalInfo> result = new ArrayList<>();
            result.add(generate("ул. Двинская, 36", "2T автосервис", "https://encrypted-tbn3.gstatic.com/images?q=tbn:ANd9GcQwf3TQPAsjpZKTf_mVX2LsUZV6tczMSoIu2_VYPDPOI4_5y14XPQ"));
            result.add(generate("ул. Ленина, 10", "Шиномонтаж 24 часа", "https://encrypted-tbn2.gstatic.com/images?q=tbn:ANd9GcRXx3fd-_cuIzxXFR0hvumDxTXt1dLlevjS8WFqWdoUBytNCn1X"));
            result.add(generate("проспект Маршала Жукова, 23", "Хороший сервис", "https://encrypted-tbn1.gstatic.com/images?q=tbn:ANd9GcSL0kM0ymHXAz296U3b7-4Kfrr45hqZ1SuoZWHxLCW68sGRFzxi"));
            return result;
        }

        private ProposalInfo generate(String address, String stationName, String imageUrl) {
            AddressInfo addressInfo = new AddressInfo();
            addressInfo.setActualAddress(address);
            LatLng latLng = position();
            addressInfo.setLat(latLng.latitude);
            addressInfo.setLon(latLng.longitude);

            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setUrl(imageUrl);

            Station station = new Station();
            station.setAddress(addressInfo);
            station.setName(stationName);
            station.setPhoto(imageInfo);

            ProposalInfo proposalInfo = new ProposalInfo();
            proposalInfo.setStation(station);

            return proposalInfo;
        }

        /**
         * Latitude is drawn before longitude, and generate runs in list order, so each proposal
         * uses the next two values of the seeded sequence.
         */
        private LatLng position() {
            return new LatLng(
                random(55.655063, 55.851362),
                random(37.477292, 37.743711));
        }

        /**
         * Scales nextDouble, which lies in [0, 1), into [min, max). For 0.5 and the latitude
         * bounds this gives 0.5 * 0.196299 + 55.655063 = 55.7532125.
         */
        private double random(double min, double max) {
            return mRandom.nextDouble() * (max - min) + min;
        }
    }
}
