/*
 * Condenses per-trackspot results into one row per track. For each track number from 1 to n, the
 * constructor takes that track's spots from TrackspotResults and stores ten values in columnNames
 * order: channel and frame from the first spot, the spot count, the slice range, and the means of
 * position, amplitude and width. Rows are indexed by track number minus one, and saveToCSV writes
 * them under a header line.
 */
package fntd.tracking;

import Commons.Arrays;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * One row per track, summarizing its trackspots.
 */
public class TrackResults {

    /**
     * The order must match the array built in the constructor, since saveToCSV pairs names and
     * values by index.
     */
    final String[] columnNames = {
        "track.no",
        "channel.no",
        "frame.no",
        "n.trackspots",
        "first.slice.no",
        "last.slice.no",
        "x.px.mean",
        "y.px.mean",
        "amplitude.mean",
        "width.mean"
    };

    // [track][column]
    double[][] properties;

    public TrackResults(TrackspotResults trackspotResults) {
        int nTracks = trackspotResults.getNTracks();
        this.properties = new double[nTracks][];
        for (int t = 1; t <= nTracks; t++) {
            // Indexed [column constant][spot]; the count is any column's length, so a track in
            // slices 3 to 6 gives 4, 3 and 6.
            double[][] spots = trackspotResults.getPropertiesForTrackNo(t);
            this.properties[t - 1] = new double[] {
                t,
                spots[TrackspotResults.CHANNEL_NO][0],
                spots[TrackspotResults.FRAME_NO][0],
                spots[TrackspotResults.TRACK_NO].length,
                Arrays.getMinValue(spots[TrackspotResults.SLICE_NO]),
                Arrays.getMaxValue(spots[TrackspotResults.SLICE_NO]),
                Arrays.getMeanValue(spots[TrackspotResults.X]),
                Arrays.getMeanValue(spots[TrackspotResults.Y]),
                Arrays.getMeanValue(spots[TrackspotResults.AMPLITUDE]),
                Arrays.getMeanValue(spots[TrackspotResults.WIDTH])
            };
        }
    }

    public int getNTracks() {
        return this.properties.length;
    }

    public double[] getPropertiesForTrackNo(int trackNo) {
        // Track 1 is row 0, so trackNo 0 or above getNTracks throws
        // ArrayIndexOutOfBoundsException.
        return this.properties[trackNo - 1];
    }

    // in the layout of TrackspotResults.saveToCSV
    public void saveToCSV(String filename) throws IOException {
        StringBuilder stringBuilder = new StringBuilder(String.join(", ", this.columnNames)).append("\n");
        for (int j = 0; j < this.properties.length; j++) {
            for (int i = 0; i < this.columnNames.length; i++) {
                // Each value is followed by a space and, except the last, by ", ", so a row reads
                // "1.0 , 0.0 , ..." with a trailing space.
                stringBuilder.append(this.properties[j][i]).append(" ");
                if (i < this.columnNames.length - 1) {
                    stringBuilder.append(", ");
                }
            }
            stringBuilder.append("\n");
        }
        // FileWriter replaces an existing file, and try-with-resources closes it even when writing
        // fails.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(filename))) {
            bw.write(stringBuilder.toString());
        }
    }
}
