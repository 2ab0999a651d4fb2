/*
 * Checks patient spaces built from DICOM geometry, user calibration, the default trafo stacks,
 * local and monitor space, and registration between frames of reference. ScaleTrafo is a trafo
 * that is its own view and scales by a factor; ScaleConstr and ZoomMRConstr create it. The stacks
 * returned by TrafoFactory must hold ScaleTrafos under ids such as img.zoom, img.rot and
 * img.center, since the trafo helper casts them. Geometry comes from TestInstances in frame of
 * reference 1.2.3 and from a Fake IPatientSpaceInfo that answers each getter by method name.
 */
package com.dalvelia.renderer.trafo;

import static org.junit.Assert.*;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.Fake;
import com.dalvelia.renderer.Host;
import com.dalvelia.renderer.JSONResponse;
import com.dalvelia.renderer.TestInstance;
import com.dalvelia.renderer.livesync.LiveSyncVisualizer;
import com.dalvelia.renderer.localspace.LocalSpaceTrafo;
import com.dalvelia.renderer.patientspace.Calibration;
import com.dalvelia.renderer.patientspace.IPatientSpaceInfo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafoFactory;
import com.dalvelia.renderer.patientspace.PatientSpaceUtils;
import com.dalvelia.renderer.patientspace.constr.PatientPositionConstr;
import com.dalvelia.renderer.reg.RegistrationContainer;
import com.dalvelia.renderer.registration.RegistrationTrafo;
import com.dalvelia.renderer.registration.RegistrationTrafoFactory;
import com.dalvelia.thirdparty.vecmath.Point3dFoR;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONObject;
import org.junit.Test;

public class SpaceTest {
	static final double EPS = 1e-9;

	/** A caller's trafo: scales by its factor; blending interpolates the factors. */
	public static class ScaleTrafo extends Trafo implements ITrafoView {
		/**
		 * factor is the uniform scale; matrices counts getMatrix calls so the stack's caching can
		 * be observed, and width keeps the last width given to resizeDisplay.
		 */
		public double factor;
		public int matrices, width;

		public ScaleTrafo(String id, double factor) {
			super(id);
			this.factor = factor;
		}

		public void set(double factor) {
			// Raising the inherited ticket marks the trafo changed: after set(4) on img.zoom the
			// stack's scale changes while img.rot's matrices count stays the same.
			this.factor = factor;
			ticket++;
		}

		public ITrafoView createTrafoView(TrafoStack tStack) {
			return this;
		}

		public Matrix4d getMatrix(Matrix4d prior) {
			// Post-multiplies prior in place by diag(factor, factor, factor, 1) and returns that
			// same object, so the caller's matrix is changed.
			matrices++;
			Matrix4d s = new Matrix4d();
			s.setIdentity();
			s.setScale(factor);
			prior.mul(s);
			return prior;
		}

		public void resizeDisplay(int width, int height, IPatientSpaceInfo patInfo) {
			this.width = width;
		}

		public String toString() {
			return id + " x" + factor;
		}

		/**
		 * Interpolates the two views' factors linearly, e.g. 4 and 8 at ratio 0.5 give 6; both
		 * views must be ScaleTrafos or the cast fails.
		 */
		public void blend(TrafoStack prev, TrafoStack next, TrafoStack prevPrev, TrafoStack nextNext, ITrafoView prevView, ITrafoView nextView, double ratio) {
			set(((ScaleTrafo) prevView).factor * (1 - ratio) + ((ScaleTrafo) nextView).factor * ratio);
		}
	}

	public static class ScaleConstr extends TrafoConstr {
		public ITrafo createTrafoView() {
			// Ids ending in scaletofit get 0.5, img.zoom gets 2 and every other id 1, matching the
			// CT stack's expected scale to fit 0.5 and overall scale 1.0.
			return new ScaleTrafo(id, id.endsWith("scaletofit") ? 0.5 : id.equals("img.zoom") ? 2 : 1);
		}
	}

	public static class ZoomMRConstr extends TrafoConstr {
		public ITrafo createTrafoView() {
			// With MR the expected scale 1.5 equals the scale to fit 0.5 times this factor 3.
			return new ScaleTrafo(id, 3);
		}
	}

	static TestInstance instance(String iop, String ipp) {
		TestInstance inst = new TestInstance("i");
		// A null orientation or position leaves that tag absent; the frame of reference is always
		// 1.2.3.
		if (iop != null) inst.dcm.putString(Tag.ImageOrientationPatient, VR.DS, iop);
		if (ipp != null) inst.dcm.putString(Tag.ImagePositionPatient, VR.DS, ipp);
		inst.dcm.putString(Tag.FrameOfReferenceUID, VR.UI, "1.2.3");
		return inst;
	}

