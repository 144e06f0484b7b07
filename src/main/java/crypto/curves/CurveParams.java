/*
 * Builds one Curve when the class loads, from three pairs, each a packed key and a TlsState made
 * from the two states of RouteListContent.INSTANCE. getCurve hands out that same instance on every
 * call.
 */
package crypto.curves;

import geometry.Curve;
import geometry.Curves;

public abstract class CurveParams {
	private static final Curve curve;
	static {
		final RouteListContent rnd=RouteListContent.INSTANCE;
		final int a=rnd.getFirstState().getCode();
		final int b=rnd.getFirstState().getCode();
		// Every key puts the same default flags value in its third field, at bit 12.
		final KeyFlags.Companion use2Prm=KeyFlags.Companion;
		// Each key packs the from-state code, the to-state code and the flags into 6-bit fields
		curve=Curves.of(a | b<<6 | use2Prm.getDefault()<<12,
				TlsState.Companion.forState(rnd.getFirstState()),
				rnd.getFirstState().getCode() | rnd.getSecondState().getCode()<<6 | use2Prm.getDefault()<<12,
				new TlsState(rnd.getFirstState(), rnd.getSecondState(), use2Prm.getDefault(), null),
				rnd.getSecondState().getCode() | rnd.getFirstState().getCode()<<6 | use2Prm.getDefault()<<12,
				new TlsState(rnd.getSecondState(), rnd.getFirstState(), use2Prm.getDefault(), null));
	}
	public static final Curve getCurve() {
		return curve;
	}
}
