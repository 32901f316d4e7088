/*
 * Builds a column-major table of measurements for tracked spots in an ImageJ hyperstack. The
 * tracks object supplies, for each channel, frame and slice, ROIs of the evaluation radius plus
 * spot positions and track and spot numbers. compute walks those planes, measures each ROI on a
 * duplicated stack (intensity statistics, intensity moments and an optional radial Gaussian fit)
 * and appends one row per spot. The outer index is one of the column constants and the inner index
 * is the spot, so all columns share one length and accessors return whole or filtered columns.
 */
package fntd.tracking;

import Commons.ArrayCalc;
import Commons.ArrayIndexing;

import fntd.options.FNTDoptions;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Roi;
import ij.measure.CurveFitter;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Vector;

public class TrackspotProperties {
	ImagePlus img;
	FNTDtracks ft;
	FNTDoptions fo;
	/**
	 * Indices into the outer dimension of the properties table; NCOLS is their count and sizes
	 * every table built here.
	 */
	public static final int CHANNEL_NO=0;
	public static final int FRAME_NO=1;
	public static final int SLICE_NO=2;
	public static final int TRACK_NO=3;
	public static final int TRACKSPOT_NO=4;
	public static final int BELOW_DIST=5;
	public static final int X=6;
	public static final int Y=7;
	public static final int AREA=8;
	public static final int SUM=9;
	public static final int MAX=10;
	public static final int CENTER=11;
	public static final int MIN=12;
	public static final int X0=13;
	public static final int Y0=14;
	public static final int WX=15;
	public static final int WY=16;
	public static final int COVXY=17;
	public static final int GAUSS_VOL=18;
	public static final int GAUSS_X0=19;
	public static final int GAUSS_Y0=20;
	public static final int GAUSS_WX=21;
	public static final int GAUSS_WY=22;
	public static final int GAUSS_OFFSET=23;
	public static final int GAUSS_AMP=24;
	public static final int GAUSS_VOLOFF=25;	
	public static final int NCOLS=26;
	
	
	
	/**
	 * Filled by the computing constructor or by the copy constructor; every column holds one value
	 * per spot in the same order.
	 */
	double[][]properties=null;
	public TrackspotProperties(ImagePlus img, FNTDtracks ft, FNTDoptions fo) {
		this.img=img;
		this.ft=ft;
		this.fo=fo;
		// noGauss is true whenever amplitudeMethod does not start with "Gauss", which leaves every
		// Gaussian column at zero.
		this.properties=compute(
				fo.processingOptions.evaluationRadius,
				!fo.processingOptions.amplitudeMethod.startsWith("Gauss"),
				true,
				fo.processingOptions.minNoTrackspots,
				fo.processingOptions.minNoSlices,
				fo.processingOptions.criticalDistance);
		
	}
	/**
	 * Only the table is copied; img, ft and fo stay null, so this instance serves the accessors
	 * but cannot recompute.
	 */
	public TrackspotProperties(TrackspotProperties properties) {
		this.properties=new double[NCOLS][properties.getNTrackspots()];
		ArrayCalc.copy2DArray(properties.getArray(),0,NCOLS,this.properties,0);
	}
	
	public double[] getColumn(int colIndex) {
		// Returns the stored array itself, so writes by the caller change this table.
		return properties[colIndex];
	}
	public int getNTrackspots() {
		// All columns are grown together in compute, so the first column's length is the spot
		// count.
		return properties[0].length;
	}