	static IPatientSpaceInfo info(IInstance inst, List<IInstance> set, double spacing, Calibration calib) {
		// The Fake answers each named getter with the given value, so one spacing serves x, y and
		// z.
		return new Fake().answer("getDicomObject", inst).answer("getImageSet", set).answer("getXSpacing", spacing).answer("getYSpacing", spacing)
				.answer("getZSpacing", spacing).answer("getCalibration", calib).as(IPatientSpaceInfo.class);
	}

	static PatientSpaceTrafo space(IInstance inst, double spacing) {
		return PatientSpaceTrafoFactory.getInstance().createPatientSpaceTrafo(info(inst, null, spacing, null));
	}

	static void assertPoint(double x, double y, double z, Matrix4d m, Point3d p) {
		// Transforms a copy so p stays unchanged, and compares the text forms, so the match is
		// exact rather than within EPS.
		Point3d t = new Point3d(p);
		m.transform(t);
		assertEquals(new Point3d(x, y, z).toString(), t.toString());
	}

	@Test
	public void patientSpaceFromOrientationDetectorsOrLetters() {
		TestInstance first = instance("1\\0\\0\\0\\1\\0", "10\\20\\30");
		TestInstance last = instance("1\\0\\0\\0\\1\\0", "10\\20\\20");
		PatientSpaceTrafo pst = PatientSpaceTrafoFactory.getInstance().createPatientSpaceTrafo(info(first, Arrays.asList(first, last), 2, null));
		// Spacing 2 from position (10, 20, 30), with slices stepping toward (10, 20, 20), sends
		// data (1, 2, 1) to (10 + 2, 20 + 4, 30 - 2) = (12, 24, 28).
		assertPoint(12, 24, 28, pst.getDataToPatient(), new Point3d(1, 2, 1));
		assertPoint(1, 2, 1, pst.getPatientToData(), new Point3d(12, 24, 28));
		assertEquals("1.2.3", pst.getFoRUid());
		assertEquals("mm", pst.getUnit());
		assertTrue(pst.isOriented());
		first.dcm.putString(Tag.PixelSpacingCalibrationType, VR.CS, "GEOMETRY");
		assertEquals("mm[GEOMETRY]", space(first, 1).getUnit());

		TestInstance det = instance(null, null);
		DicomObject seq = new BasicDicomObject();
		// The first detector item stays empty; DetectorVector 2 selects the second, whose row (0,
		// 1, 0) and column (0, 0, -1) send data (1, 1, 0) from (5, 5, 5) to (5, 6, 4).
		det.dcm.putSequence(Tag.DetectorInformationSequence).addDicomObject(seq);
		DicomObject second = det.dcm.get(Tag.DetectorInformationSequence).addDicomObject(new BasicDicomObject());
		second.putString(Tag.ImageOrientationPatient, VR.DS, "0\\1\\0\\0\\0\\-1");
		second.putString(Tag.ImagePositionPatient, VR.DS, "5\\5\\5");
		det.dcm.putInt(Tag.DetectorVector, VR.US, 2);
		assertPoint(5, 6, 4, space(det, 1).getDataToPatient(), new Point3d(1, 1, 0));

		TestInstance letters = instance(null, null);
		// With orientation letters alone, L\P must give the identity, and LP\F a first column
		// whose x and y are in the ratio 2 to 1, divided by √5.
		letters.dcm.putString(Tag.PatientOrientation, VR.CS, "L\\P");
		assertPoint(1, 2, 3, space(letters, 1).getDataToPatient(), new Point3d(1, 2, 3));
		letters.dcm.putString(Tag.PatientOrientation, VR.CS, "LP\\F");
		Matrix4d combined = space(letters, 1).getDataToPatient();
		assertEquals(2 / Math.sqrt(5), combined.m00, EPS);
		assertEquals(1 / Math.sqrt(5), combined.m10, EPS);

		PatientSpaceTrafo missing = space(instance(null, null), 2);
		// Without orientation only the spacing 2 applies, taking (1, 2, 3) to (2, 4, 6), and the
		// space counts as not oriented; a null info still yields the FoR UID NULL.
		assertPoint(2, 4, 6, missing.getDataToPatient(), new Point3d(1, 2, 3));
		assertFalse(missing.isOriented());
		assertEquals("NULL", PatientSpaceTrafoFactory.getInstance().createPatientSpaceTrafo(null).getFoRUid());
	}

