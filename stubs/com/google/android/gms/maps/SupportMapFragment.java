// Stand-in for the maps library's SupportMapFragment, which can't be had here: a support
// Fragment whose view is a plain, empty View. A long press on that view (or on the frame the
// support library wraps it in, which getView() and findViewById return) hands the map's current
// camera target to the map's OnMapLongClickListener.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    private final View.OnLongClickListener longPress = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            map.longPress();
            return true;
        }
    };

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setOnLongClickListener(longPress);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the support library's wrapper around the view made above.
        getView().setOnLongClickListener(longPress);
    }

    public GoogleMap getMap() {
        return map;
    }
}
