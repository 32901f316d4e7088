/*
 * Measures every track spot in a total, a background and a net image and merges the results into a
 * per-spot table of 13 summary columns. The constructor does all the work, and the
 * background-correction, amplitude and width options decide which measurements fill the amplitude,
 * background and width columns. After construction, the query and setter methods read or overwrite
 * columns of processedProperties, optionally filtering rows by track, slice or
 * channel/frame/slice. getAllResults appends 17 measurement columns from each of the three
 * property sets, and saveToCSV writes that 64-column table under the names in columnNames. The
 * copy constructor shares the images, tracks and options but copies the property tables.
 */
package fntd.tracking;

import Commons.ArrayCalc;
import Commons.ArrayIndexing;
import Commons.Arrays;

import fntd.display.FNTDprogress;
import fntd.options.FNTDoptions;

import ij.ImagePlus;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Holds the three per-image property sets plus the merged summary table, which exists only after
 * one of the constructors has run.
 */
public class TrackspotResults {
    
    /**
     * The IMG_ constants tie these together: IMG_TOTAL selects the properties computed from img,
     * IMG_NET those from nimg, and IMG_BKG those from bimg.
     */
    ImagePlus img, bimg, nimg;
    FNTDtracks ft;
    FNTDoptions fo;
    
    /**
     * Row indices into processedProperties, which is stored column-first. They are also the first
     * 13 columns of getAllResults and line up with the first 13 entries of columnNames.
     */
    public final static int CHANNEL_NO = 0;
    public final static int FRAME_NO = 1;
    public final static int SLICE_NO = 2;
    public final static int TRACK_NO = 3;
    public final static int TRACKSPOT_NO = 4;
    public final static int BELOW_DIST = 5; // Indicator, which spot is below distance and above distance.
    public final static int X = 6;
    public final static int Y = 7;
    public final static int AREA = 8;
    public final static int AMPLITUDE = 9;
    public final static int AMPLITUDE_TOTAL = 10;
    public final static int BACKGROUND = 11;
    public final static int WIDTH = 12;
    
    /**
     * Number of summary columns, one per index 0 to 12 above. It sizes processedProperties and is
     * the offset at which getAllResults starts appending the per-image measurement columns.
     */
    public final static int NCOLS = 13;
    
// We aggregate just the most important information in the processedProperties.
    final String[] columnNames = {
        "channel.no",
        "frame.no",
        "slice.no",
        "track.no",
        "trackspot.no",
        "below.crit.dist",
        "x.px",
        "y.px",
        "area",
        "amplitude",
        "amplitude.total",
        "background",
        "width",
        "sum.total",
        "max.total",
        "center.total",
        "min.total",
        "x0.total",
        "y0.total",
        "wx.total",
        "wy.total",
        "covxy.total",
        "Gauss.vol.total",
        "Gauss.x0.total",
        "Gauss.y0.total",
        "Gauss.wx.total",
        "Gauss.wy.total",
        "Gauss.offset.total",
        "Gauss.amp.total",
        "Gauss.voloff.total",
        "sum.net",
        "max.net",
        "center.net",
        "min.net",
        "x0.net",
        "y0.net",
        "wx.net",
        "wy.net",
        "covxy.net",
        "Gauss.vol.net",
        "Gauss.x0.net",
        "Gauss.y0.net",
        "Gauss.wx.net",
        "Gauss.wy.net",
        "Gauss.offset.net",
        "Gauss.amp.net",
        "Gauss.voloff.net",
        "sum.bkg",
        "max.bkg",
        "center.bkg",
        "min.bkg",
        "x0.bkg",
        "y0.bkg",
        "wx.bkg",
        "wy.bkg",
        "covxy.bkg",
        "Gauss.vol.bkg",
        "Gauss.x0.bkg",
        "Gauss.y0.bkg",
        "Gauss.wx.bkg",
        "Gauss.wy.bkg",
        "Gauss.offset.bkg",
        "Gauss.amp.bkg",
        "Gauss.voloff"
    };
    
    /**
     * Indexed as [column][trackspot], so every row has the same length, namely the spot count of
     * the total image. The main constructor always fills it. It stays null only in a copy of an
     * object that had none; getNTrackspots treats that as zero spots, while the other accessors
     * index it directly.
     */
    double[][] processedProperties = null;
    