	@Test
	public void calibrationRescalesTheTrafo() {
		Calibration calib = new Calibration();
		PatientSpaceTrafo pst = PatientSpaceTrafoFactory.getInstance().createPatientSpaceTrafo(info(instance("1\\0\\0\\0\\1\\0", "10\\20\\30"), null, 1, calib));
		// With a Calibration but no spacing set the unit is px; setSpacing(0.5, 0.5, 1) switches
		// it to mm[USER], raises the ticket to 1 and halves the in-plane steps, so (1, 2, 0) maps
		// to (10.5, 21, 30). After removeSpacing the info's spacing 1 applies again: (11, 22, 30).
		assertEquals("px", pst.getUnit());
		calib.setSpacing(0.5, 0.5, 1);
		assertEquals("mm[USER]", pst.getUnit());
		assertEquals(1, pst.getTicket());
		assertPoint(10.5, 21, 30, pst.getDataToPatient(), new Point3d(1, 2, 0));
		assertPoint(1, 2, 0, pst.getPatientToData(), new Point3d(10.5, 21, 30));
		calib.removeSpacing();
		assertEquals("px", pst.getUnit());
		assertPoint(11, 22, 30, pst.getDataToPatient(), new Point3d(1, 2, 0));

		TestInstance hfs = instance(null, null);
		hfs.dcm.putString(Tag.PatientPosition, VR.CS, "HFS");
		// Patient position HFS must map data (1, 2, 3) to (-1, 3, 2).
		assertPoint(-1, 3, 2, new PatientPositionConstr().createPatientSpace(info(hfs, null, 1, null)).getDataToPatient(), new Point3d(1, 2, 3));
		assertEquals(new Vector3d(0, -1, 0), PatientSpaceUtils.mapAnatomicalOrientation('A'));
		assertNull(PatientSpaceUtils.mapAnatomicalOrientation('X'));
		// The vector (-3, 4, 0) has length 5; it must give the letters R, P and a blank for the
		// zero z part, and P's accuracy is 4 / 5 = 0.8.
		PatientSpaceUtils.AnatomicalOrientation[] ori = PatientSpaceUtils.mapAnatomicalOrientation(new Vector3d(-3, 4, 0));
		assertEquals("RP ", "" + ori[0].letter + ori[1].letter + ori[2].letter);
		assertEquals(0.8, ori[1].accuracy, EPS);
	}

	static ScaleTrafo trafo(TrafoStack stack, String id) {
		// The cast fails for any trafo not made by the constructors above.
		return (ScaleTrafo) stack.getTrafo(id);
	}