	private double[][] compute(double radius, boolean noGauss,
			boolean gaussWithOffset, int min_particles, int min_slices,
			double min_distance) {
		int nX=img.getWidth(), nY=img.getHeight(),nSlices=img.getNSlices(), nFrames=img.getNFrames(), nChannels=img.getNChannels(),firstSliceNo=ft.getFirstSliceNo();
		// Regions are set on processors of the duplicate, so the caller's image keeps its own ROI
		// state.
		ImageStack stack=img.duplicate().getImageStack();
		Vector rois[][][]=ft.toROIs(radius);
		int nData=NCOLS;
		double newResults[][], tmpResults[][]=new double[nData][], allResults [][] = new double[nData][0];
		for(int i=0; i<nChannels; i++) {
	    	for(int j=0; j<nFrames; j++) {
				for(int k=0; k<nSlices; k++) {
	    	    	// Planes beyond the ROI array's sizes are skipped, so they add no rows.
	    	    	if(((i<rois.length)&&(j<rois[0].length)&&(k<rois[0][0].length))) {
		    			int nFits=0, nFitFails=0;
		    			if(!rois[i][j][k].isEmpty()) {
		    				// ImageJ orders the stack planes channel fastest, then slice, then frame.
		    				int sliceIndex=img.getStackIndex(i+1,k+1,j+1);
		    				ImageProcessor ip=stack.getProcessor(sliceIndex);
		    				double[] x=ft.getX(k,j,i), y=ft.getY(k,j,i);
		    				int[]trackNo=ft.getTrackNo(k,j,i),particleNo=ft.getParticleNo(k,j,i);
		    				double[]belowCriticalDistance=ft.isBelowCriticalDistanceAsDouble(k,j,i,min_distance);
		    				newResults=new double[nData][rois[i][j][k].size()];
		   		    		for(int l=0; l<rois[i][j][k].size(); l++) {
		   		      			newResults[CHANNEL_NO][l]=i+1;
		   		      			newResults[FRAME_NO][l]=j+1;
		   		      			// Slice numbers are offset by the first slice number the tracks
		   		      			// report, not counted from 1.
		   		      			newResults[SLICE_NO][l]=k+firstSliceNo;
		   		      			newResults[TRACK_NO][l]=trackNo[l];
		   		      			newResults[TRACKSPOT_NO][l]=particleNo[l];
		   		      			newResults[BELOW_DIST][l]=belowCriticalDistance[l];
		   		      			newResults[X][l]=x[l];
		   		      			newResults[Y][l]=y[l];
		   		      			ip.setRoi((Roi)rois[i][j][k].get(l));
		   				     	ImageStatistics imageStatistics=ip.getStatistics();
		   				     	newResults[SUM][l]=imageStatistics.mean;
		   				     	newResults[MAX][l]=imageStatistics.max;
		   				     	newResults[MIN][l]=imageStatistics.min;
		   				     
		   				     	/* center of the original roi */
		    						// first rounded center to int values
		   				     	Rectangle r = ((Roi)rois[i][j][k].get(l)).getBounds();
		   				     	// The rounded bounding-box center picks the single pixel whose
		   				     	// value goes into CENTER.
		   				     	int[] center = {(int)Math.round(r.getCenterX()), (int)Math.round(r.getCenterY())};
		   				     	newResults[CENTER][l]=ip.getPixelValue(center[0],center[1]);
		   				     	newResults[AREA][l]=imageStatistics.area;
		   				     	// Mean times area gives the summed intensity; e.g. a mean of 50
		   				     	// over 13 pixels gives 650 when the image has no spatial
		   				     	// calibration.
		   				     	newResults[SUM][l]*=newResults[AREA][l];
		   				     	/* center of mass of 1st moment */
		   				     	ImageProcessor mask=((Roi)rois[i][j][k].get(l)).getMask();
		   				     	double[] xFit=new double[r.height*r.width], yFit=new double[r.height*r.width], valueFit=new double[r.height*r.width];
		   				     	int nValues=0;
		   				     	/* com=(sum(i*im)/sum(im), sum(j*im)/sum(im)) */ 	  
		   				     	double M00=0, M10=0, M01=0, m11=0, m20=0, m02=0,
		   				     	rel_center_x=r.getCenterX()-r.x, rel_center_y=r.getCenterY()-r.y;
		   				     	for(int m=0; m<r.height; m++) {
		   				     		for(int n=0; n<r.width; n++) {
		   				     			// Pixels outside the mask or beyond the image border are
		   				     			// dropped, so a region clipped at an edge uses only its
		   				     			// in-image pixels.
		   				     			if((mask.getPixel(m,n)!=0)&&((m+r.x)>=0)&&((m+r.x)<nX)&&((n+r.y)>=0)&&((n+r.y)<nY)) {
		   				     				// Coordinates are pixel centers relative to the box
		   				     				// center; for width 5, m = 0 gives -2.0 and m = 4
		   				     				// gives 2.0, so X0 and Y0 are offsets from the box
		   				     				// center rather than image positions.
		   				     				xFit[nValues]=m-rel_center_x+0.5;
		   				     				yFit[nValues]=n-rel_center_y+0.5;
		   				     				valueFit[nValues]=ip.getPixelValue(m+r.x, n+r.y);
		   				     				M00+=valueFit[nValues];
		   				     				M10+=xFit[nValues]*valueFit[nValues];
		   				     				M01+=yFit[nValues]*valueFit[nValues];
		   				     				nValues++;
		   				     			}
		   				     		}
		   				     	}
		   				     	// If no pixel is kept or the intensities sum to zero, these
		   				     	// divisions yield NaN or infinity, which then flows into the width
		   				     	// columns.
		   				     	M10/=M00;
		   				     	M01/=M00;
		   				     	newResults[X0][l]=M10;
		   				     	newResults[Y0][l]=M01;
		   				     	/* 2nd moment */
		   				     	/* X00=Ixx, Y00=Iyy, XY0=Ixy = sum(((i-i0).^2.*im)/sum(im)), sqrt(sum(((i-i0).^2.*im)/sum(im))), sqrt(sum(((i-i0).*(j-j0).*im)/sum(im)) */
								for(int m=0; m<nValues; m++) {
		   				     		m11+=(xFit[m]-M10)*(yFit[m]-M01)*valueFit[m];
		   				     		m20+=(xFit[m]-M10)*(xFit[m]-M10)*valueFit[m];
		   				     		m02+=(yFit[m]-M01)*(yFit[m]-M01)*valueFit[m];
		   				     	}
		   				     	m20/=M00;
		   				     	m02/=M00;
		   				     	m11/=M00;
		   				     	// The widths are intensity-weighted standard deviations about the
		   				     	// center of mass just computed.
		   				     	newResults[WX][l]=Math.sqrt(m20);
		   				     	newResults[WY][l]=Math.sqrt(m02);
		   				     	// m11 is a signed covariance, so its square root keeps the sign of
		   				     	// the tilt.
		   				     	newResults[COVXY][l]=Math.signum(m11)*Math.sqrt(Math.abs(m11));
		   				     	/* Gaussian fit */
		   				     	if((nValues>=4)&&(!noGauss)) {
		   				     		xFit=new double[r.height*r.width]; 
		   				     		yFit=new double[r.height*r.width]; 
		   				     		int count=0;
		   				     		for(int m=0; m<r.height; m++) {
		   				     			for(int n=0; n<r.width; n++) {
		   				     				if((mask.getPixel(m,n)!=0)&&((m+r.x)>=0)&&((n+r.y)>=0)&&((m+r.x)<nX)&&((n+r.y)<nY)) {
		   				     					// The fit's abscissa is the squared distance from
		   				     					// the pixel center to the tracked spot position, so
		   				     					// exp(-b*r2) traces a circular Gaussian around that
		   				     					// position.
		   				     					xFit[count]=(m+0.5+(r.x-x[l]))*(m+0.5+(r.x-x[l]))+(n+0.5+(r.y-y[l]))*(n+0.5+(r.y-y[l]));
		   				     					yFit[count++]=ip.getPixelValue(m+r.x, n+r.y);
		   				     				}
		   				     			}
		   				     		}
		   				     		if(count>=4) { 
		   				     			CurveFitter curveFitter=new CurveFitter(Arrays.copyOfRange(xFit,0,count), Arrays.copyOfRange(yFit,0,count));
		   				     			double sigma2_approx=((radius/2.)*(radius/2.));
		   				     			// Starting guesses assume sigma = radius/2, a peak of
		   				     			// max/(2*pi*sigma2) and an offset at the region minimum; a
		   				     			// radius of 4 gives sigma2 = 4 and a starting peak of
		   				     			// max/(8*pi).
		   				     			curveFitter.setInitialParameters(new double[] {imageStatistics.max/(2.*Math.PI*sigma2_approx),1./(2*sigma2_approx),imageStatistics.min});
		   				     			curveFitter.doFit(CurveFitter.EXP_WITH_OFFSET);
		   				     			double[] bestParams=curveFitter.getParams();
		   				     			// The sign of the decay is dropped, so a fitted b of
		   				     			// -0.125 is treated as 0.125.
		   				     			bestParams[1]=Math.abs(bestParams[1]);
		   				     			newResults[GAUSS_OFFSET][l]=bestParams[2];
		   				     			if(bestParams[1]>0) {
		   				     				// With decay b = 1/(2*sigma2), the amplitude is a and the
		   				     				// width is sigma = 1/sqrt(2b); e.g. b = 0.125 gives
		   				     				// sigma = 2.
		   				     				newResults[GAUSS_AMP][l]=bestParams[0];
			   				     			newResults[GAUSS_WX][l]=1./Math.sqrt(2.*bestParams[1]);
		   				     			} else {
		   				     				newResults[GAUSS_AMP][l]=0.0;
			   				     			newResults[GAUSS_WX][l]=0.0;
		   				     			}
		   				     		} else {
		   				     			newResults[GAUSS_AMP][l]=0.0;
		   				     			newResults[GAUSS_WX][l]=0.0;
		   				     			newResults[GAUSS_OFFSET][l]=0.0;
		   				     		}
		   				     		// TODO elliptical Gaussian (4 par)
		   				     		newResults[GAUSS_X0][l]=0.0;
		   				     		newResults[GAUSS_Y0][l]=0.0;
		   				     		// The fit is circular, so the y width repeats the x width and
		   				     		// the fitted center columns stay zero.
		   				     		newResults[GAUSS_WY][l]=newResults[GAUSS_WX][l];
		   				     		// Volume of a 2D Gaussian, amplitude times 2*pi*wx*wy; an
		   				     		// amplitude of 10 with widths of 2 gives about 251.3.
		   				     		newResults[GAUSS_VOL][l]=newResults[GAUSS_AMP][l]*2.*Math.PI*newResults[GAUSS_WX][l]*newResults[GAUSS_WY][l];
		   				     		// The offset spread over the region area gives the background
		   				     		// volume under the spot.
		   				     		newResults[GAUSS_VOLOFF][l]=newResults[GAUSS_OFFSET][l]*newResults[AREA][l];
		   				     	} else {
		   				     		newResults[GAUSS_VOL][l]=0.0;
		   				     		newResults[GAUSS_X0][l]=0.0;
		   			     			newResults[GAUSS_Y0][l]=0.0;
		   			     			newResults[GAUSS_WX][l]=0.0;
		   			     			newResults[GAUSS_WY][l]=0.0;
		   			     			newResults[GAUSS_OFFSET][l]=0.0;
		   			     			newResults[GAUSS_AMP][l]=0.0;
		   			     			newResults[GAUSS_VOLOFF][l]=0.0;
		   				     	} 
		   				    }
		   				    if((nFits>0)&&(nFitFails>0)){
		   				    	System.out.println("Warning: "+nFitFails+" out of "+nFits+" Gaussian fit failed for frame.");
		   				    }
			                // append the results of this slice to the collected results
			                for(int l=0; l<nData; l++) {
			                	if(allResults[l]!=null) {
			                		tmpResults[l]=new double[allResults[l].length+newResults[l].length];
		   				     			System.arraycopy(allResults[l],0,tmpResults[l],0,allResults[l].length);
		   				     			System.arraycopy(newResults[l],0,tmpResults[l],allResults[l].length,newResults[l].length);
			       						allResults[l]=tmpResults[l];
		   				     		} else {
		   				     			allResults[l]=newResults[l];
		   				     		}
		   						}
		   		   			}	
		   		   		}
	   				}
	   		  	}
			}
		return allResults;
	}