    /**
     * Selectors accepted by getTrackspotProperties; any other value reports an error and yields
     * null.
     */
    public final static int IMG_TOTAL = 0;
    public final static int IMG_NET = 1;
    public final static int IMG_BKG = 2;
    
    
    /**
     * Full measurement tables from TrackspotProperties for the total, background and net image.
     * getAllResults reads their SUM to GAUSS_VOLOFF columns.
     */
    TrackspotProperties imgProperties, bimgProperties, nimgProperties;
    
    
    /**
     * Copies another result: images, tracks and options are shared by reference, while the three
     * property tables are rebuilt through the TrackspotProperties copy constructor.
     */
    public TrackspotResults(TrackspotResults org) {
        this.img = org.img;
        this.nimg = org.nimg;
        this.bimg = org.bimg;
        this.ft = org.ft;
        this.fo = org.fo;
        this.imgProperties = new TrackspotProperties(org.imgProperties);
        this.nimgProperties = new TrackspotProperties(org.nimgProperties);
        this.bimgProperties = new TrackspotProperties(org.bimgProperties);
        // A null table in the source stays null here. Otherwise a new array of the same shape is
        // allocated and all rows are copied, so later setColumn calls on either object do not
        // affect the other.
        if (org.processedProperties != null) {
            this.processedProperties = new double[org.processedProperties.length][org.processedProperties[0].length];
            ArrayCalc.copy2DArray(org.processedProperties, 0,org.processedProperties.length,this.processedProperties,0);
        }
    }
    
    // Information requests.
    public int getNTrackspots() {
        // The length of any row is the spot count, because every column holds one value per
        // trackspot.
        if (this.processedProperties != null) {
            return this.processedProperties[0].length;
        } else  {
            return 0;
        }
    }
    
    public int getNTracks() {
        // Returns the largest track number rather than counting distinct values. For example,
        // stored track numbers 1, 2 and 5 give 5.
        return (int) Arrays.getMaxValue(this.processedProperties[TRACK_NO]);
    }
        
    public int getNChannels() {
        // Reads the channel number of the last trackspot, so it equals the channel count only when
        // spots are ordered with the highest channel last. With zero spots the index becomes -1.
        return (int) this.processedProperties[CHANNEL_NO][this.getNTrackspots()-1];
    }
    
    public int getNFrames() {
        // Same approach as getNChannels: the frame number stored on the last trackspot.
        return (int) this.processedProperties[FRAME_NO][this.getNTrackspots()-1];
    }

    public int getFirstSliceNo() {
        return (int) Arrays.getMinValue(this.processedProperties[SLICE_NO]);
    }
    
    public int getLastSliceNo() {
        return (int) Arrays.getMaxValue(this.processedProperties[SLICE_NO]);
    }
    
    public int getNSlices() {
        // Counts the span of slice numbers, including slices that have no spots. For example,
        // slices 3 to 7 give 5.
        return this.getLastSliceNo() - this.getFirstSliceNo() + 1;
    }

    public double[][] getPropertiesForTrackNo(int trackNo) {
        // Selects every spot whose TRACK_NO equals trackNo and returns all columns restricted to
        // those spots. The comparison uses the stored numbers directly, with no offset.
        int[] indices = ArrayIndexing.getIndices(trackNo, this.processedProperties[TRACK_NO]);
        double[][] subarray = ArrayIndexing.get2DSubArray(this.processedProperties, indices);
        return subarray;
    }
    
    public String[] getColumnNames () {
        return this.columnNames;
    }
    
    public String getColumnName(int colIndex) {
        // Out-of-range indices give an empty string instead of throwing.
        if (colIndex >= 0 && colIndex < this.columnNames.length) {
            return this.columnNames[colIndex];
        } else {
            return "";
        }
    }
    
    public double[] getColumn(int colIndex) {
        // Returns the internal row itself, not a copy, so writing into it changes this result.
        return this.processedProperties[colIndex];
    }
    
    public double[] getColumnForSlice(int colIndex, int sliceNo) {
        // The caller passes a zero-based slice, while SLICE_NO holds one-based numbers. For
        // example, sliceNo 0 selects spots stored with slice 1.
        int[] indices = ArrayIndexing.getIndices(sliceNo + 1, this.processedProperties[SLICE_NO]);
        double[] colForSlice = ArrayIndexing.getSubArray(this.processedProperties[colIndex], indices);
        return colForSlice;
    }
    