	@Test
	public void trafoStacksFromDeclaredTrafos() {
		PatientSpaceTrafo pst = space(instance("1\\0\\0\\0\\1\\0", "10\\20\\30"), 2);
		TrafoStack ct = TrafoFactory.getInstance().createDefaultImageTrafo(pst, new LocalSpaceTrafo(), "CT");
		assertEquals(1.0, ct.getDataToDisplay().getScale(), EPS);
		assertEquals(0.5, ct.getScaleToFit(), EPS);
		assertEquals(2.0, ct.getStackAfter("img.scaletofit").getScale(), EPS);
		// Patient (18, 24, 30) minus origin (10, 20, 30), divided by spacing 2, is data (4, 2, 0),
		// which overall scale 1 keeps at display (4, 2, 0).
		assertPoint(4, 2, 0, ct.getPatientToDisplay(), new Point3d(18, 24, 30));
		assertPoint(18, 24, 30, ct.getDisplayToPatient(), new Point3d(4, 2, 0));
		assertEquals(1.5, TrafoFactory.getInstance().createDefaultImageTrafo(pst, new LocalSpaceTrafo(), "MR").getDataToDisplay().getScale(), EPS);
		assertEquals(TrafoGeometry.Sectional, TrafoFactory.getInstance().createDefaultMPRTrafo(pst, new LocalSpaceTrafo(), "CT").getGeometry());

		// Reading the matrix again must not call img.rot's getMatrix, nor must changing img.zoom;
		// the state stays null until a trafo changes.
		int before = trafo(ct, "img.rot").matrices;
		ct.getDataToDisplay();
		assertEquals(before, trafo(ct, "img.rot").matrices);
		assertNull(ct.getState());
		trafo(ct, "img.zoom").set(4);
		assertEquals(2.0, ct.getDataToDisplay().getScale(), EPS);
		assertEquals(before, trafo(ct, "img.rot").matrices);
		assertNotNull(ct.getState());

		// The clone holds its own trafos: zoom 8 on the copy gives scale 4 there and leaves ct at
		// 2.
		TrafoStack copy = ct.clone();
		trafo(copy, "img.zoom").set(8);
		assertEquals(2.0, ct.getDataToDisplay().getScale(), EPS);
		assertEquals(4.0, copy.getDataToDisplay().getScale(), EPS);
		TrafoStack same = TrafoFactory.getInstance().createDefaultImageTrafo(pst, new LocalSpaceTrafo(), "CT");
		trafo(same, "img.zoom").set(4);
		// equals returns a text report starting with "Trafostacks are equal." or "Difference:",
		// not a boolean.
		assertTrue(ct.equals(same).startsWith("Trafostacks are equal."));
		assertTrue(ct.equals(copy).startsWith("Difference:"));

		TrafoStack blended = TrafoFactory.getInstance().createDefaultImageTrafo(pst, new LocalSpaceTrafo(), "CT");
		// Blending ct (zoom 4) and copy (zoom 8) halfway sets the zoom to 6, and resizeDisplay
		// must reach img.center.
		blended.blend(ct, copy, null, null, 0.5);
		assertEquals(6, trafo(blended, "img.zoom").factor, EPS);
		blended.resizeDisplay(100, 50);
		assertEquals(100, trafo(blended, "img.center").width);
		ct.reset();
		assertEquals(2, trafo(ct, "img.zoom").getValidateTicket());

		JSONObject info = new JSONObject();
		// With a state the response carries 16 matrix entries under da2di and the scale to fit
		// under scale2fit; with a null state da2di starts with 1 and scale2fit is left out.
		JSONResponse.writeResponse(info, ct.getState(), null, "r1", null);
		assertEquals(16, info.getJSONArray("da2di").length());
		assertEquals(0.5, info.getDouble("scale2fit"), EPS);
		JSONResponse.writeResponse(info = new JSONObject(), null, null, "r1", new JSONObject());
		assertEquals(1, info.getJSONArray("da2di").getInt(0));
		assertFalse(info.has("scale2fit"));
		// MatrixFormatter prints the matrix row by row, each row in brackets with one decimal.
		assertEquals("[ 1.0, 0.0, 0.0, 0.0][ 0.0, 0.5, 0.0, 0.0][ 0.0, 0.0, 0.0, 0.0][ 0.0, 0.0, 0.0, 1.0]",
				MatrixFormatter.toString(new Matrix4d(1, 0, 0, 0, 0, 0.5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1)));

		Point3d picked = new Point3d(1, 2, 3);
		// The picker always returns data (1, 2, 3), so the visible point maps to patient (10 + 2,
		// 20 + 4, 30 + 6) = (12, 24, 36).
		TrafoStack vol = TrafoFactory.getInstance().createDefaultVolumeTrafo(pst, new LocalSpaceTrafo(), "CT", (o, dir) -> picked);
		Point3d pt = new Point3d(50, 50, 0);
		vol.transformVisibleToPatient(pt);
		assertEquals(new Point3d(12, 24, 36), pt);
	}

	@Test
	public void localAndMonitorSpace() throws Exception {
		LocalSpaceTrafo loc = new LocalSpaceTrafo();
		loc.setZoomFactor(2);
		assertEquals(2, loc.getDisplayToLocal().m00, EPS);
		loc.setDisplaySpaceZoomCenter(10, 10);
		loc.setZoomFactor(3);
		assertPoint(16, 10, 0, loc.getDisplayToLocal(), new Point3d(6, 5, 0));
		// The display offset (1, 2) shifts the result from (16, 10) to (17, 12), and
		// getLocalToDisplay undoes it; reset returns to the identity.
		loc.setDisplaySpaceOffset(new Vector2d(1, 2));
		assertPoint(17, 12, 0, loc.getDisplayToLocal(), new Point3d(6, 5, 0));
		assertPoint(6, 5, 0, loc.getLocalToDisplay(), new Point3d(17, 12, 0));
		assertFalse(loc.isIdentity());
		loc.reset();
		assertTrue(loc.isIdentity());
		assertPoint(6, 5, 0, loc.getDisplayToLocal(), new Point3d(6, 5, 0));
		// The clone is independent: zoom 4 on it leaves loc at 1.
		LocalSpaceTrafo copy = loc.clone();
		copy.setZoomFactor(4);
		assertEquals(4, copy.getDisplayToLocal().m00, EPS);
		assertEquals(1, loc.getDisplayToLocal().m00, EPS);

		TrafoStack stack = TrafoFactory.getInstance().createDefaultImageTrafo(space(instance(null, null), 1), new LocalSpaceTrafo(), "CT");
		stack.getMonitorSpaceTrafo().calibrate(new JSONObject("{cx:0.2,cy:0.3}"));
		stack.getMonitorSpaceTrafo().calibrate(new JSONObject("{cx:0.5,cy:0.5}"));
		// The second calibrate call leaves the first one's values in place, so mm per pixel in x
		// stays 0.2.
		assertEquals(0.2, stack.getMonitorSpaceTrafo().getMMperPixX(), EPS);
	}

