/*
 * A small replacement for the dcm4che2 toolkit, written for this project
 * (dcm4che2 is served by no registry reached here). Tag numbers from the DICOM standard.
 */
package org.dcm4che2.data;

/**
 * Declares only the tags this project reads, whereas dcm4che2's Tag lists the whole DICOM
 * dictionary.
 */
public class Tag {
	public static final int BitsStored = 0x00280101;
	public static final int BluePaletteColorLookupTableData = 0x00281203;
	public static final int BluePaletteColorLookupTableDescriptor = 0x00281103;
	public static final int DetectorInformationSequence = 0x00540022;
	public static final int DetectorVector = 0x00540020;
	public static final int DisplaySetNumber = 0x00720202;
	public static final int DisplaySetPresentationGroup = 0x00720204;
	public static final int DisplaySetsSequence = 0x00720200;
	public static final int FileMetaInformationGroupLength = 0x00020000;
	public static final int FrameOfReferenceUID = 0x00200052;
	public static final int GreenPaletteColorLookupTableData = 0x00281202;
	public static final int GreenPaletteColorLookupTableDescriptor = 0x00281102;
	public static final int HangingProtocolName = 0x00720002;
	public static final int ImageOrientationPatient = 0x00200037;
	public static final int ImagePositionPatient = 0x00200032;
	public static final int ImageType = 0x00080008;
	public static final int Item = 0xFFFEE000;
	public static final int ItemDelimitationItem = 0xFFFEE00D;
	public static final int LUTData = 0x00283006;
	public static final int LUTDescriptor = 0x00283002;
	public static final int LUTExplanation = 0x00283003;
	public static final int LargestImagePixelValue = 0x00280107;
	public static final int LargestPixelValueInSeries = 0x00280109;
	public static final int LookupTableData = 0x00283006;
	public static final int LookupTableDescriptor = 0x00283002;
	public static final int Modality = 0x00080060;
	public static final int ModalityLUTSequence = 0x00283000;
	public static final int PatientOrientation = 0x00200020;
	public static final int PatientPosition = 0x00185100;
	public static final int PhotometricInterpretation = 0x00280004;
	public static final int PixelData = 0x7FE00010;
	public static final int PixelPaddingRangeLimit = 0x00280121;
	public static final int PixelPaddingValue = 0x00280120;
	public static final int PixelRepresentation = 0x00280103;
	public static final int PixelSpacingCalibrationType = 0x00280A02;
	public static final int PresentationLUTSequence = 0x20500010;
	public static final int PresentationLUTShape = 0x20500020;
	public static final int RedPaletteColorLookupTableData = 0x00281201;
	public static final int RedPaletteColorLookupTableDescriptor = 0x00281101;
	public static final int ReferencedFrameNumber = 0x00081160;
	public static final int ReferencedInstanceSequence = 0x0008114A;
	public static final int ReferencedSOPInstanceUID = 0x00081155;
	public static final int ReferencedSeriesSequence = 0x00081115;
	public static final int RescaleIntercept = 0x00281052;
	public static final int RescaleSlope = 0x00281053;
	public static final int SequenceDelimitationItem = 0xFFFEE0DD;
	public static final int SeriesInstanceUID = 0x0020000E;
	public static final int SmallestImagePixelValue = 0x00280106;
	public static final int SmallestPixelValueInSeries = 0x00280108;
	public static final int SoftcopyVOILUTSequence = 0x00283110;
	public static final int TransferSyntaxUID = 0x00020010;
	public static final int VOILUTFunction = 0x00281056;
	public static final int VOILUTSequence = 0x00283010;
	public static final int ViewAngle = 0x00540200;
	public static final int WindowCenter = 0x00281050;
	public static final int WindowWidth = 0x00281051;
}
