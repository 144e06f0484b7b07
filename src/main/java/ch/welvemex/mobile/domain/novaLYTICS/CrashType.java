/*
 * Crash report kinds, each with a public index from 0 (All) to 3 (Warning).
 */
package ch.welvemex.mobile.domain.novaLYTICS;

public enum CrashType{
    All(0),Crash(1),Bug(2),Warning(3);

    public int enumIndex;

    CrashType(int Index) {
        enumIndex = Index;
    }
}