    public double[] getColumnForChannelFrameSlice(int colIndex, int channelNo, int frameNo, int sliceNo) {
        // All three selectors are zero-based and shifted by one to match the stored values. Only
        // spots matching channel, frame and slice together are returned.
        int[] indices = ArrayIndexing.get3Indices(channelNo + 1, this.processedProperties[CHANNEL_NO], frameNo + 1, this.processedProperties[FRAME_NO], sliceNo + 1, this.processedProperties[SLICE_NO]);
        double[] colForChannelFrameSlice = ArrayIndexing.getSubArray(this.processedProperties[colIndex], indices);
        return colForChannelFrameSlice;
    }
    
    public boolean setColumn(int colIndex, double[] values) {        
        // Refuses a replacement whose length differs from the spot count and leaves the column
        // untouched, signalling this with false.
        if (values.length != this.processedProperties[colIndex].length) {
            return false;
        }
        // Copies the values into the existing row, so earlier references returned by getColumn see
        // the new values.
        System.arraycopy(values, 0, this.processedProperties[colIndex], 0, values.length);
        return true;
    }
    
    // Sets a column for the trackspots of a single slice.
    public void setColumnForSlice(int colIndex, int sliceNo, double[] values) {        
        // Uses the same zero-based to one-based slice shift as getColumnForSlice. The values are
        // written in the order of the matching spot indices, so they must follow the order that
        // getColumnForSlice returns.
        int[] indices = ArrayIndexing.getIndices(sliceNo + 1, this.processedProperties[SLICE_NO]);
        ArrayIndexing.setSubColumn(this.processedProperties, colIndex, indices, values);
    }
    
    public TrackspotProperties getTrackspotProperties(int imageType) {
        // Maps an IMG_ selector to the property set of the matching image.
        switch(imageType) {
            case IMG_TOTAL:
                return this.imgProperties;
            case IMG_NET:
                return this.nimgProperties;
            case IMG_BKG:
                return this.bimgProperties;
            default:
                // On an invalid type an error is reported and null is returned, so callers must
                // handle null.
                FNTDprogress.error("No valid image type given.");
                return null;
        }
    }
    
    /**
     * This returns all results in a single 2D array
     * 
     * @return array with all results
     */
    public double[][] getAllResults() {
        // Get the dimensions of which to catenate the results together.
        int nColsPrimary = NCOLS;
        // Width of the block taken from each property set: the SUM to GAUSS_VOLOFF columns. 13
        // plus 3 times 17 gives the 64 columns named in columnNames.
        int nColsSecondary = 17;
        // The number of rows comes from the total image. It matches processedProperties, whose
        // rows were sized from the same count in the constructor.
        double[][] allResults = new double[nColsPrimary + 3*nColsSecondary][this.imgProperties.getNTrackspots()];
        ArrayCalc.copy2DArray(this.processedProperties, 0, nColsPrimary, allResults, 0);
        // Source columns SUM to GAUSS_VOLOFF of each TrackspotProperties array (17 columns) line
        // up with the names "sum" to "Gauss.voloff".
        ArrayCalc.copy2DArray(this.imgProperties.getArray(), TrackspotProperties.SUM, TrackspotProperties.SUM + nColsSecondary, allResults, nColsPrimary);
        ArrayCalc.copy2DArray(this.nimgProperties.getArray(), TrackspotProperties.SUM, TrackspotProperties.SUM + nColsSecondary, allResults, nColsPrimary + nColsSecondary);
        ArrayCalc.copy2DArray(this.bimgProperties.getArray(), TrackspotProperties.SUM, TrackspotProperties.SUM + nColsSecondary, allResults, nColsPrimary + 2*nColsSecondary);
        
        return allResults;
    }
    