	/** A caller's live sync visualizer. */
	static class Visualizer extends LiveSyncVisualizer {
		/**
		 * Gives the test access to checkFor.
		 */
		Point3dFoR map(TrafoStack stack, Point3dFoR p) {
			return checkFor(stack, p);
		}
	}

	@Test
	public void registrationAcrossFramesOfReference() {
		PatientSpaceTrafo ref = space(instance("1\\0\\0\\0\\1\\0", "10\\20\\30"), 2);
		PatientSpaceTrafo reg = space(instance("1\\0\\0\\0\\1\\0", "0\\0\\0"), 1);
		// Both instances share FoR 1.2.3, so reg data (0, 0, 0), the patient origin, maps to ref
		// data ((0 - 10) / 2, (0 - 20) / 2, (0 - 30) / 2) = (-5, -10, -15).
		Matrix4d comp = RegistrationTrafoFactory.getInstance().createRegistrationTrafo(ref, reg);
		assertPoint(-5, -10, -15, comp, new Point3d(0, 0, 0));
		TestInstance other = instance(null, null);
		other.dcm.putString(Tag.FrameOfReferenceUID, VR.UI, "9.9");
		// A different FoR UID, or none at all (reported as NULL), yields no registration.
		assertNull(RegistrationTrafoFactory.getInstance().createRegistrationTrafo(ref, space(other, 1)));
		TestInstance noFoR = new TestInstance("n");
		noFoR.dcm.putString(Tag.ImageOrientationPatient, VR.DS, "1\\0\\0\\0\\1\\0");
		noFoR.dcm.putString(Tag.ImagePositionPatient, VR.DS, "0\\0\\0");
		PatientSpaceTrafo plain = space(noFoR, 1);
		assertEquals("NULL", plain.getFoRUid());
		assertNull(RegistrationTrafoFactory.getInstance().createRegistrationTrafo(plain, reg));

		TrafoStack refStack = TrafoFactory.getInstance().createDefaultImageTrafo(ref, new LocalSpaceTrafo(), "CT");
		RegistrationTrafo regTrafo = RegistrationTrafoFactory.getInstance().createRegistrationTrafo(refStack, reg);
		TrafoStack fused = TrafoFactory.getInstance().createDefaultImageTrafo(reg, new LocalSpaceTrafo(), regTrafo, "CT");
		assertPoint(-5, -10, -15, fused.getDataToDisplay(), new Point3d(0, 0, 0));
		assertEquals(TrafoGeometry.Planar, regTrafo.getGeometry());
		int validated = regTrafo.getValidateTicket();
		// Recalibrating the reference space, even with its own matrix, must change the
		// registration trafo's validate ticket.
		ref.calibrate(new Matrix4d(ref.getDataToPatient()));
		assertNotEquals(validated, regTrafo.getValidateTicket());

		Visualizer vis = new Visualizer();
		// A point already in the stack's FoR comes back unchanged.
		assertEquals(new Point3d(1, 2, 3), vis.map(refStack, new Point3dFoR(new Point3d(1, 2, 3), "1.2.3")));
		RegistrationContainer cont = new RegistrationContainer();
		Matrix4d shift = new Matrix4d(1, 0, 0, 100, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
		cont.add("9.9", "1.2.3", shift);
		// Within the try block the Host offers the container under reg.handler. Its entry maps FoR
		// 9.9 to 1.2.3 with a shift of 100 in x, so (1, 2, 3) becomes (101, 2, 3), while an FoR
		// with no entry gives null.
		try (Host host = new Host((e, r) -> r.put("reg.handler", cont), "reg.handler")) {
			Point3dFoR mapped = vis.map(refStack, new Point3dFoR(new Point3d(1, 2, 3), "9.9"));
			assertEquals(new Point3d(101, 2, 3), mapped);
			assertEquals("1.2.3", mapped.getFoRUid());
			assertNull(vis.map(refStack, new Point3dFoR(new Point3d(), "7.7")));
		}
	}
}
