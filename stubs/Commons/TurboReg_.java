/*
 * Stand-in for the TurboReg_ ImageJ registration plugin, which no package registry here serves.
 * It does translation only: "-align -file <source> <left> <top> <right> <bottom> -file <target>
 * <left> <top> <right> <bottom> -translation <sourceX> <sourceY> <targetX> <targetY> [-showOutput]".
 */
package Commons;

import ij.IJ;
import ij.ImagePlus;
import ij.process.ImageProcessor;

public class TurboReg_ {

	public TurboReg_() {}

	/**
	 * Finds the integer shift, near the one between the two landmarks, with the least mean
	 * squared difference between the source crop and the target crop; logs it and, with
	 * -showOutput, shows the shifted source.
	 */
	public void run(String command) {
		String[] words = command.trim().split("\\s+");
		ImageProcessor source = IJ.openImage(words[2]).getProcessor();
		int[] sourceCrop = numbers(words, 3, 4);
		ImageProcessor target = IJ.openImage(words[8]).getProcessor();
		int[] targetCrop = numbers(words, 9, 4);
		int[] landmarks = numbers(words, 14, 4);
		int width = sourceCrop[2] - sourceCrop[0], height = sourceCrop[3] - sourceCrop[1];
		int range = Math.max(width, height) / 2;
		int bestX = 0, bestY = 0;
		double best = Double.MAX_VALUE;
		// Only whole-pixel shifts are tried here, whereas the TurboReg plugin refines the
		// translation to sub-pixel precision.
		for (int dx = landmarks[2] - landmarks[0] - range; dx <= landmarks[2] - landmarks[0] + range; dx++) {
			for (int dy = landmarks[3] - landmarks[1] - range; dy <= landmarks[3] - landmarks[1] + range; dy++) {
				double sum = 0;
				int n = 0;
				for (int x = sourceCrop[0]; x < sourceCrop[2]; x++) {
					for (int y = sourceCrop[1]; y < sourceCrop[3]; y++) {
						if (x + dx >= targetCrop[0] && x + dx < targetCrop[2] && y + dy >= targetCrop[1] && y + dy < targetCrop[3]) {
							double d = source.getPixelValue(x, y) - target.getPixelValue(x + dx, y + dy);
							sum += d * d;
							n++;
						}
					}
				}
				// shifts that overlap less than half the crop are not taken
				if (2 * n >= width * height && sum / n < best) {
					best = sum / n;
					bestX = dx;
					bestY = dy;
				}
			}
		}
		IJ.log("Translation of " + words[2] + " onto " + words[8] + ": " + bestX + ", " + bestY);
		if (command.contains("-showOutput")) {
			ImageProcessor shifted = source.duplicate();
			shifted.translate(bestX, bestY);
			new ImagePlus("Registered " + words[2], shifted).show();
		}
	}

	private static int[] numbers(String[] words, int from, int n) {
		int[] values = new int[n];
		for (int i = 0; i < n; i++)
			values[i] = Integer.parseInt(words[from + i]);
		return values;
	}
}
