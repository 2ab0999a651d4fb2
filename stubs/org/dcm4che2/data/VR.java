/*
 * A small replacement for the dcm4che2 toolkit, written for this project
 * (dcm4che2 is served by no registry reached here).
 */
package org.dcm4che2.data;

/** Value representations, each with its two-letter code. */
public enum VR {
	AE, AS, CS, DA, DS, DT, FD, FL, IS, LO, LT, OB, OW, PN, SH, SL, SQ, SS, ST, TM, UI, UL, UN, US, UT;

	public String code() {
		return name();
	}

	/** Whether the explicit VR header has a 4 byte length. */
	public boolean hasLongLength() {
		return this == OB || this == OW || this == SQ || this == UN || this == UT;
	}

	public boolean isString() {
		return !(hasLongLength() || this == FD || this == FL || this == SL || this == SS || this == UL || this == US);
	}
}
