/*
 * Chooses the camera preview size from the sizes listed in CameraFeatures' shared parameters and
 * records a ratio label and a description string for callers to read. SetCameraPreViewSize copies
 * the supported sizes into two parallel arrays and searches them for a size that fits the device
 * tier and ratio. SetFixIndexPreviewSize then writes the chosen size, or the camera's own size,
 * back into the parameters. SetChangePreViewSize and SetLastPreviewSize set a fixed index and
 * raise isChangePreViewSize before calling CameraFeatures' InitCamera, so later searches are
 * skipped. GetAllCanUsePreViewSize lists the sizes in the same index order.
 */
package org.sellanex.makar.unity.CameraRelated;

import android.hardware.Camera;

import java.util.List;

import org.Logger;
import org.sellanex.makar.unity.DeviceInfo;

public class CameraPreviewSize {

	static String TAG = "CameraPreviewSize";

	/**
	 * Number of valid entries in the two size arrays, reset from the camera's supported list on
	 * each SetCameraPreViewSize.
	 */
	public int preViewSizeQuantity;
	/**
	 * Widths and heights are parallel: entry i is the size at index i of getSupportedPreviewSizes,
	 * which is how preViewSizeFixIndex is read back later. There are only 50 slots, so the camera
	 * must list no more than 50 sizes.
	 */
	int[] preViewSizeWidthArray = new int[50];
	int[] preViewSizeHightArray = new int[50];
	/**
	 * Once true, SetCameraPreViewSize keeps preViewSizeFixIndex as given instead of searching.
	 */
	public boolean isChangePreViewSize = false;
	/**
	 * -1 means keep the camera's current preview size.
	 */
	int preViewSizeFixIndex = -1;
	/**
	 * Set by the 16:9 search; while it is true, both 4:3 searches match nothing.
	 */
	boolean ishave16to9 = false;
	boolean ishave4to3 = false;
	/**
	 * Label read by GetPreviewSize: "is16to9", "is4to3", or "isnull" when nothing has set it.
	 */
	public String preViewSizeRatio = null;
	public String usePreViewSizeValue = null;
	public boolean isLowDevice = false;

	private static class SingletonHolder {

		/**
		 * Built the first time getInstance touches the holder class.
		 */
		private static final CameraPreviewSize INSTANCE = new CameraPreviewSize();
	}

	private CameraPreviewSize() {
	}