    public void saveToCSV(String filename) throws IOException {
        // Builds the whole table in memory first and writes it in one call.
        double[][] allResults = getAllResults();
        StringBuilder stringBuilder = new StringBuilder();

        // Translate the column names into one long string
        String colNames = "";
        // Joins all but the last name with ", " and then appends the last name with a newline, so
        // the header has no trailing separator.
        for (int i = 0; i < this.columnNames.length - 1; i++) {
            colNames = colNames + this.columnNames[i] + ", ";
        }
        colNames = colNames + this.columnNames[this.columnNames.length - 1] + "\n";

        stringBuilder.append(colNames);
        // Transposes the column-first array: each output line is one trackspot, and each entry is
        // one of the 64 columns.
        for (int j = 0; j < allResults[0].length; j++) {
            for (int i = 0; i < allResults.length; i++) {
                // Each value is followed by a space, and by ", " except after the last column. A
                // row of three values therefore reads "1.0 , 2.0 , 3.0 " with a trailing space.
                stringBuilder.append(allResults[i][j]).append(" ");
                if (i < allResults.length - 1) {
                      stringBuilder.append(", ");
                         
                }
            }
            stringBuilder.append("\n");
        }


        // Try-with-resources closes the writer even when writing fails; the IOException then
        // propagates to the caller. An existing file is overwritten.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(filename))) {
            bw.write(stringBuilder.toString());
        }

    }
    
    

    // CONSTRUCTORS
    public TrackspotResults(ImagePlus img, ImagePlus bimg, ImagePlus nimg, FNTDtracks ft, FNTDoptions fo) {
        // The images, tracks and options are stored as given. The options are read again below to
        // choose the summary columns.
        this.img = img;
        this.bimg = bimg;
        this.nimg = nimg;
        this.ft = ft;
        this.fo = fo;
        FNTDprogress.startMessage("Calculating trackspot properties...");
        // The same track set and options are measured on each of the three images. The total image
        // also fixes the spot count used for every summary column.
        this.imgProperties = new TrackspotProperties(img, ft, fo);
        this.nimgProperties = new TrackspotProperties(nimg, ft, fo);
        this.bimgProperties = new TrackspotProperties(bimg, ft, fo);
        FNTDprogress.finishMessage("Done.", false);
        // Now calculate the necessary properties for the merged array.
        // The source column indices refer to the columns of the TrackspotProperties arrays.
        
        int nTrackspots = this.imgProperties.getNTrackspots();
        
        // Newly allocated rows start at zero. Any column that a branch below does not write
        // therefore keeps 0.0.
        this.processedProperties = new double[NCOLS][nTrackspots];
        
        // First fill the first columns that do not depend on anything.
        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.CHANNEL_NO), this.processedProperties[TrackspotResults.CHANNEL_NO]);
        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.FRAME_NO), this.processedProperties[TrackspotResults.FRAME_NO]);
        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.SLICE_NO), this.processedProperties[TrackspotResults.SLICE_NO]);
        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.TRACK_NO), this.processedProperties[TrackspotResults.TRACK_NO]);
        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.TRACKSPOT_NO), this.processedProperties[TrackspotResults.TRACKSPOT_NO]);
        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.BELOW_DIST), this.processedProperties[TrackspotResults.BELOW_DIST]);
        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.X), this.processedProperties[TrackspotResults.X]);        
        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.Y), this.processedProperties[TrackspotResults.Y]);
        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.AREA), this.processedProperties[TrackspotResults.AREA]);
        // Scratch per-axis widths filled by the branches below and merged into WIDTH at the end.
        // An amplitude method that no width switch recognises leaves them at zero.
        double[] wx = new double[nTrackspots];
        double[] wy = new double[nTrackspots];
        
        // Now depending on the options select the correct positions for the amplitude, background and width.
        
        switch (fo.correctionOptions.correctionBackground.toLowerCase()) {
            // All amplitude, background and width values here come from the total image. With the
            // background fixed at 0, AMPLITUDE equals AMPLITUDE_TOTAL.
            case "none": // If there is no background correction we can simply take the results from the total image.
                // The switch values are lower-cased, so the option strings match regardless of
                // case.
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()) {
                    case "maximum":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.MAX), this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL]);
                        break;
                    case "sum":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.SUM), this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL]);
                        break;
                    case "gauss.amplitude":
                        // The Gaussian amplitude on the total image is the fit amplitude plus the
                        // fit offset.
                        ArrayCalc.addArrays(this.imgProperties.getColumn(TrackspotProperties.GAUSS_AMP), this.imgProperties.getColumn(TrackspotProperties.GAUSS_OFFSET), this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL]);
                        break;
                    case "gauss.volume":
                        // The Gaussian volume plus the offset volume.
                        ArrayCalc.addArrays(this.imgProperties.getColumn(TrackspotProperties.GAUSS_VOL), this.imgProperties.getColumn(TrackspotProperties.GAUSS_VOLOFF), this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL]);
                        break;
                    default:
                        FNTDprogress.error("Please choose correct amplitude method.");
                        break;
                }
                // Copy the total amplitude to the amplitude as well for this case.
                ArrayCalc.copyArray(this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL], this.processedProperties[TrackspotResults.AMPLITUDE]);
                
                // Just fill 0 for the background in this case.
                java.util.Arrays.fill(this.processedProperties[TrackspotResults.BACKGROUND], 0.0);
                
                // For the width we distinguish between the cases.
                
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()) {
                    // Moment widths WX and WY go with the maximum and sum methods, and fitted
                    // widths GAUSS_WX and GAUSS_WY go with the two Gaussian methods. The same
                    // pairing is used in the mosaic branch.
                    case "maximum":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.WX), wx);
                        break;
                    case "sum":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.WX), wx);
                        break;
                    case "gauss.amplitude":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.GAUSS_WX), wx);
                        break;
                    case "gauss.volume":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.GAUSS_WX), wx);
                        break;                        
                }
                
                // Same selection as for wx, applied to the y direction.
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()) {
                    case "maximum":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.WY), wy);
                        break;
                    case "sum":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.WY), wy);
                        break;
                    case "gauss.amplitude":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.GAUSS_WY), wy);
                        break;
                    case "gauss.volume":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.GAUSS_WY), wy);
                        break;                        
                }
                
                break;
            // Uses the total image for maximum or sum totals, but the net image's fit amplitude
            // plus offset, or fit volume plus offset volume, for the Gaussian totals.
            case "mosaic":
                // In this case the MOSAIC properties get sorted.
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()) {
                    // For maximum and sum, AMPLITUDE_TOTAL comes from the total image, AMPLITUDE
                    // from the net image and BACKGROUND from the background image, each using the
                    // same statistic.
                    case "maximum":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.MAX), this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL]);
                        break;
                    case "sum":
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.SUM), this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL]);
                        break;
                    case "gauss.amplitude":
                        // Here the total is built from the net image's fit, matching the AMPLITUDE
                        // and BACKGROUND values taken from that same fit below.
                        ArrayCalc.addArrays(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_AMP), this.nimgProperties.getColumn(TrackspotProperties.GAUSS_OFFSET), this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL]);
                        break;
                    case "gauss.volume":
                        ArrayCalc.addArrays(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_VOL), this.nimgProperties.getColumn(TrackspotProperties.GAUSS_VOLOFF), this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL]);
                        break;
                    default:
                        FNTDprogress.error("Please choose correct amplitude method.");
                        break;
                }
                
                // For the amplitude we take the values of the net image.
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()) {
                    // The amplitude is always read from the net image in this branch, with the
                    // statistic set by the amplitude method.
                    case "maximum":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.MAX), this.processedProperties[TrackspotResults.AMPLITUDE]);
                        break;
                    case "sum":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.SUM), this.processedProperties[TrackspotResults.AMPLITUDE]);
                        break;
                    case "gauss.amplitude":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_AMP), this.processedProperties[TrackspotResults.AMPLITUDE]);
                        break;                    
                    case "gauss.volume":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_VOL), this.processedProperties[TrackspotResults.AMPLITUDE]);
                        break;
                    default:
                        FNTDprogress.error("Please choose correct amplitude method.");
                        break;
                }
                
                // For the background we use the background image or the offset of the Gaussian fit of the net image.
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()) {
                    // For maximum and sum, the background is the same statistic measured on the
                    // background image, not on the net image.
                    case "maximum":
                        ArrayCalc.copyArray(this.bimgProperties.getColumn(TrackspotProperties.MAX), this.processedProperties[TrackspotResults.BACKGROUND]);
                        break;
                    case "sum":
                        ArrayCalc.copyArray(this.bimgProperties.getColumn(TrackspotProperties.SUM), this.processedProperties[TrackspotResults.BACKGROUND]);
                        break;
                    case "gauss.amplitude":
                        // For Gaussian methods the background is the net fit offset or offset
                        // volume, so AMPLITUDE plus BACKGROUND equals AMPLITUDE_TOTAL.
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_OFFSET), this.processedProperties[TrackspotResults.BACKGROUND]);
                        break;
                    case "gauss.volume":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_VOLOFF), this.processedProperties[TrackspotResults.BACKGROUND]);
                        break;
                    default:
                        FNTDprogress.error("Please choose correct amplitude method.");
                        break;
                }
                
                // Widths come from the net image in this branch. This pairs WX with the maximum
                // and sum methods and GAUSS_WX with the Gaussian methods.
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()) {
                    case "maximum":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.WX), wx);
                        break;
                    case "sum":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.WX), wx);
                        break;
                    case "gauss.amplitude":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_WX), wx);
                        break;
                    case "gauss.volume":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_WX), wx);
                        break;                        
                }
                
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()) {
                    case "maximum":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.WY), wy);
                        break;
                    case "sum":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.WY), wy);
                        break;
                    case "gauss.amplitude":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_WY), wy);
                        break;
                    case "gauss.volume":
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_WY), wy);
                        break;                        
                }
                
                break;
            // Only the two Gaussian amplitude methods are valid here. Maximum or sum reports an
            // error at each of the five switches and leaves AMPLITUDE_TOTAL, AMPLITUDE, BACKGROUND
            // and both widths at zero.
            case "gauss":
                // In this case there is no background subtraction happening but rather the background is taken from the offset of the Gaussian fit.
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()){
                    // Total is the fit amplitude plus offset on the total image. For example,
                    // amplitude 120 and offset 30 give an AMPLITUDE_TOTAL of 150.
                    case  "gauss.amplitude" :
                        ArrayCalc.addArrays(this.imgProperties.getColumn(TrackspotProperties.GAUSS_AMP), this.imgProperties.getColumn(TrackspotProperties.GAUSS_OFFSET), this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL]);
                        break;
                    case  "gauss.volume" :
                        ArrayCalc.addArrays(this.imgProperties.getColumn(TrackspotProperties.GAUSS_VOL), this.imgProperties.getColumn(TrackspotProperties.GAUSS_VOLOFF), this.processedProperties[TrackspotResults.AMPLITUDE_TOTAL]);
                        break;
                    default:
                        FNTDprogress.error("Please choose suitable amplitude method for the chose background correction.");
                }
                // The amplitude is the fit term alone. In the example above AMPLITUDE is 120.
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()){
                    case  "gauss.amplitude" :
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.GAUSS_AMP), this.processedProperties[TrackspotResults.AMPLITUDE]);
                        break;
                    case  "gauss.volume" :
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.GAUSS_VOL), this.processedProperties[TrackspotResults.AMPLITUDE]);
                        break;
                    default:
                        FNTDprogress.error("Please choose suitable amplitude method for the chose background correction.");
                }
                // The background is the offset from the same total-image fit. In the example it is
                // 30, so AMPLITUDE plus BACKGROUND again equals AMPLITUDE_TOTAL.
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()){
                    case  "gauss.amplitude" :
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.GAUSS_OFFSET), this.processedProperties[TrackspotResults.BACKGROUND]);
                        break;
                    case  "gauss.volume" :
                        ArrayCalc.copyArray(this.imgProperties.getColumn(TrackspotProperties.GAUSS_VOLOFF), this.processedProperties[TrackspotResults.BACKGROUND]);
                        break;
                    default:
                        FNTDprogress.error("Please choose suitable amplitude method for the chose background correction.");
                }
                
                // Unlike the amplitude, the fitted widths in this branch are read from the net
                // image.
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()) {
                    case  "gauss.amplitude" :
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_WX), wx);
                        break;
                    case  "gauss.volume" :
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_WX), wx);
                        break;
                    default:
                        FNTDprogress.error("Please choose suitable amplitude method for the chose background correction.");                        
                }
                switch (fo.processingOptions.amplitudeMethod.toLowerCase()) {
                    case  "gauss.amplitude" :
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_WY), wy);
                        break;
                    case  "gauss.volume" :
                        ArrayCalc.copyArray(this.nimgProperties.getColumn(TrackspotProperties.GAUSS_WY), wy);
                        break;
                    default:
                        FNTDprogress.error("Please choose suitable amplitude method for the chose background correction.");                        
                }
                break;
            // An unknown background option leaves AMPLITUDE_TOTAL, AMPLITUDE, BACKGROUND and both
            // width arrays at zero. WIDTH is still computed from those zeros below.
            default:
                FNTDprogress.error("Please choose correct background method.");
                break;         
            
        }

        // Depending on which option was choosen, we now have to combine the wx and wy into the width.
        switch (fo.processingOptions.widthMethod.toLowerCase()) {
            // Combines the two axis widths into WIDTH using avgArray. The options "x" and "y" copy
            // a single axis, and "min" uses minArray.
            case "average":
                ArrayCalc.avgArray(wx, wy, this.processedProperties[TrackspotResults.WIDTH]);
                break;
            case "x":
                ArrayCalc.copyArray(wx, this.processedProperties[TrackspotResults.WIDTH]);
                break;
            case "y":
                ArrayCalc.copyArray(wy, this.processedProperties[TrackspotResults.WIDTH]);
                break;
            // An unrecognised width method reports an error and leaves WIDTH at zero.
            case "min":
                ArrayCalc.minArray(wx, wy, this.processedProperties[TrackspotResults.WIDTH]);
                break;
            default:
                FNTDprogress.error("Please choose correct width method.");
                break;
        }
        
    }
    
}
