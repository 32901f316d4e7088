package fntd.tracking;

import fntd.options.FNTDoptions;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.OvalRoi;
import ij.plugin.filter.MaximumFinder;

import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Finds the spots in every slice plane of an image and links them from slice to slice into
 * tracks. Positions are in pixels, pixel i covering [i, i+1).
 */
public class FNTDtracks {
	// spots[channel][frame][slice]: each spot is {x, y, track no., particle no.}
	Vector<double[]>[][][] spots;
	int firstSliceNo = 1;

	@SuppressWarnings("unchecked")
	public FNTDtracks(ImagePlus imp, FNTDoptions fo) {
		// Spots are found plane by plane. Each spot of the slice before is linked to the nearest
		// free spot of the next slice, in the order the slice before holds them.
		int nChannels = imp.getNChannels(), nFrames = imp.getNFrames(), nSlices = imp.getNSlices();
		double maxDisplacement = fo.processingOptions.maxDisplacement;
		spots = new Vector[nChannels][nFrames][nSlices];
		ImageStack stack = imp.getStack();
		MaximumFinder maximumFinder = new MaximumFinder();
		// number of spots of each provisional track, by its number (0 is unused)
		ArrayList<Integer> lengths = new ArrayList<Integer>();
		lengths.add(0);
		for (int i = 0; i < nChannels; i++) {
			for (int j = 0; j < nFrames; j++) {
				for (int k = 0; k < nSlices; k++) {
					// getStackIndex takes the 1-based channel, slice and frame; the loops count
					// from 0. Maxima on the image edges are left out.
					Polygon maxima = maximumFinder.getMaxima(stack.getProcessor(imp.getStackIndex(i + 1, k + 1, j + 1)), fo.processingOptions.prominence, true);
					Vector<double[]> plane = new Vector<double[]>();
					for (int l = 0; l < maxima.npoints; l++)
						plane.add(new double[] {maxima.xpoints[l] + 0.5, maxima.ypoints[l] + 0.5, 0, 0});
					spots[i][j][k] = plane;
					// each spot of the slice before goes on to the nearest free spot of this slice
					if (k > 0) {
						for (double[] before : spots[i][j][k - 1]) {
							double[] nearest = null;
							// Starting at maxDisplacement with <= links a spot exactly that far
							// away. On equal distances the later spot of the plane wins.
							double nearestDistance = maxDisplacement;
							for (double[] spot : plane) {
								double distance = Math.hypot(spot[0] - before[0], spot[1] - before[1]);
								// Once a spot is taken, a later spot of the slice before cannot
								// claim it, even if it is nearer.
								if (spot[2] == 0 && distance <= nearestDistance) {
									nearest = spot;
									nearestDistance = distance;
								}
							}
							if (nearest != null) {
								nearest[2] = before[2];
								// The particle no. is the position along the track: 1 for the
								// first spot, then 2, and so on.
								nearest[3] = before[3] + 1;
								lengths.set((int) before[2], lengths.get((int) before[2]) + 1);
							}
						}
					}
					// the others start new tracks
					for (double[] spot : plane) {
						if (spot[2] == 0) {
							lengths.add(1);
							// A new number is its index in lengths, so provisional numbers run 1,
							// 2, 3… across all channels and frames.
							spot[2] = lengths.size() - 1;
							spot[3] = 1;
						}
					}
				}
			}
		}
		// tracks long enough are numbered from 1, the others dropped; tracks have no gaps, so
		// their number of spots is also the number of slices that they span
		int[] trackNo = new int[lengths.size()];
		int nTracks = 0;
		for (int t = 1; t < lengths.size(); t++)
			if (lengths.get(t) >= fo.processingOptions.minNoTrackspots && lengths.get(t) >= fo.processingOptions.minNoSlices)
				trackNo[t] = ++nTracks;
		for (int i = 0; i < nChannels; i++) {
			for (int j = 0; j < nFrames; j++) {
				for (int k = 0; k < nSlices; k++) {
					Vector<double[]> plane = spots[i][j][k];
					// Runs backwards so that a removal does not shift the spots still to be
					// visited.
					for (int l = plane.size() - 1; l >= 0; l--) {
						if (trackNo[(int) plane.get(l)[2]] == 0)
							plane.remove(l);
						else
							plane.get(l)[2] = trackNo[(int) plane.get(l)[2]];
					}
				}
			}
		}
	}

	public int getFirstSliceNo() {
		return firstSliceNo;
	}

	// circular Rois of the given radius around the spots, in the order of the getters below
	public Vector[][][] toROIs(double radius) {
		// The OvalRoi is 2r+1 wide around the spot's pixel. E.g. x = 10.5 and radius 3 give x from
		// 7, covering pixels 7 to 13.
		int r = (int) Math.round(radius);
		// An ImagePlus has at least one channel, frame and slice, so spots[0][0] exists.
		Vector[][][] rois = new Vector[spots.length][spots[0].length][spots[0][0].length];
		for (int i = 0; i < spots.length; i++) {
			for (int j = 0; j < spots[0].length; j++) {
				for (int k = 0; k < spots[0][0].length; k++) {
					rois[i][j][k] = new Vector<OvalRoi>();
					for (double[] spot : spots[i][j][k])
						rois[i][j][k].add(new OvalRoi((int) spot[0] - r, (int) spot[1] - r, 2 * r + 1, 2 * r + 1));
				}
			}
		}
		return rois;
	}

	/**
	 * These take the 0-based slice, frame and channel, in the reverse order of the spots array's
	 * indices.
	 */
	public double[] getX(int slice, int frame, int channel) {
		return getColumn(slice, frame, channel, 0);
	}

	public double[] getY(int slice, int frame, int channel) {
		return getColumn(slice, frame, channel, 1);
	}

	public int[] getTrackNo(int slice, int frame, int channel) {
		return getIntColumn(slice, frame, channel, 2);
	}

	public int[] getParticleNo(int slice, int frame, int channel) {
		return getIntColumn(slice, frame, channel, 3);
	}

	// 1.0 where another spot of the same plane is nearer than distance, else 0.0
	public double[] isBelowCriticalDistanceAsDouble(int slice, int frame, int channel, double distance) {
		Vector<double[]> plane = spots[channel][frame][slice];
		double[] below = new double[plane.size()];
		// Each pair is compared both ways. The cost grows with the square of the number of spots
		// in the plane.
		for (int l = 0; l < plane.size(); l++)
			for (int m = 0; m < plane.size(); m++)
				if (m != l && Math.hypot(plane.get(l)[0] - plane.get(m)[0], plane.get(l)[1] - plane.get(m)[1]) < distance)
					below[l] = 1.0;
		return below;
	}

	/**
	 * Counts only spots of the tracks that were kept.
	 */
	public int getTotalNumberOfParticles() {
		int n = 0;
		for (int i = 0; i < spots.length; i++)
			for (int j = 0; j < spots[0].length; j++)
				for (int k = 0; k < spots[0][0].length; k++)
					n += spots[i][j][k].size();
		return n;
	}

	private double[] getColumn(int slice, int frame, int channel, int col) {
		Vector<double[]> plane = spots[channel][frame][slice];
		double[] values = new double[plane.size()];
		for (int l = 0; l < plane.size(); l++)
			values[l] = plane.get(l)[col];
		return values;
	}

	private int[] getIntColumn(int slice, int frame, int channel, int col) {
		double[] values = getColumn(slice, frame, channel, col);
		int[] intValues = new int[values.length];
		for (int l = 0; l < values.length; l++)
			intValues[l] = (int) values[l];
		return intValues;
	}
}
