/*
 * Owns an ordered list of MarkerMemoryModel objects in which the list index is the marker number.
 * The constructor builds the requested count with per-index defaults through load(), and
 * getMarkerMemoryModel hands out the shared objects, which clear() and removeAllCrossPolMarkers()
 * later reset in place.
 */
package com.pellevex.decimator.model.marker;

import com.pellevex.decimator.util.DecimatorLogger;

import java.awt.Color;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * <p>
 * This class encapsulates all of the information about the markers.
 * </p>
 */
public class MarkerModel {

    // data
    private ArrayList<MarkerMemoryModel> _markerMemoryModelList = new ArrayList<MarkerMemoryModel>();


    protected static Logger _logger = DecimatorLogger.getLogger(MarkerModel.class.getName());



    public MarkerModel(int maxMarkers) {
        load(maxMarkers);
    }

    ////////////////////////////////////////////
    // setup
    ////////////////////////////////////////////
    private void load(int maxMarkers) {
        // Appends after anything already in the list, so the list must be emptied first when
        // rebuilding; a count of zero or less adds nothing.
        for (int i = 0; i < maxMarkers; i++) {
            MarkerMemoryModel markerMemoryModel = new MarkerMemoryModel();
            // Indices 0 to 4 each get their own color and shape; any higher index falls to
            // default, which logs at SEVERE and sets cyan while the shape stays at its initial
            // PLUS.
            switch(i) {
                case 0:
                    markerMemoryModel.setColor(Color.RED);
                    markerMemoryModel.setMarkerShape(MarkerShape.PLUS);
                    break;
                case 1:
                    markerMemoryModel.setColor(Color.YELLOW);
                    markerMemoryModel.setMarkerShape(MarkerShape.X);
                    break;
                case 2:
                    markerMemoryModel.setColor(Color.BLUE);
                    markerMemoryModel.setMarkerShape(MarkerShape.DIAMOND);
                    break;
                case 3:
                    markerMemoryModel.setColor(Color.MAGENTA);
                    markerMemoryModel.setMarkerShape(MarkerShape.DO_NOT_ENTER);
                    break;
                case 4:
                    markerMemoryModel.setColor(new Color(255, 100, 0));
                    markerMemoryModel.setMarkerShape(MarkerShape.CIRCLE_PLUS);
                    break;
                default:
                    _logger.severe("You forgot to set the default color of your memory marker!");
                    markerMemoryModel.setColor(Color.CYAN);
            }
            _markerMemoryModelList.add(markerMemoryModel);
        }
    }


    ///////////Marker Functionality Methods/////////////

    public MarkerMemoryModel getMarkerMemoryModel(int index) {
        MarkerMemoryModel markerMemoryModel = null;
        // Returns null rather than throwing when the index is outside the list, so callers must
        // check the result.
        if (index >= 0 && index < _markerMemoryModelList.size()) {
            markerMemoryModel = _markerMemoryModelList.get(index);
        }
        return markerMemoryModel;
    }

    public void clear() {
        ArrayList<MarkerMemoryModel> markers = new ArrayList<MarkerMemoryModel>(_markerMemoryModelList);
        _markerMemoryModelList.clear();
        // Always rebuilds five markers whatever count the constructor was given.
        load(5);        // hard-coded default
        // The defaults go back into the marker objects the menu editors hold, so they stay live.
        for (int i = 0; i < markers.size() && i < _markerMemoryModelList.size(); i++) {
            // The loop stops at the shorter list: built with 3 markers, indices 0 to 2 keep their
            // old objects and 3 to 4 are new; built with 7, the old markers at 5 and 6 are
            // dropped.
            MarkerMemoryModel marker = markers.get(i);
            MarkerMemoryModel defaults = _markerMemoryModelList.get(i);
            // clear() runs first to empty the position fields, then the per-index display defaults
            // are copied over.
            marker.clear();
            marker.setMarkerStyle(defaults.getMarkerStyle());
            marker.setMarkerShape(defaults.getMarkerShape());
            marker.setColor(defaults.getColor());
            marker.setMarkerTrace(defaults.getMarkerTrace());
            // MarkerMemoryModel.clear leaves band power alone, so it is set to null here.
            marker.setBandPower(null);
            _markerMemoryModelList.set(i, marker);
        }
    }

    public void removeAllCrossPolMarkers() {
        // Only COPOL_CROSSPOL markers are affected; they become OFF and lose their position data
        // but keep their shape, color, trace and band power.
        for (MarkerMemoryModel markerMemoryModel : _markerMemoryModelList) {
            if(markerMemoryModel.getMarkerStyle() == MarkerStyle.COPOL_CROSSPOL) {
                markerMemoryModel.setMarkerStyle(MarkerStyle.OFF);
                markerMemoryModel.clear();
            }
        }
    }
}