	public static double[][] getProperties(ImagePlus imp, FNTDtracks ft, double radius, 
			boolean noGauss, boolean gaussWithOffset, int min_particles, int min_slices,
			double min_distance) {
		double[][] result;
		FNTDoptions defaultOptions=new FNTDoptions();
		TrackspotProperties tsp=new TrackspotProperties(imp,ft,defaultOptions);
		// The constructor has already computed with default options; with no particles a one-row
		// table of zeros is returned, otherwise the table is recomputed with the given arguments.
		if(ft.getTotalNumberOfParticles()==0) {
			System.out.println("No tracks left...");
			result=new double[NCOLS][1];
		} else {
			result=tsp.compute(radius, noGauss, gaussWithOffset, min_particles, min_slices, min_distance);
		}
		return result;		
	}
	
	public double[][] getArray() {
		return properties;
	}

	public double[] getColumn(int colIndex, int channelNo, int frameNo,
			int sliceNo, TrackspotResults trackspotResults) {
		// The indices select spots matching channel, frame and slice number.
		int[] indices=ArrayIndexing.get3Indices(channelNo,properties[CHANNEL_NO],frameNo,properties[FRAME_NO],sliceNo,properties[SLICE_NO]);
		// The result holds copies of the matching entries in table order.
		return (ArrayIndexing.getSubArray(properties[colIndex],indices));
	}


}