	public final static CameraPreviewSize getInstance() {
		// Return the instance
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Reads the supported sizes from CameraFeatures' parameters, so those must already be loaded;
	 * with no open camera it does nothing.
	 */
	public void SetCameraPreViewSize() {

		if (CameraFeatures.getInstance().camera != null) {

			List<Camera.Size> previewSizes = CameraFeatures.getInstance().parameters
					.getSupportedPreviewSizes();
			int number = 0;
			int maxWidth = Integer.MIN_VALUE;
			for (Camera.Size aSize : previewSizes) {
				if (aSize.width > maxWidth) {
					maxWidth = aSize.width;
				}
				preViewSizeHightArray[number] = aSize.height;
				preViewSizeWidthArray[number] = aSize.width;
				number++;

			}
			preViewSizeQuantity = number;

			// Devices with at least 100 RAM and at least 4 cores may use widths up to 1280. Other
			// devices are kept to widths of 600 to 640 at 4:3. With no size in range, the camera
			// keeps its own.
			if (DeviceInfo.getInstance().getTotalRAM() >= 100
					&& DeviceInfo.getInstance().getNumberOfCores() >= 4) {
				// After a user or restored choice, the search is skipped and that index is applied
				// as is.
				if (!isChangePreViewSize) {
					preViewSizeFixIndex = -1;
					for (int i = 0; i < preViewSizeQuantity; i++) {

						// Float division makes exact 16:9 sizes such as 1280/720 equal 1.7777778f,
						// and other ratios fail the test. The screen ratio must also exceed
						// 1.641025641025641.
						if (preViewSizeWidthArray[i] <= 1280
								&& preViewSizeWidthArray[i] >= 600
								&& (float) preViewSizeWidthArray[i]
										/ preViewSizeHightArray[i] == 1.7777778f
								&& DeviceInfo.getInstance().WindowSize > 1.641025641025641) {
							preViewSizeFixIndex = i;
							ishave16to9 = true;
							preViewSizeRatio = "is16to9";

							// A match stops the loop only when its width is not above the previous
							// entry's. With 16:9 widths 1280, 960, 640 in that order, index 0 is
							// set, then index 1 is set and the loop breaks, so 960x540 is used.
							// With 640, 960, 1280 no break happens and 1280x720 is used.
							if (i > 0 && preViewSizeWidthArray[i] <= preViewSizeWidthArray[i - 1]) {
								preViewSizeRatio = "is16to9";
								break;
							}
						}

					}
					// Runs only when no 16:9 size matched; 640/480 gives 1.3333334f, and the same
					// stop rule applies.
					for (int i = 0; i < preViewSizeQuantity; i++) {

						if (preViewSizeWidthArray[i] <= 1280
								&& preViewSizeWidthArray[i] >= 600
								&& !ishave16to9
								&& (float) preViewSizeWidthArray[i]
										/ preViewSizeHightArray[i] == 1.3333334f) {
							preViewSizeFixIndex = i;
							ishave4to3 = true;
							preViewSizeRatio = "is4to3";
							if (i > 0 && preViewSizeWidthArray[i] <= preViewSizeWidthArray[i - 1]) {
								preViewSizeRatio = "is4to3";
								break;
							}
						}

					}
				}

			} else {

				if (!isChangePreViewSize) {
					preViewSizeFixIndex = -1;
					for (int i = 0; i < preViewSizeQuantity; i++) {

						// Only 4:3 sizes from 600 to 640 wide qualify, for example 640x480.
						if (preViewSizeWidthArray[i] <= 640
								&& preViewSizeWidthArray[i] >= 600
								&& !ishave16to9
								&& (float) preViewSizeWidthArray[i]
										/ preViewSizeHightArray[i] == 1.3333334f) { // 4/3=1.3333334===640/480
							preViewSizeFixIndex = i;
							ishave4to3 = true;
							preViewSizeRatio = "is4to3";
							if (i > 0 && preViewSizeWidthArray[i] <= preViewSizeWidthArray[i - 1]) {
								preViewSizeRatio = "is4to3";
								break;
							}
						}

					}
				}
			}
			SetFixIndexPreviewSize();

		}

	}

	/**
	 * Sets the size at preViewSizeFixIndex, or the camera's own size when it is -1, and keeps its
	 * description.
	 */
	private void SetFixIndexPreviewSize() {
		// The index is read from the live supported list, so that list's order must match the
		// arrays.
		Camera.Size previewSize = preViewSizeFixIndex == -1 ? CameraFeatures.getInstance().parameters
				.getPreviewSize() : CameraFeatures.getInstance().parameters
				.getSupportedPreviewSizes().get(preViewSizeFixIndex);
		usePreViewSizeValue = "CameraSurface  PreviewSize: "
				+ previewSize.width + "x" + previewSize.height + "\n";
		CameraFeatures.getInstance().parameters.setPreviewSize(
				previewSize.width, previewSize.height);
	}

	public String GetPreviewSize() {
		// Before any size is chosen, the label becomes "isnull" and stays so until a later choice
		// overwrites it.
		if (preViewSizeRatio == null) {
			preViewSizeRatio = "isnull";
			Logger.d(TAG, "GetPreviewSize() error preViewSizeRatio is null");
		}
		Logger.d(TAG, "GetPreviewSize() previewsize ratio is" + preViewSizeRatio);
		return preViewSizeRatio;
	}

	/**
	 * Null until SetFixIndexPreviewSize or one of the forced-size methods runs.
	 */
	public String PreViewSize() {
		Logger.d(TAG, "Previewsize is" + usePreViewSizeValue);

		return usePreViewSizeValue;
	}

	/**
	 * The flag is set before InitCamera, so any later SetCameraPreViewSize reuses this index.
	 * Exceptions are logged, not rethrown.
	 */
	public void SetLastPreviewSize(int lastPreViewSizeIndex) {
		try {
			Logger.d(TAG, "Use last previewsize from home button");
			isChangePreViewSize = true;
			preViewSizeFixIndex = lastPreViewSizeIndex;
			CameraFeatures.getInstance().InitCamera();
		} catch (Exception e) {
			Logger.e(TAG,
					"Exception SetLastPreviewSize lastPreViewSizeIndex could delivery failed",
					e);
		}
	}

	public String[] GetAllCanUsePreViewSize() {  
		
		String allCanUsePreViewSize = "";
		// Entry 0 is handled outside the loop so the string has no leading comma; if it is neither
		// ratio, the first field is empty.
		if((float) preViewSizeWidthArray[0]/preViewSizeHightArray[0]  == 1.7777778f){
			allCanUsePreViewSize = String.valueOf(preViewSizeWidthArray[0])+"x"+String.valueOf(preViewSizeHightArray[0]+"(16:9)");
			
		}else if((float) preViewSizeWidthArray[0]/preViewSizeHightArray[0]  == 1.3333334f){
			allCanUsePreViewSize = String.valueOf(preViewSizeWidthArray[0])+"x"+String.valueOf(preViewSizeHightArray[0]+"(4:3)");
			
		}
		for(int j = 1;j < preViewSizeQuantity;j++){
			if((float) preViewSizeWidthArray[j]/preViewSizeHightArray[j]  == 1.7777778f ){
				allCanUsePreViewSize = allCanUsePreViewSize+","+String.valueOf(preViewSizeWidthArray[j])+"x"+String.valueOf(preViewSizeHightArray[j]+"(16:9)");
			}else if((float) preViewSizeWidthArray[j]/preViewSizeHightArray[j]  == 1.3333334f){
				allCanUsePreViewSize = allCanUsePreViewSize+","+String.valueOf(preViewSizeWidthArray[j])+"x"+String.valueOf(preViewSizeHightArray[j]+"(4:3)");
			}
			else{
				// Unmatched sizes still add a separator, so field j matches size j. split drops
				// trailing empty fields, so sizes 1280x720, 640x480, 720x480 give only two
				// elements.
				allCanUsePreViewSize = allCanUsePreViewSize+",";
			}
			
		}
		if(allCanUsePreViewSize == null||allCanUsePreViewSize == ""){
			Logger.d(TAG, "allCanUsePreViewSize not have 16to9 or 4to3 so allCanUsePreViewSize is null or empty");
		}
		String[] allCanUsePreViewSizeArray = allCanUsePreViewSize.split(",");
		
		if(allCanUsePreViewSizeArray.length == 0){
			Logger.d(TAG, "allCanUsePreViewSize split fail so allCanUsePreViewSizeArray length is 0");
		}
		return allCanUsePreViewSizeArray;
		
	}

	/**
	 * The index follows GetAllCanUsePreViewSize's order. The flag and index are stored before the
	 * ratio check, so a size of another ratio is still kept, but InitCamera is not called.
	 */
	public void SetChangePreViewSize(int PreViewSizeIndex) {
		isChangePreViewSize = true;
		preViewSizeFixIndex = PreViewSizeIndex;
		if(PreViewSizeIndex != -1){
			
			if ((float) preViewSizeWidthArray[PreViewSizeIndex]
					/ preViewSizeHightArray[PreViewSizeIndex] == 1.7777778f) {
				preViewSizeRatio = "is16to9";
				CameraFeatures.getInstance().InitCamera();
			} else if ((float) preViewSizeWidthArray[PreViewSizeIndex]
					/ preViewSizeHightArray[PreViewSizeIndex] == 1.3333334f) {
				preViewSizeRatio = "is4to3";
				CameraFeatures.getInstance().InitCamera();
			}else{
				Logger.d(TAG, "SetChangePreViewSize() error preViewSize is not 16to9 or 4to3 or 3to2");
			}
		}else{
			
			Logger.d(TAG, "SetChangePreViewSize() error PreViewSizeIndex could delivery failed");
		}
	}
	
	public int GetFixIndex(){
		return preViewSizeFixIndex;
	}

	public void SetOppoDevicePreViewSize() {
		// Forces 640x480 when the device name contains the marker; preViewSizeFixIndex is left
		// unchanged.
		if (DeviceInfo.getInstance().GetDeviceName().contains("OPPO")) {
			usePreViewSizeValue = "CameraSurface PreviewSize: 640x480" + "\n";
			preViewSizeRatio = "is4to3";
			CameraFeatures.getInstance().parameters.setPreviewSize(640, 480);
		}
	}

	public void SetLowQualityDevicePreViewSize() {
		// Forces 320x240 and labels it 4:3 without touching preViewSizeFixIndex.
		usePreViewSizeValue = "CameraSurface PreviewSize: 320x240" + "\n";
		preViewSizeRatio = "is4to3";
		CameraFeatures.getInstance().parameters.setPreviewSize(320, 240);
	}

};
